package com.velrovo.naga.plugin.ads.html;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A web view that tells its detector when the user taps it, so a page navigation that follows a tap
 * can be told apart from one the page starts by itself.
 */
public class ClickDetectWebView extends WebView {

    public OnClickDetector clickDetector;
    public float downX;
    public float downY;
    public long downTime;

    public ClickDetectWebView(Context context) {
        super(context);
    }

    public void applyDefaultSettings() {
        WebSettings settings = getSettings();
        // Wide view port with overview mode fits the page to the view's width. Zoom is off so a
        // pinch is not taken for page input.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
    }

    public void setOnClickDetector(OnClickDetector detector) {
        this.clickDetector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Event time and not wall time, so it compares directly with the up event's time.
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up close to its down, in place and in time.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (clickDetector != null && Math.abs(event.getX() - downX) <= slop
                        && Math.abs(event.getY() - downY) <= slop
                        && event.getEventTime() - downTime <= ViewConfiguration.getLongPressTimeout()) {
                    clickDetector.onClick();
                }
                break;
        }
        // The event always goes on to WebView, tap or not, so the page still receives it.
        return super.onTouchEvent(event);
    }

    public interface OnClickDetector {
        /**
         * The default does nothing, so a detector overrides only what it needs.
         */
        default void onClick() {
        }
    }
}
