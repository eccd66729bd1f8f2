package com.fenbelor.instadown;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * The images that MyDownloadService saved (instagrab* in the public Pictures folder) as a grid of
 * thumbnails; a tap shows one in ImageViewer.
 */
public class ImagesGridActivity extends VideosGridActivity {

    private static final int THUMBNAIL_SIZE = 256;

    @Override
    File getFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    Bitmap getThumbnail(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    @Override
    Class<?> getViewer() {
        return ImageViewer.class;
    }
}
