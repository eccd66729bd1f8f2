/*
 * Lists the files in a folder whose names start with "instagrab" and shows them as a grid of
 * thumbnail cells; a tap starts a viewer screen with that file's uri. getFolder, getThumbnail and
 * getViewer are package-private hooks, so a subclass swaps the folder, the decoder and the viewer
 * while keeping the listing, the grid and the click handling.
 */
package com.fenbelor.instadown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The videos that MyDownloadService saved (instagrab* in the public Movies folder) as a grid of
 * thumbnails; a tap plays one in VideoPlayer.
 */
public class VideosGridActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        File[] files = getFolder().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("instagrab");
            }
        });
        // listFiles gives null for a missing or unreadable folder, which then shows an empty grid
        // instead of throwing.
        final List<File> downloads = files == null ? new ArrayList<File>() : Arrays.asList(files);

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, downloads) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, and its bitmap is decoded again and replaced on every
                // call.
                ImageView cell = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                cell.setImageBitmap(getThumbnail(getItem(position)));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index downloads directly because the adapter wraps that same
                // list.
                Intent intent = new Intent(VideosGridActivity.this, getViewer());
                intent.putExtra("uri", Uri.fromFile(downloads.get(position)).toString());
                startActivity(intent);
            }
        });
    }

    File getFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    Bitmap getThumbnail(File file) {
        // The thumbnail is taken from the video's frames; a null result leaves the cell blank.
        return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    Class<?> getViewer() {
        return VideoPlayer.class;
    }
}
