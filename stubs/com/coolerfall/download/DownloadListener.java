/*
 * Stand-in for the download library com.coolerfall.download, which no registry here serves: a
 * small working replacement with just the members this app calls (see DownloadManager).
 */
package com.coolerfall.download;

/**
 * Callbacks of one download, each called on the main thread.
 */
public interface DownloadListener {
    void onStart(int downloadId, long totalBytes);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    void onFailure(int downloadId, int statusCode, String errMsg);
}
