package com.velrovo.naga.plugin.ads.download;

import android.content.Context;

import com.velrovo.naga.plugin.ads.AdHelper;

/**
 * Static helpers only; the class keeps no state.
 */
public class AdUtils {

    /**
     * The downloader of the host app: the one AdHelper keeps for the config's app id.
     */
    public static AbstractDownloader getDownloader(Context context) {
        return AdHelper.getDownloadManager(null, context);
    }
}
