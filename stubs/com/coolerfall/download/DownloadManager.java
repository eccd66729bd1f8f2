/*
 * Stand-in for the download library com.coolerfall.download, which no registry here serves: a
 * small working replacement with just the members this app calls. It downloads over HTTP, one
 * request at a time on a background thread, and calls each listener on the main thread.
 */
package com.coolerfall.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> requests = new ArrayList<>();

    /**
     * Queues the request behind those already added and returns its id.
     */
    public int add(final DownloadRequest request) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!request.canceled) {
                    download(request);
                }
            }
        });
        return request.downloadId;
    }

    /**
     * Stops the running download and drops the waiting ones; none of them reports again.
     */
    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.canceled = true;
        }
        requests.clear();
    }

    private void download(final DownloadRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                fail(request, status, connection.getResponseMessage());
                return;
            }
            final long total = connection.getContentLengthLong();
            post(request, new Runnable() {
                @Override
                public void run() {
                    request.listener.onStart(request.downloadId, total);
                }
            });
            File dest = new File(request.destFilePath);
            dest.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                long written = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.canceled) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    written += read;
                    final long bytesWritten = written;
                    post(request, new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onProgress(request.downloadId, bytesWritten, total);
                        }
                    });
                }
            }
            post(request, new Runnable() {
                @Override
                public void run() {
                    request.listener.onSuccess(request.downloadId, request.destFilePath);
                }
            });
        } catch (IOException e) {
            // Any I/O error is reported at once as a failure with status -1; this stub never
            // retries and so never calls onRetry, whereas the library retries a failed download
            // before reporting failure.
            fail(request, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final DownloadRequest request, final int statusCode, final String errMsg) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.listener.onFailure(request.downloadId, statusCode, errMsg);
            }
        });
    }

    private void post(final DownloadRequest request, final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.canceled) {
                    callback.run();
                }
            }
        });
    }
}
