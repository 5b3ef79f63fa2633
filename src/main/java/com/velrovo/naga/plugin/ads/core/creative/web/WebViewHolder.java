package com.velrovo.naga.plugin.ads.core.creative.web;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The ad page that in-app task results are sent to; null while there is none.
 */
public class WebViewHolder {
    /**
     * A weak reference, so the page may be collected and get() can return null.
     */
    public static WeakReference<WebView> webViewRef;
}
