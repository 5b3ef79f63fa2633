package com.velrovo.naga.plugin.ads.html;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.core.listener.DownloadEventCallback;
import com.velrovo.naga.plugin.ads.ui.component.reward.listener.JsListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's JavaScript interface on an html ad: the page posts messages to a target, and native
 * code answers through {@link JsBridge#sendToJs}. The page hears its downloads as download_status.
 */
public class BaseJsBridge extends JsBridge implements DownloadEventCallback {

    public BaseJsBridge(Context context, HtmlAdView adView, JsListener jsListener) {
        // Only the view reaches the base class; the context and the listener are not kept.
        super(adView);
    }

    /**
     * @return the answer to the page, null for a target this bridge does not know
     */
    @JavascriptInterface
    public String postMessage(String message, String target) {
        return null;
    }

    public void onProgress(String downloadUrl, String target, String packageName, long now, long total) {
        // The url, target and package name are not sent. The page learns only the status and the
        // counts.
        sendDownloadStatus("progress", now, total);
    }

    public void onStarted(String downloadUrl, String target, String packageName) {
        // Started and installed carry no byte counts, so now and total go out as 0.
        sendDownloadStatus("started", 0, 0);
    }

    public void onFailed(String downloadUrl, String target, String packageName, long now, long total) {
        sendDownloadStatus("failed", now, total);
    }

    public void onPaused(String downloadUrl, String target, String packageName, long now, long total) {
        sendDownloadStatus("paused", now, total);
    }

    public void onInstalled(String downloadUrl, String target, String packageName) {
        sendDownloadStatus("installed", 0, 0);
    }

    public void sendDownloadStatus(String status, long now, long total) {
        JSONObject message = new JSONObject();
        try {
            // With a string and two longs, put has nothing to reject. If it did throw, the message
            // would go out partly filled.
            message.put("status", status).put("now", now).put("total", total);
        } catch (JSONException ignore) {
        }
        // Example: a progress of 512 of 1024 bytes sends
        // {"status":"progress","now":512,"total":1024} to download_status.
        sendToJs(message.toString(), "download_status");
    }
}
