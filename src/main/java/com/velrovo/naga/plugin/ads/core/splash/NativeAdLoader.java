/*
 * Builds the native ad view for the app from the first loaded session through AdViewLoader, and
 * passes the view, or the code and message of a request or view error, to the app's
 * NativeAdListener.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import android.content.Context;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.internal.widget.base.Displayable;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

/**
 * Loads a native ad: the view of the first ad reaches the listener, or the error does.
 */
public class NativeAdLoader extends BaseSplashAd implements SplashAdRequester.LoadResultListener,
        AdViewLoader.Callback {

    /**
     * Every callback uses this listener without checking it, so it must be set before loading
     * starts.
     */
    public NagaAdLoader.NativeAdListener listener;

    public NativeAdLoader(Context context) {
        super(context);
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        new AdViewLoader(this).load(context, adSessionList.get(0));
    }

    @Override
    public void onViewReady(Displayable d) {
        // AdViewLoader hands over an AdView, or an EndCardView assigned as one, so this cast
        // holds.
        listener.onNativeAdLoaded(((AdView) d).getView());
    }

    @Override
    public void onError(AdEvent event) {
        listener.onError(event.code, event.message);
    }

    @Override
    public void onLoadError(AdEvent adEvent) {
        // Request failures and view failures end at the same listener call.
        onError(adEvent);
    }
}
