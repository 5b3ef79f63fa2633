/*
 * Configures an ad WebView in one call: it turns on JavaScript and DOM storage, then attaches a
 * close listener, a lifecycle observer and the nagabridge script object. It also installs clients
 * that pass page start, finish, error and title to whatever landingPageListener the view holds
 * when each event fires. The WebViewClient and the close listener share one flag. A load's start
 * or error clears it, and its finish sets it only if that load saw no error. Close and ad-load
 * calls from the page's script go through TaskScheduler before they touch the view or load an ad.
 */
package com.velrovo.naga.plugin.ads.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.sdk.ad.reward.RewardAd;

/**
 * Sets up an AdWebView for a page of an ad: settings, the page's nagabridge interface, the clients
 * that drive its LandingPageListener, its close and lifecycle listeners, and download clicks.
 */
public class AdWebViewInitializer {

    /**
     * Call once per view before its page loads; each call replaces the view's clients, listeners
     * and bridge objects.
     */
    public void init(final AdWebView webView, final Context context, String url, final AdInfo info,
                     Activity activity) {
        WebSettings settings = webView.getSettings();
        // Without JavaScript the page could not reach nagabridge, and the close listener could not
        // hand a close to the page's script.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        final WebCloseListener closeListener = new WebCloseListener(webView);
        webView.closeListener = closeListener;
        // The observer gets its own JsBridge on the same view, so activity lifecycle events reach
        // the page as script.
        webView.bridgeObserver = new ActivityLifecycleObserver(activity, new JsBridge(webView));
        // Page scripts reach PageBridge under the name nagabridge; the reporter built here carries
        // this ad's info and context into every reportStatus call from the page.
        webView.addJavascriptInterface(new PageBridge(webView, activity, new StatusReporter(info, context)), "nagabridge");

        webView.setWebViewClient(new WebViewClient() {
            // Set by an error during the current load and read when that load finishes.
            boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load clears any earlier error and blocks script closes until it finishes.
                failed = false;
                closeListener.jsCloseEnabled = false;
                if (webView.landingPageListener != null) {
                    webView.landingPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Script closes are allowed only after a load with no error: start, error, then
                // finish leaves failed true, so the close stays with the WebView.
                closeListener.jsCloseEnabled = !failed;
                if (webView.landingPageListener != null) {
                    webView.landingPageListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the load as failed so that the finish that follows keeps script closes
                // off.
                failed = true;
                closeListener.jsCloseEnabled = false;
                if (webView.landingPageListener != null) {
                    webView.landingPageListener.onPageError(errorCode, description, failingUrl);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webView.landingPageListener != null) {
                    webView.landingPageListener.onReceiveTitle(title);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // A fresh handler per download, given this view's ad info and context; the URL and
                // user agent come from the WebView.
                new DownloadClickHandler(info, context).handleDownload(webView, url, userAgent);
            }
        });
    }

    /**
     * The page's nagabridge object. Its calls come on a background thread and go on to the UI
     * thread.
     */
    public static class PageBridge {
        public final AdWebView webView;
        public final Activity activity;
        public final StatusReporter statusReporter;

        public PageBridge(AdWebView webView, Activity activity, StatusReporter statusReporter) {
            this.webView = webView;
            this.activity = activity;
            this.statusReporter = statusReporter;
        }

        @JavascriptInterface
        public void closeLandingPage(final boolean fromJS) {
            // Script calls arrive off the UI thread, so the close is posted through TaskScheduler
            // rather than run here.
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    webView.closeWebView(fromJS);
                }
            });
        }

        @JavascriptInterface
        public void reportStatus(int type) {
            // Runs on the caller's thread, with no hand-off.
            statusReporter.reportStatus(type);
        }

        /**
         * Requests a rewarded video ad for the slot and shows it; the page hears the results as
         * reward_ad_request_result and reward_ad_reward_result.
         */
        @JavascriptInterface
        public void requestRewardAd(String slotId) {
            // Each request builds its own BridgeContext and JsBridge, so this slot's request and
            // reward results go back to this view's page.
            BridgeContext bridge = new BridgeContext(activity, new JsBridge(webView));
            final RewardAd ad = new RewardAd(slotId, new RewardAdapter(bridge),
                    new RewardRequestCallback(bridge), new RewardResultCallback(bridge));
            // Only the load is posted; the ad object and its callbacks are built on the calling
            // thread.
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    ad.load(activity);
                }
            });
        }
    }
}
