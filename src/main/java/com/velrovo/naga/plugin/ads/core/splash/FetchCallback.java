package com.velrovo.naga.plugin.ads.core.splash;

import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

/**
 * The second fetch after a failed one: a failure reaches the app listener, and a shown ad is
 * followed by a request for the next one.
 */
public class FetchCallback extends RequestLoadCallback {

    public FetchCallback(SplashAdLoader loader) {
        super(loader);
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        super.onAdListLoaded(adSessionList);
        // Runs only when the fetch gave ads. After a failure, nothing is preloaded here.
        SplashAdLoader.preloadNextAd(loader);
    }
}
