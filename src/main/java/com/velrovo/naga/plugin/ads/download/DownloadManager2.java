package com.velrovo.naga.plugin.ads.download;

import android.content.Context;

/**
 * The downloader handed out for an app (AdHelper.getDownloadManager): the system DownloadManager
 * one of AbstractDownloader.
 */
public class DownloadManager2 extends AbstractDownloader {

    /**
     * All behaviour comes from AbstractDownloader; this only binds it to a context.
     */
    public DownloadManager2(Context context) {
        super(context);
    }
}
