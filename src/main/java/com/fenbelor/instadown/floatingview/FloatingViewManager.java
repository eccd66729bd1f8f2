/*
 * Manages two overlay windows: the floating view added by addViewToWindow, and a trash icon built
 * once in the constructor and shown only during a drag. onTouch sorts a gesture into a tap or a
 * drag. Travel under the system touch slop is a tap; beyond it the window follows the finger and
 * the trash switches between its fixed and action images. The drop point decides between removing
 * both windows and calling the listener, or just hiding the trash. Set both icon images before the
 * first drag.
 */
package com.fenbelor.instadown.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Puts a view over other apps and lets the user drag it. While a drag runs, a trash icon shows at
 * the bottom of the screen, in its action form while the finger is over it; a drop there removes
 * the views and tells the listener. A tap without a drag reaches the view's click listener.
 */
public class FloatingViewManager implements View.OnTouchListener {

    /**
     * Where the floating view first shows. shape (1.0 round) and moveDirection (0 default) are
     * taken as given: the view stays where it is dropped.
     */
    public static class Options {
        public float shape = 1.0F;
        public int floatingViewX;
        public int floatingViewY;
        public int moveDirection;
    }

    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final ImageView trashView;
    private final WindowManager.LayoutParams trashParams;
    private final int touchSlop;
    private int fixedTrashIcon;
    private int actionTrashIcon;
    private View floatingView;
    private WindowManager.LayoutParams floatingParams;
    /**
     * Finger and window origin at ACTION_DOWN; each move offsets the start by the total travel, so
     * rounding does not add up.
     */
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    /**
     * Set once travel passes touchSlop; at ACTION_UP it decides between a click and a drop.
     */
    private boolean dragging;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trashView = new ImageView(context);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int size = (int) (64 * metrics.density);
        // A 64 dp square, centred and with its top one and a half sizes above the bottom edge: at
        // density 2.0 on 1080 x 1920 the size is 128 and it sits at x 476, y 1728.
        trashParams = overlayParams(size, size, (metrics.widthPixels - size) / 2, metrics.heightPixels - size * 3 / 2);
        // The trash window ignores touches, so the gesture stays with the floating view.
        trashParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIcon = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIcon = resId;
    }

    public void addViewToWindow(View view, Options options) {
        floatingView = view;
        floatingParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                options.floatingViewX, options.floatingViewY);
        view.setOnTouchListener(this);
        windowManager.addView(view, floatingParams);
    }

    public void removeAllViewToWindow() {
        hideTrash();
        if (floatingView != null) {
            // Removed synchronously, before the listener runs.
            windowManager.removeViewImmediate(floatingView);
            floatingView = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = floatingParams.x;
                startY = floatingParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Measured from the down point rather than the last event, so small slow moves
                // still add up to a drag.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                if (!dragging) {
                    dragging = true;
                    trashView.setImageResource(fixedTrashIcon);
                    // Added once per drag, on the first move past the slop.
                    windowManager.addView(trashView, trashParams);
                }
                floatingParams.x = startX + (int) dx;
                floatingParams.y = startY + (int) dy;
                windowManager.updateViewLayout(view, floatingParams);
                trashView.setImageResource(isOverTrash(event) ? actionTrashIcon : fixedTrashIcon);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // The listener consumes every event, so the view's click listener is reached
                    // only through performClick.
                    view.performClick();
                } else if (isOverTrash(event)) {
                    removeAllViewToWindow();
                    listener.onFinishFloatingView();
                } else {
                    hideTrash();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                hideTrash();
                dragging = false;
                break;
        }
        return true;
    }

    private boolean isOverTrash(MotionEvent event) {
        // Inclusive bounds; the trash window's x and y are its top-left corner because
        // overlayParams sets TOP | LEFT gravity.
        return event.getRawX() >= trashParams.x && event.getRawX() <= trashParams.x + trashParams.width
                && event.getRawY() >= trashParams.y && event.getRawY() <= trashParams.y + trashParams.height;
    }

    private void hideTrash() {
        // A parent exists only while the trash is in a window, so hiding it when it is not shown
        // does nothing.
        if (trashView.getParent() != null) {
            windowManager.removeViewImmediate(trashView);
        }
    }

    private static WindowManager.LayoutParams overlayParams(int width, int height, int x, int y) {
        // From Android O on, overlays use TYPE_APPLICATION_OVERLAY in place of TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }
}
