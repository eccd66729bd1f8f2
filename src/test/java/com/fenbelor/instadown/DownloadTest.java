/*
 * Drives whole downloads through MainActivity under Robolectric. A post link is parsed and the
 * dialog's download is clicked. MyDownloadService is then created, bound and started by hand with
 * the intent the activity recorded. The transfer ends asynchronously, so tests idle until Open
 * appears or the service stops. They then check the percent text, notification 1020's title,
 * re-enabled input and the saved file. Other tests stop before any service starts, on a denied
 * permission or no network, or read the progress a new screen shows while a service exists.
 */
package com.fenbelor.instadown;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenbelor.instadown.net.MyDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestSupport {

    /**
     * Taps the dialog's download and runs MyDownloadService as the system would: started with
     * the activity's intent and bound to it.
     */
    private void downloadFromDialog() {
        // Created before the click because Robolectric neither creates nor runs a service by
        // itself.
        ServiceController<MyDownloadService> service = Robolectric.buildService(MyDownloadService.class).create();
        // Robolectric's bindService connects only registered components, so the activity's binding
        // receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyDownloadService.class), service.get().onBind(null));
        postDialogView(R.id.download_btn).performClick();
        // startService is only recorded; the test checks the recorded intent, then runs
        // onStartCommand itself with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyDownloadService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
    }

    private Notification endNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1020);
    }

    private void assertLandsAndOpens(String link, byte[] body, String folder, String ext, Class<?> opener) throws Exception {
        parse(link);
        downloadFromDialog();
        // The download ends asynchronously, so the main looper is idled until the dialog offers
        // Open.
        idleUntil(() -> dialogView(app.getString(R.string.open)) != null);
        // 100% here has no decimal, unlike the 40.0% shown mid-download in the last test.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tvPercent)).getText().toString());
        assertEquals(app.getString(R.string.download_completed), endNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(activity.findViewById(R.id.button1).isEnabled());

        dialogView(app.getString(R.string.open)).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(opener.getName(), open.getComponent().getClassName());
        File file = new File(Uri.parse(open.getStringExtra("uri")).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(folder), file.getParentFile());
        // The name must be instagrab, then exactly 36 lowercase hex digits or hyphens, then the
        // extension; the message shows the actual name on failure.
        assertTrue(file.getName(), file.getName().matches("instagrab[0-9a-f-]{36}\\." + ext));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void imageAndVideoLandInTheirFoldersAndOpen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] image = new byte[70000];
        byte[] video = new byte[150000];
        // Fixed seeds give repeatable, differing contents, so a file saved to the wrong target
        // fails the byte check.
        new Random(1).nextBytes(image);
        new Random(2).nextBytes(video);
        serve("/photo.jpg", "image/jpeg", image);
        serve("/clip.mp4", "video/mp4", video);
        assertLandsAndOpens(imagePost("img", base + "/photo.jpg"), image, Environment.DIRECTORY_PICTURES, "jpg", ImageViewer.class);
        assertLandsAndOpens(videoPost("vid", base + "/clip.mp4"), video, Environment.DIRECTORY_MOVIES, "mp4", VideoPlayer.class);
    }

    @Test
    public void downloadThatCannotStartEnablesInput() {
        // Denied for good ("never ask again"), then denied once.
        for (boolean rationale : new boolean[]{false, true}) {
            parse(imagePost("img", base + "/photo.jpg"));
            postDialogView(R.id.download_btn).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Set after the request and before the result, so it is in place when the activity
            // handles the denial.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(activity.findViewById(R.id.button1).isEnabled());
            assertTrue(activity.findViewById(R.id.editText).isEnabled());
        }
        // Only the latest toast is read, so this checks the message after the one-time denial.
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        // The connection drops between the parse and the choice of a download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        parse(imagePost("img", base + "/photo.jpg"));
        // A null active network means no connection after a successful parse.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        postDialogView(R.id.download_btn).performClick();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
        assertTrue(activity.findViewById(R.id.editText).isEnabled());
    }

    @Test
    public void rationaleAllowAsksForPermissionAndDenyEnablesInput() {
        // With the rationale flag on, the click leads to a dialog with Allow and Deny before any
        // request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        String link = imagePost("img", base + "/photo.jpg");
        parse(link);
        postDialogView(R.id.download_btn).performClick();
        dialogView(app.getString(R.string.button_allow)).performClick();
        // Idling runs the Allow click's queued work, after which a permission request must have
        // been made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        parse(link);
        postDialogView(R.id.download_btn).performClick();
        dialogView(app.getString(R.string.button_deny)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
    }

    @Test
    public void missingFileNotifiesFailureAndEnablesInput() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        parse(imagePost("img", base + "/missing.jpg"));
        downloadFromDialog();
        // /missing.jpg is never served, so the download fails; idling stops once the service says
        // it is no longer running.
        idleUntil(() -> !MyDownloadService.isRunning());
        assertEquals(app.getString(R.string.download_failed), endNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
        assertTrue(activity.findViewById(R.id.editText).isEnabled());
    }

    @Test
    public void screenOpenedDuringDownloadShowsItsProgress() {
        ServiceController<MyDownloadService> service = Robolectric.buildService(MyDownloadService.class).create();
        // Set before the screen is built so setup sees a created service with progress 40.
        MyDownloadService.setCurrent_Precent(40);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Destroyed after setup: the checks show the screen keeps the locked input and the 40.0%
        // it took while the service existed.
        service.destroy();
        assertFalse(screen.findViewById(R.id.button1).isEnabled());
        assertFalse(screen.findViewById(R.id.editText).isEnabled());
        assertEquals("40.0%", ((TextView) screen.findViewById(R.id.tvPercent)).getText().toString());
    }
}
