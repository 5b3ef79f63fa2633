package com.velrovo.naga.plugin.ads.session;

/**
 * Where a download was started; reported in lower case as its click source.
 */
public enum DownloadScene {
    /** A download link clicked in a web page. */
    WEB_PAGE,
    /** The reward end card's download ahead of the click. */
    REWARD_PRE_DOWNLOAD
}
