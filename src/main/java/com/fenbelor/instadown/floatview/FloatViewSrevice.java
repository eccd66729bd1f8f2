/*
 * Shows a floating, bouncing icon over other apps while running as a foreground service, and opens
 * MainActivity when the icon is tapped. The first onStartCommand builds the icon view and hands it
 * to a FloatingViewManager, with an optional start position from the intent's "x" and "y" float
 * extras. It then promotes the service to the foreground with a minimum-priority ongoing
 * notification. Later starts return at once while the manager exists; when the manager reports the
 * view finished, the service stops itself and onDestroy removes the view.
 */
package com.fenbelor.instadown.floatview;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenbelor.instadown.MainActivity;
import com.fenbelor.instadown.R;
import com.fenbelor.instadown.Utility;
import com.fenbelor.instadown.floatingview.FloatingViewListener;
import com.fenbelor.instadown.floatingview.FloatingViewManager;

import java.lang.ref.WeakReference;

public class FloatViewSrevice extends Service implements FloatingViewListener {

    private static final int NOTIFICATION_ID = 9083150;

    /**
     * Holds the service only weakly, so a client keeping the binder does not keep the service
     * object alive; getService returns null once it has been collected.
     */
    public static class FloatingViewServiceBinder extends Binder {
        private final WeakReference<FloatViewSrevice> mService;

        FloatingViewServiceBinder(FloatViewSrevice service) {
            mService = new WeakReference<>(service);
        }

        public FloatViewSrevice getService() {
            return mService.get();
        }
    }
    /**
     * Non-null only between the first onStartCommand and onDestroy; its presence marks the icon as
     * already shown.
     */
    FloatingViewManager mFloatingViewManager;
    private IBinder floatViewServiceBinder;

    /**
     * floatViewServiceBinder is assigned in onStartCommand, so a bind that arrives before any
     * start gets null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return floatViewServiceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops a second icon from being added when the service is started again while the first
        // is still on screen.
        if (mFloatingViewManager != null) {
            return START_STICKY;
        }
        final DisplayMetrics metrics = new DisplayMetrics();


        View iconView = LayoutInflater.from(this).inflate(R.layout.floating_view, null, false);
        final ViewFlipper flipper = (ViewFlipper) iconView.findViewById(R.id.view_flipper);
        ImageView img = (ImageView) iconView.findViewById(R.id.air);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        img.startAnimation(anim);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        floatViewServiceBinder = new FloatingViewServiceBinder(this);
        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        options.shape = 1.0F;

        float y = intent.getFloatExtra("y", 0);
        float x = intent.getFloatExtra("x", 0);


        // Missing extras default to 0, and only a strictly positive value replaces the option's
        // default; the cast truncates, so y = 120.7 gives floatingViewY = 120, while y = -5 or 0
        // leaves the default.
        if (y != 0) {
            if (y > 0) {
                options.floatingViewY = (int) y;
            }
        }
        if (x != 0) {
            if (x > 0) {
                options.floatingViewX = (int) x;
            }
        }

        options.moveDirection = 0;

        mFloatingViewManager.addViewToWindow(iconView, options);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FloatViewSrevice.this, MainActivity.class);
                Utility.addToPref(getApplication(),"air",true);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // Service context, not from an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        Notification mNotification = createNotification();
        // Runs the service in the foreground, tying it to the ongoing notification built in
        // createNotification.
        startForeground(NOTIFICATION_ID, mNotification);

        // START_REDELIVER_INTENT makes the system restart a killed service with the last intent,
        // so the saved x and y are applied again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onFinishFloatingView() {
        // Called by the FloatingViewManager this service registered as its listener; stopping
        // leads to onDestroy, which removes the view.
        stopSelf();

    }

    @Override
    public void onDestroy() {
        destroyFloatingView();
        super.onDestroy();
    }


    private void destroyFloatingView() {
        // The null check makes a repeated call do nothing, and clearing the field lets a later
        // onStartCommand build a new icon.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.float_icon);
        builder.setContentTitle(getResources().getString(R.string.air));
        builder.setContentText(getResources().getString(R.string.air_running));
        builder.setOngoing(true);
        // Minimum priority keeps the required foreground notice low in the shade; setOngoing stops
        // the user from swiping it away, and a tap opens MainActivity.
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        Intent notifyIntent = new Intent(this, MainActivity.class);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notifyPendingIntent);

        return builder.build();
    }
}
