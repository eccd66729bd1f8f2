/*
 * Checks what parsing a link does. Image and video posts open the matching dialog tagged insta,
 * titled after the post, with button1 disabled. The dialog's download button stores the media URL
 * and type in preferences. Bad input ends in a toast, and cancel re-enables the input.
 */
package com.fenbelor.instadown;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.fenbelor.instadown.Dialogs.InstagramImgDialog;
import com.fenbelor.instadown.Dialogs.InstagramVidDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParseTest extends AppTestSupport {

    /**
     * Granting first lets the click go on to store the URL and extension preferences.
     */
    private void assertDownloadHandsOn(String url, String ext) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        postDialogView(R.id.download_btn).performClick();
        assertEquals(url, Utility.getStringFromPref(app, MainActivity.url_pref_name));
        assertEquals(ext, Utility.getStringFromPref(app, MainActivity.ext_pref_name));
    }

    @Test
    public void imagePostOpensImageDialogAndHandsOnImageWithJpg() {
        parse(imagePost("img", base + "/photo.jpg"));
        assertTrue(activity.getFragmentManager().findFragmentByTag("insta") instanceof InstagramImgDialog);
        assertEquals("Image img", ((TextView) postDialogView(R.id.title)).getText().toString());
        assertFalse(activity.findViewById(R.id.button1).isEnabled());
        assertDownloadHandsOn(base + "/photo.jpg", "jpg");
    }

    @Test
    public void videoPostOpensVideoDialogAndHandsOnVideoWithItsType() {
        parse(videoPost("vid", base + "/clip.mp4"));
        assertTrue(activity.getFragmentManager().findFragmentByTag("insta") instanceof InstagramVidDialog);
        assertEquals("Video vid", ((TextView) postDialogView(R.id.title)).getText().toString());
        // For a video the stored ext is the MIME type video/mp4, whereas an image stores the plain
        // extension jpg.
        assertDownloadHandsOn(base + "/clip.mp4", "video/mp4");
    }

    @Test
    public void badInputEndsInItsToastWithInputEnabled() {
        // Each row is an input and the toast it must end in: empty text, not a link, a link with
        // the wrong path, and a post page served from the given text.
        String[][] cases = {
                {"", app.getString(R.string.no_link)},
                {"not a link", app.getString(R.string.invalid_link)},
                {base + "/elsewhere/abc", app.getString(R.string.invalid_link)},
                {servePost("plain", "og:title=No medium"), app.getString(R.string.can_not_complete_action)},
        };
        for (String[] c : cases) {
            parse(c[0]);
            // The input is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(c[0], activity.findViewById(R.id.button1).isEnabled());
            assertTrue(c[0], activity.findViewById(R.id.editText).isEnabled());
        }
    }

    @Test
    public void cancelEnablesInput() {
        parse(imagePost("img", base + "/photo.jpg"));
        postDialogView(R.id.cancel_btn).performClick();
        // Idling lets queued main-thread work from the cancel run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
        assertTrue(activity.findViewById(R.id.editText).isEnabled());
    }
}
