/*
 * Stand-in for the download library com.coolerfall.download, which no registry here serves: a
 * small working replacement with just the members this app calls (see DownloadManager).
 */
package com.coolerfall.download;

/**
 * One file to download: where from, where to, and who hears of it.
 */
public class DownloadRequest {
    int downloadId;
    String url;
    String destFilePath;
    DownloadListener listener;
    volatile boolean canceled;

    public DownloadRequest setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }
}
