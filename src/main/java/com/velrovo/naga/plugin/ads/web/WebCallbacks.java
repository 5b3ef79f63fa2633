package com.velrovo.naga.plugin.ads.web;

import android.view.View;

/**
 * Callbacks a web page's ad drives: download clicks and status reports.
 */
public class WebCallbacks {

    public interface ClickListener {
        /**
         * Gets the view that started the download, with the url and user agent.
         */
        void handleDownload(View view, String url, String userAgent);
    }

    public interface StatusListener {
        void reportStatus(int type);
    }
}
