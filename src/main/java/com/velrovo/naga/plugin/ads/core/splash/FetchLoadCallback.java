/*
 * Handles a splash ad request's result: success shows the first returned session and starts a
 * preload of the next ad, while failure falls back to a background fetch for the same slot.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.common.executor.TaskExecutor;
import com.velrovo.naga.plugin.ads.core.display.splash.AdFetchTask;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

public class FetchLoadCallback implements SplashAdRequester.LoadResultListener {

    public final SplashAdLoader loader;

    public FetchLoadCallback(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadError(AdEvent adEvent) {
        String placementId = loader.ad.slotId;
        FetchCallback callback = new FetchCallback(loader);
        TaskExecutor taskExecutor = ExecutorHolder.instance;
        // The failure event itself is not reported here; the FetchCallback receives the loader
        // instead.
        taskExecutor.backgroundExecutor.execute(new AdFetchTask(placementId, callback));
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        // Only the first session is shown, and an empty list throws at get(0).
        new SplashAdLoader.AdRequest(loader.listener, loader.context).load(adSessionList.get(0));
        SplashAdLoader.preloadNextAd(loader);
    }
}
