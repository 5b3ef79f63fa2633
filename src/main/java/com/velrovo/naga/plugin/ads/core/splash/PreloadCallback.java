/*
 * Consumes the result of a background preload: the first session with ad data goes to an
 * AdLoadTask on the background executor, and errors are ignored.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.common.executor.TaskExecutor;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.display.splash.AdLoadTask;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

public class PreloadCallback implements SplashAdRequester.LoadResultListener {

    public final SplashAdLoader loader;

    public PreloadCallback(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        AdSession session = adSessionList.get(0);
        // A null first session, or one without adData, is dropped silently; an empty list throws
        // at get(0).
        if (session == null
                || session.adData == null) {
            return;
        }
        AdInfo ad = loader.ad;
        String placementId = ad.slotId;
        // Nothing is shown here and no further preload is started, so the preload chain ends with
        // this callback.
        AdCallbackHolder callback = new AdCallbackHolder(ad);
        TaskExecutor taskExecutor = ExecutorHolder.instance;
        taskExecutor.backgroundExecutor.execute(new AdLoadTask(placementId, session, callback));
    }

    @Override
    public void onLoadError(AdEvent adEvent) {

    }
}
