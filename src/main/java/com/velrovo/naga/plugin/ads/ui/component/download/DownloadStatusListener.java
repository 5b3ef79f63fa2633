package com.velrovo.naga.plugin.ads.ui.component.download;

/**
 * Hears the status of one download. The downloader calls the task's DownloadCallback through it.
 */
public interface DownloadStatusListener {

    void onDownloadProgress(long now, long total, String downloadUrl);

    void onDownloadStarted(String downloadUrl);

    void onDownloadFailed(long now, long total, String downloadUrl);

    void onDownloadPaused(long now, long total, String downloadUrl);

    /**
     * Takes a package name rather than a download url, unlike the other callbacks.
     */
    void onInstalled(String target, String packageName);
}
