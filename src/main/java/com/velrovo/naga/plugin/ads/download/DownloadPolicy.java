package com.velrovo.naga.plugin.ads.download;

import android.app.DownloadManager;

/**
 * The networks a download may use: any without asking, cellular only, or wifi and cellular.
 */
public enum DownloadPolicy {
    /**
     * All bits are set, so every network-type flag is allowed.
     */
    NO_INQUIRY(~0),
    CELLULAR(DownloadManager.Request.NETWORK_MOBILE),
    WIFI_AND_CELLULAR(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

    public final int networkTypes;

    DownloadPolicy(int networkTypes) {
        this.networkTypes = networkTypes;
    }
}
