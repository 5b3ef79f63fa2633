/*
 * Relays download status events to a DownloadEventCallback, passing null for the first three
 * arguments of each callback call and dropping the download URL, the install target and the
 * package name. Progress, failure and pause pass their now and total values through unchanged,
 * while start and install carry no counts.
 */
package com.velrovo.naga.plugin.ads.html;

import com.velrovo.naga.plugin.ads.core.listener.DownloadEventCallback;
import com.velrovo.naga.plugin.ads.ui.component.download.DownloadStatusListener;

public class DownloadStatusForwarder implements DownloadStatusListener {

    public final DownloadEventCallback callback;

    public DownloadStatusForwarder(DownloadEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDownloadProgress(long now, long total, String downloadUrl) {
        this.callback.onProgress(null, null, null, now, total);
    }

    @Override
    public void onDownloadStarted(String downloadUrl) {
        this.callback.onStarted(null, null, null);
    }

    @Override
    public void onDownloadFailed(long now, long total, String downloadUrl) {
        this.callback.onFailed(null, null, null, now, total);
    }

    @Override
    public void onDownloadPaused(long now, long total, String downloadUrl) {
        this.callback.onPaused(null, null, null, now, total);
    }

    @Override
    public void onInstalled(String target, String packageName) {
        this.callback.onInstalled(null, null, null);
    }
}
