/*
 * Checks each gallery screen against files on disk. Files are written straight into a public
 * folder, and the gallery is opened from the main screen's button and built from the captured
 * intent. Its grid must list exactly the instagrab-named files, and tapping the first item must
 * open the matching viewer with that file's URI.
 */
package com.fenbelor.instadown;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestSupport {

    private static File save(String folder, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // The public folder may not exist yet in Robolectric's storage; mkdirs leaves an existing
        // one alone.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Opens the gallery with its button, checks that it lists just the app's downloads, and taps
     * the first one.
     */
    private void assertGallery(int button, Class<? extends VideosGridActivity> galleryClass, String folder, String ext,
                               Class<?> opener) throws Exception {
        Set<String> downloads = new HashSet<>();
        downloads.add(Uri.fromFile(save(folder, "instagrab1." + ext)).toString());
        downloads.add(Uri.fromFile(save(folder, "instagrab2." + ext)).toString());
        // A file without the instagrab prefix, which the grid must leave out.
        save(folder, "holiday." + ext);

        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(galleryClass.getName(), intent.getComponent().getClassName());
        // Robolectric only records startActivity, so the gallery is built and set up from the
        // captured intent.
        VideosGridActivity gallery = Robolectric.buildActivity(galleryClass, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are compared as URI strings in sets, so the grid's order does not matter.
            listed.add(Uri.fromFile((File) grid.getAdapter().getItem(i)).toString());
        }
        assertEquals(downloads, listed);

        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(opener.getName(), open.getComponent().getClassName());
        // The expected URI is taken from item 0 itself, whatever order the grid chose.
        assertEquals(Uri.fromFile((File) grid.getAdapter().getItem(0)).toString(), open.getStringExtra("uri"));
    }

    @Test
    public void galleriesListTheirDownloadsAndOpenThem() throws Exception {
        assertGallery(R.id.gallary_btn, VideosGridActivity.class, Environment.DIRECTORY_MOVIES, "mp4", VideoPlayer.class);
        assertGallery(R.id.gallaryimg_btn, ImagesGridActivity.class, Environment.DIRECTORY_PICTURES, "jpg", ImageViewer.class);
    }
}
