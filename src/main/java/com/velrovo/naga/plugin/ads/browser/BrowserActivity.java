/*
 * Hosts an ad landing page in an AdWebView, as a delegate that drives the activity field it
 * inherits. getStartIntent sends the URL in the intent but puts the config and optional HTML in
 * static fields, which onAttach copies into the instance. With no URL, onCreate finishes at once;
 * otherwise it inflates the layout, builds the WebView and loads either the HTML, with the URL as
 * base, or the URL itself. Lifecycle callbacks go to the WebView and its lifecycle observer, and
 * page-load callbacks drive the title, progress bar and retry button.
 */
package com.velrovo.naga.plugin.ads.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.base.BaseDownloadActivity;
import com.velrovo.naga.plugin.ads.lifecycle.LifecycleEvent;
import com.velrovo.naga.plugin.ads.web.ActivityLifecycleObserver;
import com.velrovo.naga.plugin.ads.web.AdWebView;
import com.velrovo.naga.plugin.ads.web.AdWebViewInitializer;
import com.velrovo.naga.plugin.ads.web.BridgeObserver;
import com.velrovo.naga.plugin.ads.web.AdInfo;
import com.velrovo.naga.plugin.ads.web.WebCloseListener;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.res.Resource;

public class BrowserActivity extends BaseDownloadActivity implements AdWebView.LandingPageListener {

    public static AdInfo pendingConfig;
    public static String pendingHtml;

    public AdInfo config;
    public String htmlData;

    public TextView titleView;
    public String url;
    public Resource resource = PluginX.getResource();
    public ProgressBar progressBar;
    public Button retryButton;
    public AdWebView webView;

    public void initViews() {
        titleView = (TextView) findViewById(resource.id().idOf("titleTv"));

        findViewById(resource.id().idOf("backBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(resource.id().idOf("closeBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyWebViewActivityClose();
            }
        });

        // Relies on config being loaded in onAttach, which runs before onCreate calls initViews;
        // full-screen ads (displayMode 1) hide the toolbar.
        if (isFullScreenAd()) {
            findViewById(resource.id().idOf("toolBar")).setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(resource.id().idOf("progressBar"));
        retryButton = (Button) findViewById(resource.id().idOf("retryBtn"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView wv = webView;
                if (wv != null) {
                    wv.reload();
                }
            }
        });

        ViewGroup container = (ViewGroup) findViewById(resource.id().idOf("webContainer"));
        webView = createWebView();
        // createWebView returns null when construction or setup throws; the activity is then
        // finished, and later callbacks skip their WebView work because the field is null.
        if (webView != null) {
            container.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setLandingPageListener(this);
        } else {
            activity.finish();
        }
    }

    public AdWebView createWebView() {
        AdWebViewInitializer webViewInitializer = new AdWebViewInitializer();
        try {
            AdWebView wv = new AdWebView(activity);
            webViewInitializer.init(wv, activity, url, config, activity);
            return wv;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadIntentExtras() {
        config = pendingConfig;
        htmlData = pendingHtml;
        url = activity.getIntent().getStringExtra("url");
    }

    private boolean isFullScreenAd() {
        return config != null && config.displayMode == 1;
    }

    @Override
    public void onJsCloseWebView(boolean fromJS) {
        // Finishes the activity only when the close request came from page script; other requests
        // do nothing here.
        if (fromJS) {
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Must run before the full-screen check below, which reads the config copied here.
        loadIntentExtras();

        if (isFullScreenAd()) {
            Window window = this.activity.getWindow();
            View view = window.getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor exists only from Lollipop on, so older devices get the layout
            // flags without the transparent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasUrl()) {
            activity.finish();
        } else {
            activity.setContentView(getLayoutId());
            initViews();
            if (webView != null) {
                // Non-empty HTML is loaded with the URL as its base, so relative links resolve
                // against it; otherwise the URL itself is fetched.
                if (!TextUtils.isEmpty(this.htmlData)) {
                    webView.loadDataWithBaseURL(this.url, this.htmlData, "text/html", "utf-8", null);
                } else {
                    webView.loadUrl(this.url);
                }
            }
            AdWebView wv = webView;
            if (wv != null) {
                BridgeObserver bo = wv.bridgeObserver;
                if (bo != null) {
                    // The cast requires the WebView's bridge observer to be an
                    // ActivityLifecycleObserver; the create event is sent only after loading has
                    // started.
                    ActivityLifecycleObserver observer = (ActivityLifecycleObserver) bo;
                    observer.dispatch(observer.owner, LifecycleEvent.ON_ACTIVITY_CREATE);
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AdWebView wv = webView;
        if (wv != null) {
            BridgeObserver bo = wv.bridgeObserver;
            if (bo != null) {
                ActivityLifecycleObserver observer = (ActivityLifecycleObserver) bo;
                observer.dispatch(observer.owner, LifecycleEvent.ON_ACTIVITY_RESTART);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdWebView wv = webView;
        if (wv != null) {
            wv.onPause();
            wv.resumeTimers();
            BridgeObserver bo = wv.bridgeObserver;
            if (bo != null) {
                ActivityLifecycleObserver observer = (ActivityLifecycleObserver) bo;
                observer.dispatch(observer.owner, LifecycleEvent.ON_ACTIVITY_PAUSE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AdWebView wv = webView;
        if (wv != null) {
            wv.startWebView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AdWebView wv = webView;
        if (wv != null) {
            wv.stopWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AdWebView wv = webView;
        if (wv != null) {
            wv.resumeWebView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdWebView wv = webView;
        if (wv != null) {
            wv.releaseWebView();
        }
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    @Override
    public boolean onBackPressed() {
        WebView wv = webView;
        // Back moves through the page history while there is any; with no WebView or no history
        // the base class decides, and its result is returned.
        if (wv == null || !webView.canGoBack()) {
            return super.onBackPressed();
        } else {
            webView.goBack();
            return true;
        }
    }

    public int getLayoutId() {
        return resource.layout().idOf("__naga__activity_browser");
    }

    @Override
    public void onReceiveTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onPageStart(String url) {
        progressBar.setVisibility(View.VISIBLE);
        // A new load hides a retry button left by an earlier error.
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // An error shows the retry button, whose click reloads the current WebView.
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void notifyWebViewActivityClose() {
        AdWebView wv = webView;
        if (wv != null) {
            AdWebView.CloseListener listener = wv.closeListener;
            if (listener != null) {
                WebCloseListener closeListener = (WebCloseListener) listener;
                boolean handled;
                // let the page close itself when it supports that
                if (closeListener.jsCloseEnabled) {
                    try {
                        WebView target = closeListener.webView;
                        if (target != null) {
                            target.loadUrl("javascript:function isExitsFunction() {\n  if(typeof closeLandingPageEvent != \"undefined\" && \n  typeof closeLandingPageEvent == \"function\")\n  {\n    console.log(\"closeLandingPageEvent\");\n    closeLandingPageEvent();\n  }else{\n    console.log(\"no method\");\n    nagabridge.closeLandingPage(true);\n  }\n  };isExitsFunction()");
                        }
                        handled = true;
                    } catch (Exception e) {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                if (handled) {
                    return;
                }
            }
            wv.closeWebView(true);
        } else {
            // Without a WebView there is nothing to close, so the activity itself finishes.
            activity.finish();
        }
    }

    public static Intent getStartIntent(Context context, String url, AdInfo config, String htmlData) {
        AdHelper.checkNotNull(config);
        AdHelper.checkNotNull(context);
        Intent intent = PluginX.getBrowserActivityIntent(context, BrowserActivity.class.getName(),
                "1.10.2");
        intent.putExtra("url", url);

        // Config and HTML are not carried in the intent, so only the most recent call's values
        // reach the next BrowserActivity to attach.
        pendingConfig = config;
        pendingHtml = htmlData;

        return intent;
    }
}
