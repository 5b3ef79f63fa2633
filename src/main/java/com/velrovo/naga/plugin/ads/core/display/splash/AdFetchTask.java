package com.velrovo.naga.plugin.ads.core.display.splash;

import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.core.splash.AdCallbackHolder;
import com.velrovo.naga.plugin.ads.core.splash.SplashAdRequester;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.Collections;

/**
 * Fetches a splash ad for the slot: the ad preloaded for it when there is one, else the slot's ads
 * from the service. Runs on an executor; the callback hears on the main thread.
 */
public class AdFetchTask implements Runnable {

    public final String slotId;
    public final SplashAdRequester.LoadResultListener callback;

    public AdFetchTask(String slotId, SplashAdRequester.LoadResultListener callback) {
        this.slotId = slotId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // take removes the preloaded ad, so each preloaded ad serves only one fetch.
        final AdSession session = AdCallbackHolder.take(slotId);
        if (session == null) {
            // With no preloaded ad, the request runs on this executor thread, and load posts its
            // own result to the main thread.
            SplashAdRequester.load(AdInfo.create(32, new NagaAdSlot(slotId)), callback);
            return;
        }
        // Posted so that a preloaded ad reaches the callback on the main thread, as a requested
        // list does.
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdListLoaded(Collections.singletonList(session));
            }
        });
    }
}
