package com.velrovo.naga.plugin.ads.web;

import android.webkit.WebView;

/**
 * Lets the page close itself. jsCloseEnabled holds while the page is loaded without an error, so
 * only then does a close go to the page's script.
 */
public class WebCloseListener implements AdWebView.CloseListener {

    /**
     * Written by the WebViewClient: false from a page start or an error until a load finishes
     * without an error.
     */
    public boolean jsCloseEnabled;
    public WebView webView;

    public WebCloseListener(WebView webView) {
        this.webView = webView;
    }
}
