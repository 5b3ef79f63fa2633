package com.velrovo.naga.plugin.ads.html;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.ui.component.reward.listener.JsListener;

/**
 * The page's JavaScript interface on an html ad: the page posts messages to a target, and native
 * code answers through {@link JsBridge#sendToJs}.
 */
public class BaseJsBridge extends JsBridge {

    public BaseJsBridge(Context context, HtmlAdView adView, JsListener jsListener) {
        super(adView);
    }

    /**
     * @return the answer to the page, null for a target this bridge does not know
     */
    @JavascriptInterface
    public String postMessage(String message, String target) {
        return null;
    }
}
