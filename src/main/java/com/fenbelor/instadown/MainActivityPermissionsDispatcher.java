/*
 * Guards two MainActivity actions behind permissions. showAirWithCheck sends the user to the
 * system overlay settings when drawing over apps is not allowed, and resumes through
 * onActivityResult. downloadFileWithCheck asks for storage write at runtime and parks the call's
 * arguments in a static pending request until onRequestPermissionsResult grants it or routes to
 * the denied or never-ask-again callback. MainActivity has to forward both result callbacks here
 * for either flow to finish.
 */
package com.fenbelor.instadown;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.GrantableRequest;

/**
 * Runs MainActivity's @NeedsPermission methods once their permission is held, and its
 * @OnShowRationale, @OnPermissionDenied and @OnNeverAskAgain methods otherwise.
 */
final class MainActivityPermissionsDispatcher {

    /**
     * Request codes tell the two flows apart in the result callbacks.
     */
    private static final int REQUEST_SHOWAIR = 0;
    private static final int REQUEST_DOWNLOADFILE = 1;
    private static final String[] PERMISSION_DOWNLOADFILE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The download waiting for the user's answer, with the arguments of its call.
     */
    private static GrantableRequest PENDING_DOWNLOADFILE;

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * SYSTEM_ALERT_WINDOW is granted in the system settings, whose answer comes back through
     * onActivityResult.
     */
    static void showAirWithCheck(MainActivity target) {
        if (Settings.canDrawOverlays(target)) {
            target.showAir();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + target.getPackageName()));
            target.startActivityForResult(intent, REQUEST_SHOWAIR);
        }
    }

    static void onActivityResult(MainActivity target, int requestCode) {
        // The result code is not read; the permission is checked again, so leaving settings
        // without allowing it starts nothing.
        if (requestCode == REQUEST_SHOWAIR && Settings.canDrawOverlays(target)) {
            target.showAir();
        }
    }

    static void downloadFileWithCheck(MainActivity target, String url, String title, String ext) {
        if (ContextCompat.checkSelfPermission(target, PERMISSION_DOWNLOADFILE[0]) == PackageManager.PERMISSION_GRANTED) {
            target.downloadFile(url, title, ext);
            return;
        }
        // Stored before asking so the arguments survive until the answer; a second call before
        // then replaces the earlier pending download.
        PENDING_DOWNLOADFILE = new DownloadFileRequest(target, url, title, ext);
        if (ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE[0])) {
            // The activity shows its explanation, then calls proceed to ask or cancel to report a
            // denial.
            target.showRationaleForSD(PENDING_DOWNLOADFILE);
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_DOWNLOADFILE) {
            return;
        }
        // An empty grantResults, which an interrupted request gives, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PENDING_DOWNLOADFILE != null) {
                PENDING_DOWNLOADFILE.grant();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE[0])) {
            target.onSDDenied();
        } else {
            target.onSDNeverAskAgain();
        }
        // Cleared on every outcome for this request code, so a later result cannot replay the
        // download.
        PENDING_DOWNLOADFILE = null;
    }

    private static final class DownloadFileRequest implements GrantableRequest {
        private final MainActivity target;
        private final String url;
        private final String title;
        private final String ext;

        DownloadFileRequest(MainActivity target, String url, String title, String ext) {
            this.target = target;
            this.url = url;
            this.title = title;
            this.ext = ext;
        }

        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
        }

        @Override
        public void cancel() {
            target.onSDDenied();
        }

        @Override
        public void grant() {
            target.downloadFile(url, title, ext);
        }
    }
}
