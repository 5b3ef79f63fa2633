package com.velrovo.naga.plugin.ads.common.jsbridge;

import android.webkit.WebView;

import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.display.LoadUrlRunnable;

import org.json.JSONObject;

/**
 * Sends messages from native code to the page in a web view. The page receives them in its
 * global function nagaOnMessage(message, event), when it defines one.
 */
public class JsBridge implements JsChannel {

    public final WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Runs on the UI thread, whichever thread calls it.
     */
    public void sendToJs(String message, String event) {
        // JSONObject.quote escapes quotes and backslashes, so each string stays one JavaScript
        // literal; the typeof check lets pages without the function ignore the message.
        String script = "javascript:if(typeof nagaOnMessage == \"function\"){nagaOnMessage("
                + JSONObject.quote(message) + "," + JSONObject.quote(event) + ");}";
        // Posted even from the main thread, so the script always runs later, never inside the
        // call.
        TaskScheduler.post(new LoadUrlRunnable(webView, script));
    }
}
