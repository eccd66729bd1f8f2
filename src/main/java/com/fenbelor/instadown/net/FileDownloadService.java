/*
 * Downloads a set of remote files to local paths on a background AsyncTask and reports progress
 * through a single notification. The file list, icon, tap target and completion handling come from
 * a subclass. onCreate starts the task once, guarded by a static running flag. onPreExecute gets a
 * map from URL to local path; doInBackground probes each URL's length, streams it in 32 KB chunks
 * to disk and refreshes the notification; onPostExecute hands the success count and failed entries
 * back. onDestroy cancels the task and clears the flag.
 */
package com.fenbelor.instadown.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class FileDownloadService extends Service {
    public static final int SERVICE_ID = 1052932;
    public static final int BYTES_BUFFER_SIZE = 32 * 1024; // 32 Kbytes
    /**
     * Static, so it is shared by every instance; while it is true a newly created service starts
     * no download task.
     */
    protected static  boolean isRunning = false;

    private final IBinder binder = new FileDownloadBinder();
    private AsyncDownloadTask task = null;
    private NotificationManager notificationManager;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {

        // The task is created only when no download is running; notificationManager is set in the
        // same branch, so it stays null on an instance that skips it.
        if(!isRunning){
            isRunning = true;
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            this.task = new AsyncDownloadTask();
            this.task.execute();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the worker thread; the loops below also poll isCancelled, so
        // copying stops at the next file or chunk boundary.
        if(task != null)
            if(!task.isCancelled())
                task.cancel(true);
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class FileDownloadBinder extends Binder{
        FileDownloadService getService(){
            return FileDownloadService.this;
        }
    }

    protected abstract int getNotificationIcon();

    protected abstract HashMap<String, String> getTargetFiles();
    protected abstract void onFinishDownload(int success, HashMap<String, String> failedFiles);
    protected abstract int getNotificationFlag();
    protected abstract Class<?> getIntentForLatestInfo();

    /**
     * Subclasses may override this to supply a custom progress layout; the default null makes the
     * task post the plain text notification instead.
     */
    protected RemoteViews getProgressView(int currentFile, int fileTotal, int receivedBytes, int totalBytes) {
        return null;
    }

    private class AsyncDownloadTask extends AsyncTask<Void, Void, Void>{
        private int numTotalFiles;
        private int successCount;
        private HashMap<String, String> targetFiles = null;
        private HashMap<String, String> failedFiles = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            successCount = 0;
            // Keys are remote URLs and values local file paths; numTotalFiles is fixed here and is
            // the denominator of every progress message.
            targetFiles = getTargetFiles();
            numTotalFiles = targetFiles.size();
            failedFiles = new HashMap<>();
        }

        public int getFileSizeAtURL(URL url) {
            // Returns -1 when opening the connection fails for any reason; HttpURLConnection also
            // reports -1 when the server sends no length.
            int filesize = -1;
            try {
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                filesize = http.getContentLength();
                http.disconnect();
            } catch (Exception e) {
            }
            return filesize;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (Map.Entry<String, String> entry : targetFiles.entrySet()) {
                String remoteFilepath = entry.getKey();
                String localFilepath = entry.getValue();

                try {
                    if (isCancelled())
                        break;
                    URL url = new URL(remoteFilepath);

                    int filesize = getFileSizeAtURL(url);
                    // Files whose length is unknown (-1) or zero are recorded as failed without
                    // opening a download connection.
                    if (filesize > 0) {
                        URLConnection conn = url.openConnection();
                        // These timeouts apply only to this download connection, not to the length
                        // probe; both default to 1000 ms and subclasses may override them.
                        conn.setConnectTimeout(getConnectTimeout());
                        conn.setReadTimeout(getReadTimeout());
                        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                        FileOutputStream fos = new FileOutputStream(new File(localFilepath));

                        int totalBytesRead = 0;
                        byte[] bytes = new byte[BYTES_BUFFER_SIZE];
                        int bytesRead;

                        int loopCount = 0;
                        while (true) {
                            if (isCancelled())
                                break;

                            bytesRead = bis.read(bytes);
                            if (bytesRead == -1)
                                break;
                            // Counts bytes actually read: read may return fewer than
                            // BYTES_BUFFER_SIZE, so the total is not loopCount times 32 KB.
                            totalBytesRead += bytesRead;

                            fos.write(bytes, 0, bytesRead);

                            // progress is shown on the first chunk and every 20th one after it
                            if (!isCancelled() && loopCount++ % 20 == 0) {
                                // The file number shown is successCount + 1, so it counts
                                // successes rather than attempts: with three files where the first
                                // fails, the second is shown as "(1 / 3)". With full 32 KB reads
                                // an update falls at most every 640 KB.
                                RemoteViews progressView = getProgressView(successCount + 1, numTotalFiles, totalBytesRead, filesize);
                                if (progressView == null) {
                                    String mainText = String.format("Download Progress (%d / %d)", successCount + 1, numTotalFiles);
                                    String subText = String.format("%s / %s", getStringByteSize(totalBytesRead), getStringByteSize(filesize));
                                    if (!isCancelled())
                                        showNotification("Downloading File(s)", mainText, subText);
                                } else {
                                    if (!isCancelled())
                                        showNotification(progressView, "Downloading File(s)");
                                }
                            }
                        }

                        fos.close();
                        bis.close();

                        // A file cancelled mid-stream is left partly written and counted neither
                        // as a success nor as a failure.
                        if (isCancelled())
                            break;
                        // Incremented only after the whole stream has been copied and closed
                        // without cancellation.
                        ++ successCount;
                    } else {
                        failedFiles.put(remoteFilepath, localFilepath);
                    }
                } catch (Exception e) {
                    showNotification("Download Failed", "Download Progress", "Failed: " + new File(remoteFilepath).getName());
                    failedFiles.put(remoteFilepath, localFilepath);
                }
            }
            return null;
        }

        /**
         * AsyncTask runs onCancelled in place of onPostExecute after cancel, so onFinishDownload
         * is never called for a cancelled run.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            showNotification("Download Cancelled", "Download Progress", "Cancelled");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onFinishDownload(successCount, failedFiles);

            String info = "Finished";
            // Failures are derived from counts, not from failedFiles: with 5 files and 3 successes
            // the text is "Finished (2 download(s) failed)".
            if (successCount != numTotalFiles)
                info = String.format("Finished (%d download(s) failed)", numTotalFiles - successCount);
            showNotification("Download Finished", "Download Progress", info);
        }
    }

    /**
     * Every notification from this class uses SERVICE_ID, so each call replaces the previous one
     * instead of stacking; this text form also uses the default sound, vibration and lights.
     */
    protected void showNotification(String tickerText, String title, String info) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(info).setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);
        mBuilder.setTicker(tickerText);

        // The tap target comes from the subclass; the flags allow starting from a service and
        // bring an existing instance of that activity to the top.
        Intent resultIntent = new Intent(getApplicationContext(), getIntentForLatestInfo());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this ,0 ,resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(SERVICE_ID, mBuilder.build());
    }

    /**
     * Same id and tap target as the text form, but the body is the subclass's RemoteViews layout.
     */
    protected void showNotification(RemoteViews remoteView, String tickerText) {
        Notification notification = new Notification(getNotificationIcon(), tickerText, System.currentTimeMillis());
        notification.contentView = remoteView;
        Intent resultIntent = new Intent(this, getIntentForLatestInfo());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notification.contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(SERVICE_ID, notification);
    }

    protected int getConnectTimeout() {
        return 1000;
    }

    protected int getReadTimeout() {
        return 1000;
    }

    protected String getStringByteSize(int byteSize) {
        // Thresholds are strict: 1536 gives "1.5 KB", exactly 1048576 gives "1024.0 KB", and 500
        // gives "500 B".
        if (byteSize > 1024*1024)
            return String.format("%.1f MB", byteSize / (1024.0f * 1024.0f));
        else if (byteSize > 1024)
            return String.format("%.1f KB", byteSize / 1024.0f);
        return String.format("%d B", byteSize);
    }
}
