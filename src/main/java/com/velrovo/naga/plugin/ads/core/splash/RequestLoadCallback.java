/*
 * Reports a failed splash request to the loader's listener when it has one, and passes the first
 * loaded session to a new SplashAdLoader.AdRequest built from the loader's listener and context.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

/**
 * Shows the requested ad or reports the failure; nothing is preloaded.
 */
public class RequestLoadCallback implements SplashAdRequester.LoadResultListener {

    public final SplashAdLoader loader;

    public RequestLoadCallback(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadError(AdEvent adEvent) {
        // Read once, so the null check and the call see the same listener.
        NagaAdLoader.SplashAdListener listener = loader.listener;
        if (listener != null) {
            listener.onError(adEvent.code, adEvent.message);
        }
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        // A fresh AdRequest is made for each result.
        new SplashAdLoader.AdRequest(loader.listener, loader.context).load(adSessionList.get(0));
    }
}
