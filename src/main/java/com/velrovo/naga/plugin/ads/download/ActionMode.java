package com.velrovo.naga.plugin.ads.download;

/**
 * How a clicked download is followed: through the system's broadcasts, or with its status shown in
 * the page.
 */
public enum ActionMode {
    /**
     * The mode a DownloadRequest takes unless it is told otherwise.
     */
    BROADCAST,
    /**
     * The page hears each status through the callback's forwarder.
     */
    PAGE_STATUS
}
