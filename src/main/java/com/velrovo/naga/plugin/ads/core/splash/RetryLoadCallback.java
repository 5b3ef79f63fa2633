/*
 * Handles a retried splash request: success shows the first session, failure reports the event to
 * the listener, and both paths then preload the next ad.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

public class RetryLoadCallback implements SplashAdRequester.LoadResultListener {

    public final SplashAdLoader loader;

    public RetryLoadCallback(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadError(AdEvent adEvent) {
        final NagaAdLoader.SplashAdListener listener = loader.listener;
        if (listener != null) {
            listener.onError(adEvent.code, adEvent.message);
        }
        // Unlike FetchLoadCallback, a failure here goes to the listener instead of starting
        // another fetch.
        SplashAdLoader.preloadNextAd(loader);
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        new SplashAdLoader.AdRequest(loader.listener, loader.context).load(adSessionList.get(0));
        SplashAdLoader.preloadNextAd(loader);
    }


}
