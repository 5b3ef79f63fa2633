/*
 * Turns each status of one download into tracking requests and page updates. A start fires
 * downStartUrls with the startTrack params; a completed file fires downSuccUrls, plus
 * installStartUrls when install is true, and an install fires installSuccUrls, all three with the
 * finishTrack params. Progress, failure and pause fire no urls and are only forwarded. The
 * forwarder can be set after construction, and while it is null no status reaches a page.
 */
package com.velrovo.naga.plugin.ads.download;

import android.content.Context;

import com.velrovo.naga.plugin.ads.html.DownloadStatusForwarder;
import com.velrovo.naga.plugin.ads.model.DownloadInfo;
import com.velrovo.naga.plugin.ads.ui.component.download.DownloadStatusListener;

/**
 * The status listener of one download: it fires the ad's download tracking urls and, when a
 * forwarder is set, passes each status on to the page.
 */
public class DownloadCallback implements DownloadStatusListener {

    public final DownloadInfo info;
    public final AdTracker tracker;
    public final Context context;
    /**
     * Not final, so a page can be attached later; statuses that arrive before it is set are not
     * replayed to it.
     */
    public DownloadStatusForwarder forwarder;

    public DownloadCallback(DownloadInfo info, AdTracker tracker, Context context) {
        this.info = info;
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void onDownloadProgress(long now, long total, String downloadUrl) {
        if (forwarder != null) {
            forwarder.onDownloadProgress(now, total, downloadUrl);
        }
    }

    @Override
    public void onDownloadStarted(String downloadUrl) {
        // Without details there are no tracking urls, so the start is only forwarded.
        if (info.details != null) {
            tracker.track(info.details.downStartUrls, tracker.startTrack);
        }
        if (forwarder != null) {
            forwarder.onDownloadStarted(downloadUrl);
        }
    }

    @Override
    public void onDownloadFailed(long now, long total, String downloadUrl) {
        if (forwarder != null) {
            forwarder.onDownloadFailed(now, total, downloadUrl);
        }
    }

    @Override
    public void onDownloadPaused(long now, long total, String downloadUrl) {
        if (forwarder != null) {
            forwarder.onDownloadPaused(now, total, downloadUrl);
        }
    }

    /**
     * The file is there; install tells whether the installer is being started for it.
     */
    public void onDownloadComplete(String downloadUrl, boolean install) {
        // This step only tracks and has no forwarder call, so the page is not told that the file
        // is complete.
        if (info.details != null) {
            tracker.track(info.details.downSuccUrls, tracker.finishTrack);
            // With install false only the success urls fire; the install start is tracked only
            // when the installer is launched.
            if (install) {
                tracker.track(info.details.installStartUrls, tracker.finishTrack);
            }
        }
    }

    @Override
    public void onInstalled(String target, String packageName) {
        if (info.details != null) {
            // Fired before forwarding, so tracking still happens when no page is listening.
            tracker.track(info.details.installSuccUrls, tracker.finishTrack);
        }
        if (forwarder != null) {
            forwarder.onInstalled(target, packageName);
        }
    }
}
