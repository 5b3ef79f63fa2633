/*
 * Wraps a WebView that shows HTML ad content and turns the page's navigations into ad events for
 * an HtmlEventListener. The constructor configures settings, installs a WebViewClient and
 * registers a pre-draw visibility check, in that order. The client consumes mraid and naga URLs,
 * treats a network navigation shortly after a tap as a click-through, serves cached resources, and
 * reports load, error and SSL events through dispatchEvent. The page-finished flag gates the
 * visibility report. Detaching from the window schedules destroy after a second unless the view is
 * attached again first.
 */
package com.velrovo.naga.plugin.ads.html;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.core.cache.WebResourceCache;
import com.velrovo.naga.plugin.ads.core.cache.WebResourceCacheImpl;
import com.velrovo.naga.plugin.ads.display.ViewUtil;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView.VideoSizeCallback;

public class HtmlAdView extends ClickDetectWebView {

    public MsgConsumer msgConsumer;
    /**
     * Time in ms of the last detected tap, or 0 when none is pending; a network navigation within
     * 1000 ms of it counts as a click-through.
     */
    public long lastClickTime;
    /**
     * Set in onPageFinished; both the pre-draw visibility check and getWebVisibility require it.
     */
    public boolean pageFinished;
    /**
     * Set by destroy, so the pre-draw listener unregisters itself and the delayed destroy task
     * does nothing.
     */
    public boolean destroyed;
    public boolean attached;
    public String baseUrl;
    public String content;
    public HtmlEventListener listener;
    public WebResourceCache resourceCache;

    /**
     * Resets baseUrl along with the content, so a base URL set earlier does not carry over into
     * the next load.
     */
    public HtmlAdView setContent(String content) {
        this.baseUrl = "";
        this.content = content;
        return this;
    }

    public HtmlAdView load() {
        if (URLUtil.isNetworkUrl(content))
            loadUrl(content);
        else if (TextUtils.isEmpty(content))
            loadUrl(baseUrl);
        else
            loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", "");
        return this;
    }


    public HtmlAdView(Context context) {
        super(context);
        setupWebView();
        setupClient();
        observeVisibility();
    }

    public final void setupWebView() {
        // JavaScript is needed so the ad page can navigate to the mraid and naga URLs that the
        // client handles.
        getSettings().setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        applyDefaultSettings();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The recorded tap time is what shouldOverrideUrlLoading compares against to tell user
        // click-throughs from navigations the page starts by itself.
        setOnClickDetector(new ClickDetectWebView.OnClickDetector() {
            @Override
            public void onClick() {
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    public final void setupClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty URLs skip all custom handling and go to the default handling.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if ("mraid".equals(scheme)) {
                        if ("close".equals(host)) {
                            String area = uri.getQueryParameter("area");
                            HtmlEventListener eventListener = listener;
                            if (eventListener != null) {
                                eventListener.onClose(area);
                            }
                            return true;
                        }
                    } else if ("naga".equals(scheme)) {
                        // Every naga URL is consumed whatever its host; clickthrough, clickcta and
                        // webloaded go to the listener, with the area query parameter where it is
                        // read.
                        if ("clickthrough".equals(host)) {
                            String area = uri.getQueryParameter("area");
                            HtmlEventListener eventListener = listener;
                            if (eventListener != null) {
                                eventListener.onClick(null, area);
                            }
                        } else if ("clickcta".equals(host)) {
                            String area = uri.getQueryParameter("area");
                            HtmlEventListener eventListener = listener;
                            if (eventListener != null) {
                                eventListener.onCtaClick(area);
                            }
                        } else if ("webloaded".equals(host)) {
                            HtmlEventListener eventListener = listener;
                            if (eventListener != null) {
                                eventListener.onWebLoaded();
                            }
                        } else {
                            // Any other naga host is a message for msgConsumer, but only host msg
                            // with one of the two paths below has an effect.
                            if (msgConsumer != null) {
                                VideoMsgConsumer videoMsgConsumer = (VideoMsgConsumer) msgConsumer;
                                if ("msg".equals(uri.getHost())) {
                                    String path = uri.getPath();
                                    if (path != null) {
                                        if (!path.equals("/change/video/size")) {
                                            if (path.equals("/start/video/anim")) {
                                                try {
                                                    // For /start/video/anim both duration and endheight
                                                    // must parse as integers; a missing or non-numeric
                                                    // value throws NumberFormatException, which is
                                                    // printed and the command dropped.
                                                    videoMsgConsumer.startVideoAnim(Integer.parseInt(uri.getQueryParameter("duration")),
                                                            Integer.parseInt(uri.getQueryParameter("endheight")));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            try {
                                                // For /change/video/size, y and height are parsed
                                                // the same way and passed to the end card view's
                                                // resizeVideo through the VideoSizeCallback cast.
                                                int y = Integer.parseInt(uri.getQueryParameter("y"));
                                                int height = Integer.parseInt(uri.getQueryParameter("height"));
                                                ((VideoSizeCallback) videoMsgConsumer).endCardView.resizeVideo(y, height);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        return true;
                    } else if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 1000 && URLUtil.isNetworkUrl(url)) {
                        // A network url opened within a second of a click is treated as a click-through
                        lastClickTime = 0;
                        // Clearing lastClickTime first means one tap yields at most one
                        // click-through: a tap at 5000 ms followed by a navigation at 5600 ms
                        // gives 600 < 1000 and counts, while one at 6200 ms gives 1200 and loads
                        // normally.
                        HtmlEventListener eventListener = listener;
                        if (eventListener != null) {
                            eventListener.onClick(url, null);
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // pageFinished is set before the event is sent, so the next pre-draw pass may
                // report onVisible.
                setPageFinished(HtmlAdView.this, true);
                // The loaded event carries the elapsedRealtime value at finish, as a string.
                dispatchEvent(HtmlAdView.this, "loaded", String.valueOf(SystemClock.elapsedRealtime()));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Uses the older error callback signature and reports only the numeric error code.
                dispatchEvent(HtmlAdView.this, "html_load_error", String.valueOf(errorCode));
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Only the primary error code is reported; how the SSL error itself is resolved is
                // left to the base client.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                if (sslError != null) {
                    dispatchEvent(HtmlAdView.this, "html_ssl_error", String.valueOf(sslError.getPrimaryError()));
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A cache hit is returned as the response; a miss, or no cache at all, returns the
                // base result and the WebView loads normally. The cache must be a
                // WebResourceCacheImpl for the cast.
                if (resourceCache != null) {
                    WebResourceResponse cached = ((WebResourceCacheImpl) resourceCache).getResponse(url);
                    if (cached != null) {
                        return cached;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    public final void observeVisibility() {
        // A dead observer cannot take listeners, so registration is skipped in that case.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (destroyed && getViewTreeObserver().isAlive()) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // After the first onVisible report the listener removes itself, so later draws
                    // do not repeat it; returning true lets each draw go ahead.
                    if (pageFinished && getWebVisibility()) {
                        HtmlEventListener eventListener = listener;
                        if (eventListener != null) {
                            eventListener.onVisible();
                        }
                        if (getViewTreeObserver().isAlive()) {
                            getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                    }
                    return true;
                }
            });
        }
    }

    public boolean getWebVisibility() {
        // The pageFinished check comes first, so ViewUtil is not asked before the page has loaded.
        return pageFinished && ViewUtil.isViewVisible(this, 1, 1);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Removing the pending task keeps a WebView that is re-attached within a second of being
        // detached.
        TaskScheduler.remove(destroyIfDetached);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Destroy is deferred by 1000 ms, so a brief detach followed by a re-attach does not tear
        // down the page.
        TaskScheduler.postDelayed(destroyIfDetached, 1000L);
    }

    @Override
    public void destroy() {
        try {
            // destroyed is set before calling super, so the listeners see it even when
            // super.destroy throws, which is swallowed here.
            destroyed = true;
            super.destroy();
        } catch (Throwable ignored) {

        }
    }

    public Runnable destroyIfDetached = new Runnable() {
        @Override
        public void run() {
            // Both flags are read when the task runs, so a re-attach or an earlier destroy since
            // scheduling makes it do nothing.
            if (!attached && !destroyed) {
                destroy();
            }
        }
    };

    /**
     * Static helper used by the client; it does nothing when no listener is set.
     */
    public static void dispatchEvent(HtmlAdView adView, String type, String data) {
        HtmlEventListener eventListener = adView.listener;
        if (eventListener != null) {
            eventListener.onEvent(type, data);
        }
    }

    /**
     * Returns the value it stores.
     */
    public static boolean setPageFinished(HtmlAdView adView, boolean pageFinished) {
        adView.pageFinished = pageFinished;
        return pageFinished;
    }

    public void setMsgConsumer(MsgConsumer msgConsumer) {
        this.msgConsumer = msgConsumer;
    }

    public void setWebResourceCache(WebResourceCache webResourceCache) {
        this.resourceCache = webResourceCache;
    }
}
