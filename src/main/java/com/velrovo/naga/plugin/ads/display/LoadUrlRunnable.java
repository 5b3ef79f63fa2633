/*
 * Captures a WebView and a URL so that loading can be posted as a Runnable; run delegates to
 * UrlUtil's API-level loader.
 */
package com.velrovo.naga.plugin.ads.display;

import android.webkit.WebView;

public class LoadUrlRunnable implements Runnable {
    public final WebView webView;
    public final String url;

    public LoadUrlRunnable(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        UrlUtil.loader.load(webView, url);
    }
}
