/*
 * Maps the visibility choice to the DownloadManager.Request visibility constants, which are passed
 * on through value.
 */
package com.velrovo.naga.plugin.ads.download;

import android.app.DownloadManager;

/**
 * Whether the system shows the download's notification.
 */
public enum VisibilityMode {
    VISIBILITY_HIDDEN(DownloadManager.Request.VISIBILITY_HIDDEN),
    /**
     * Shown while running and again after completion.
     */
    VISIBILITY_VISIBLE(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    public final int value;

    VisibilityMode(int value) {
        this.value = value;
    }
}
