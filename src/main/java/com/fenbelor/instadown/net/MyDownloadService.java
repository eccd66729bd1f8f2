/*
 * Downloads one image or video, whose URL and type are read from shared preferences, into the
 * public Pictures or Movies folder while running as a foreground service. onStartCommand shows an
 * ongoing notification and adds a single request to a DownloadManager. The request's callbacks
 * forward events to an optional listener set by a bound client, publish state as local broadcasts
 * with action "garmdownload", and record the outcome in preferences. On success the media scanner
 * indexes the file. Success and failure each end with a notification under id 1020, cancel all
 * requests and stop the service.
 */
package com.fenbelor.instadown.net;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.fenbelor.instadown.MainActivity;
import com.fenbelor.instadown.R;
import com.fenbelor.instadown.Utility;

import java.io.File;
import java.util.UUID;

public class MyDownloadService extends Service {


    private final IBinder myBinder = new MyLocalBinder();
    DownloadListener listener;
    /**
     * One manager per service instance; cancelAll in the callbacks and in onDestroy stops whatever
     * it still holds.
     */
    DownloadManager manager = new DownloadManager();
    /**
     * Static, so a client can read the last whole-number percentage through getCurrent_Precent
     * without binding; onProgress writes it only while a listener is set.
     */
    static double current_Precent;
    /**
     * Static flag shared by all instances; set in onCreate and cleared on success, failure or
     * destruction.
     */
    protected static boolean isRunning = false;

    NotificationCompat.Builder builder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        // Created here because startForeground() in onStartCommand reads this builder.
        builder = new NotificationCompat.Builder(this);
        if (!isRunning) {
            isRunning = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start re-reads the preferences and adds a new request, so starting the service
        // twice downloads twice.
        startForeground();
        String url = Utility.getStringFromPref(getApplicationContext(), "url");
        String title = Utility.getStringFromPref(getApplicationContext(), "title");
        String ext = Utility.getStringFromPref(getApplicationContext(), "ext");
        downloadFile(url, title, ext);
        return START_STICKY;
    }


    void downloadFile(String url, String title, String ext) {

        final String extension;
        // ext must not be null. A case-insensitive "jpg" gives jpg; any other value is matched as
        // a MIME type with exact case, e.g. "video/webm" gives webm, and anything unlisted, such
        // as "image/png", falls back to mp4.
        if (ext.equalsIgnoreCase("jpg")) {
            extension = "jpg";
        } else {
            switch (ext) {
                case "video/mp4":
                    extension = "mp4";
                    break;
                case "video/webm":
                    extension = "webm";
                    break;
                case "video/x-flv":
                    extension = "flv";
                    break;
                case "video/3gpp":
                    extension = "3gpp";
                    break;
                default:
                    extension = "mp4";

            }
        }

        final String fileExtension = extension;

        final File saveDir;
        // Only jpg goes to Pictures; every other extension, including the mp4 fallback, is saved
        // under Movies.
        if (extension.equalsIgnoreCase("jpg")) {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
                saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }

        // A random UUID makes each name unique, e.g. Pictures/instagrab<uuid>.jpg, so an earlier
        // download is never overwritten.
        final String destPath = saveDir + File.separator + "instagrab" + UUID.randomUUID() + "." + extension;
        // Every request uses download id 0, so ids passed to the listener do not tell downloads
        // apart.
        DownloadRequest request = new DownloadRequest().setDownloadId(0).setUrl(url).setDestFilePath(destPath).setDownloadListener(new DownloadListener() {
            @Override
            public void onStart(int downloadId, long totalBytes) {
                if (listener != null) {
                    listener.onStart(downloadId, totalBytes);
                }
            }

            @Override
            public void onRetry(int downloadId) {
                if (listener != null) {
                    listener.onRetry(downloadId);
                }
                // Retries are broadcast with state "retrying" and no percent extra.
                Intent intent = new Intent();
                intent.setAction("garmdownload");
                intent.putExtra("state", "retrying");
                LocalBroadcastManager.getInstance(MyDownloadService.this).sendBroadcast(intent);
            }

            @Override
            public void onProgress(int downloadId, long bytesWritten, long totalBytes) {

                double b = bytesWritten;
                double t = totalBytes;

                // Percent of bytes written: 512 of 2048 bytes gives 25.0, stored truncated to 25.
                double percent = (b / t) * 100;

                if (listener != null) {
                    listener.onProgress(downloadId, bytesWritten, totalBytes);

                    current_Precent = (int) percent;
                }
            }

            @Override
            public void onSuccess(int downloadId, String filePath) {
                if (listener != null) {
                    listener.onSuccess(downloadId, filePath);
                }

                Intent intent = new Intent();
                intent.setAction("garmdownload");
                intent.putExtra("state", "completed");
                intent.putExtra("percent", 100.0);
                // dest and ext let a receiver locate the saved file and tell image from video.
                intent.putExtra("dest", destPath);
                intent.putExtra("ext", fileExtension);

                Utility.addToPref(getApplicationContext(), "state", "completed");
                Utility.addToPref(getApplicationContext(), "percent", 0);

                LocalBroadcastManager.getInstance(MyDownloadService.this).sendBroadcast(intent);

                Log.i("scan", "scan request");

                final File f = new File(destPath);
                Log.i("scaned", f.getAbsolutePath());

                // Asks the media scanner to index the new file so media apps can list it; the
                // completion callback only logs.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("scaned", "file scanned");
                            }
                        });
                isRunning = false;
                // The foreground notice is removed before the completion notice is posted under
                // the same id 1020, so the final notice is not ongoing.
                manager.cancelAll();
                stopForeground(true);

                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);

                Intent intent_open = new Intent(android.content.Intent.ACTION_VIEW);
                final String message;
                File df = new File(destPath);
                // Tapping the completion notice opens the file itself via ACTION_VIEW: jpg as
                // "image/jpeg", others as "video/" plus the extension, e.g. "video/3gpp".
                if (fileExtension.equalsIgnoreCase("jpg")) {
                    intent_open.setDataAndType((Uri.fromFile(df)), "image/jpeg");
                    message = getResources().getString(R.string.image_downloaded);
                } else {
                    intent_open.setDataAndType((Uri.fromFile(df)), "video/" + fileExtension);
                    message = getResources().getString(R.string.video_downloaded);
                }


                android.support.v4.app.NotificationCompat.Builder mBuilder =
                        new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.gram_small_logo_new)
                                .setContentTitle(getResources().getString(R.string.download_completed))
                                .setContentText(message);
                mBuilder.setTicker(getResources().getString(R.string.download_completed));

                mBuilder.setOngoing(false);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent_open, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager =   (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(1020, mBuilder.build());

                // stopSelf leads to onDestroy, which repeats the flag reset and cancelAll.
                stopSelf();
            }

            @Override
            public void onFailure(int downloadId, int statusCode, String errMsg) {

                // Sent through LocalBroadcastManager like the retry and success broadcasts, so
                // MainActivity's receiver enables the input again.
                Intent intent = new Intent();
                intent.setAction("garmdownload");
                intent.putExtra("state", "failed");
                // Failure stores "failed" and percent 0, but its broadcast carries no percent,
                // path or extension extras.
                Utility.addToPref(getApplicationContext(), "state", "failed");
                Utility.addToPref(getApplicationContext(), "percent", 0);

                final String message;
                File df = new File(destPath);
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);

                if (fileExtension.equalsIgnoreCase("jpg")) {
                    message = getResources().getString(R.string.failed_to_download_img);
                } else {
                    message = getResources().getString(R.string.failed_to_download_video);
                }


                android.support.v4.app.NotificationCompat.Builder mBuilder =
                        new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.gram_small_logo_new)
                                .setContentTitle(getResources().getString(R.string.download_failed))
                                .setContentText(message).setWhen(System.currentTimeMillis())
                                .setAutoCancel(true);
                // setProgress(0, 0, false) shows no progress bar on the failure notice.
                mBuilder.setTicker(getResources().getString(R.string.download_failed)).setProgress(0, 0, false);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The failure notice opens MainActivity, as there is no file to view.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager =  (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(1020, mBuilder.build());


                LocalBroadcastManager.getInstance(MyDownloadService.this).sendBroadcast(intent);
                isRunning = false;
                manager.cancelAll();
                stopSelf();
            }
        });
        manager.add(request);

    }

    @Override
    public void onDestroy() {
        isRunning = false;
        manager.cancelAll();

    }

    /**
     * No-argument helper, distinct from Service.startForeground(int, Notification), which it calls
     * at the end; it fills the shared builder, and tapping the ongoing notice opens MainActivity.
     */
    private void startForeground() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.download_started))
                .setContentText(getResources().getString(R.string.is_downloading))
                .setSmallIcon(R.drawable.gram_small_logo_new)
                .setOngoing(true).setContentIntent(pendingIntent).build();
        // Shares id 1020 with the result notifications, so the completion or failure notice
        // appears in the same slot.
        startForeground(1020, builder.build());
    }

    public class MyLocalBinder extends Binder {
        public MyDownloadService getService() {
            return MyDownloadService.this;
        }
    }

    /**
     * Optional; when null the callbacks still broadcast and notify, but progress is neither
     * forwarded nor stored in current_Precent.
     */
    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public static double getCurrent_Precent() {
        return current_Precent;
    }

    /**
     * Writes the same static value that onProgress writes, so whichever writes last wins.
     */
    public static void setCurrent_Precent(double current_Precent) {
        MyDownloadService.current_Precent = current_Precent;
    }
}
