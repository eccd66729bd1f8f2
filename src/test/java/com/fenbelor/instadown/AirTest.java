/*
 * Drives the floating air feature under Robolectric. Tapping the air button with the overlay
 * permission starts FloatViewSrevice at the screen centre; the test then runs that service and
 * finds its icon among the window manager's views. The tests check three things: a tap on the icon
 * opens MainActivity, which parses the copied link; a drag onto the trash removes the icon and
 * stops the service; and without the permission the settings screen is asked for first.
 */
package com.fenbelor.instadown;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenbelor.instadown.Dialogs.InstagramImgDialog;
import com.fenbelor.instadown.floatview.FloatViewSrevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AirTest extends AppTestSupport {

    private ServiceController<FloatViewSrevice> service;
    private WindowManager windowManager;

    /**
     * Taps the blinking air button with the overlay permission held, runs the service it starts
     * and returns the floating icon it put in a window.
     */
    private View startAir() {
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.gallaimg_btn).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records the start, so the test checks the class name and then runs the
        // service itself.
        assertEquals(FloatViewSrevice.class.getName(), started.getComponent().getClassName());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The centre travels as float extras "x" and "y"; a 1080 x 1920 screen gives 540 and 960.
        assertEquals(metrics.widthPixels / 2, started.getFloatExtra("x", 0), 0);
        assertEquals(metrics.heightPixels / 2.0, started.getFloatExtra("y", 0), 0.01);

        service = Robolectric.buildService(FloatViewSrevice.class, started).create().startCommand(0, 1);
        windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        return icon();
    }

    private List<View> windowViews() {
        // The shadow holds each view added and not yet removed, so its size counts overlay
        // windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private View icon() {
        for (View view : windowViews()) {
            // The icon is found as a ViewFlipper; null once no such view remains.
            if (view instanceof ViewFlipper) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tapOnIconOpensAppThatParsesCopiedLink() {
        View icon = startAir();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.air), notification.extras.getString(Notification.EXTRA_TITLE));

        String link = imagePost("air", base + "/photo.jpg");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("link", Uri.parse(link)));
        // MainActivity is paused and stopped before the tap, and a new one is built from the open
        // intent below.
        controller.pause().stop();
        // Down and up at one point make a tap with no drag.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        Intent open = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(link, ((TextView) activity.findViewById(R.id.editText)).getText().toString());
        // The parse ends when the progress dialog closes.
        idleUntil(() -> !activity.pd.isShowing());
        assertTrue(activity.getFragmentManager().findFragmentByTag("insta") instanceof InstagramImgDialog);
    }

    @Test
    public void dropOnTrashRemovesIconAndStopsService() {
        View icon = startAir();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Bottom centre, 64 dp above the bottom edge: at density 1.0 on 480 x 800 that is (240,
        // 736).
        float trashX = metrics.widthPixels / 2f;
        float trashY = metrics.heightPixels - 64 * metrics.density;

        int windows = windowViews().size();
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // 190 px each way, far past the touch slop, so this move starts the drag.
        touch(icon, MotionEvent.ACTION_MOVE, 200, 200);
        assertEquals("the trash shows", windows + 1, windowViews().size());
        touch(icon, MotionEvent.ACTION_MOVE, trashX, trashY);
        touch(icon, MotionEvent.ACTION_UP, trashX, trashY);
        assertNull(icon());
        // One fewer window than before the gesture: both the icon and the trash are gone.
        assertEquals(windows - 1, windowViews().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A drop is not a tap, so no activity is opened.
        assertNull(shadowOf(service.get()).getNextStartedActivity());
    }

    @Test
    public void overlayPermissionIsAskedForThenStartsAir() {
        activity.findViewById(R.id.gallaimg_btn).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The service starts only once the permission is held.
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Returning from settings runs the result callback, which checks the permission again.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(FloatViewSrevice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
