package com.velrovo.naga.plugin.ads.web;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * The web view of landing pages and end cards. AdWebViewInitializer sets it up; the page's events
 * reach the LandingPageListener.
 */
public class AdWebView extends WebView {

    public interface LandingPageListener {
        void onJsCloseWebView(boolean fromJS);

        void onReceiveTitle(String title);

        void onPageStart(String url);

        void onPageFinished();

        void onPageError(int errorCode, String description, String failingUrl);
    }

    /**
     * Decides how a close request reaches the page.
     */
    public interface CloseListener {
    }

    public LandingPageListener landingPageListener;
    public BridgeObserver bridgeObserver;
    public CloseListener closeListener;

    public AdWebView(Context context) {
        super(context);
    }

    public void setLandingPageListener(LandingPageListener listener) {
        this.landingPageListener = listener;
    }

    public void startWebView() {
        // resumeTimers acts on every WebView in the process, not only this one.
        resumeTimers();
    }

    public void resumeWebView() {
        onResume();
    }

    /**
     * Timers stop while the host activity is hidden.
     */
    public void stopWebView() {
        // pauseTimers also stops the timers of every other WebView in the process.
        pauseTimers();
    }

    public void releaseWebView() {
        // Cleared first, so a closeWebView after release reaches no listener.
        landingPageListener = null;
        stopLoading();
        ViewParent parent = getParent();
        // Detached from its parent before destroy, since a WebView is not to be destroyed while
        // still attached.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    /**
     * Asks the listener to close; true when the close comes from the page.
     */
    public void closeWebView(boolean fromJS) {
        // Read once into a local, so a release during the call cannot null it between the check
        // and the call.
        LandingPageListener listener = landingPageListener;
        if (listener != null) {
            listener.onJsCloseWebView(fromJS);
        }
    }
}
