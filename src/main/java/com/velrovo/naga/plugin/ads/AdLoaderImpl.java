/*
 * Implements the host-facing ad loader. Each load method builds a format-specific loader around
 * the stored context, wraps the slot in an AdInfo with a format code, and passes the AdInfo and
 * listener to AdHelper.checkNotNull before starting a request. Splash loading picks one of four
 * fetch or request paths from the slot's position. Interstitial, rewarded video, native and native
 * express go straight to SplashAdRequester with the loader itself as callback. Banner ads are
 * refused, and every load method ends with a tracker report, whatever path it took.
 */
package com.velrovo.naga.plugin.ads;

import android.content.Context;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.display.splash.AdFetchTask;
import com.velrovo.naga.plugin.ads.core.splash.FetchLoadCallback;
import com.velrovo.naga.plugin.ads.core.splash.FetchRetryCallback;
import com.velrovo.naga.plugin.ads.core.splash.InterstitialAdLoader;
import com.velrovo.naga.plugin.ads.core.splash.NativeAdLoader;
import com.velrovo.naga.plugin.ads.core.splash.NativeExpressAdLoader;
import com.velrovo.naga.plugin.ads.core.splash.RequestLoadCallback;
import com.velrovo.naga.plugin.ads.core.splash.RetryLoadCallback;
import com.velrovo.naga.plugin.ads.core.splash.RewardedVideoAdLoader;
import com.velrovo.naga.plugin.ads.core.splash.SplashAdLoader;
import com.velrovo.naga.plugin.ads.core.splash.SplashAdRequester;
import com.velrovo.naga.plugin.ads.track.AdTracker;

public class AdLoaderImpl implements NagaAdLoader {

    /**
     * Kept from construction and given to every per-call loader; the requester then receives the
     * loader's context.
     */
    public Context context;

    public void loadSplashAd(NagaAdSlot config, SplashAdListener listener) {

        SplashAdLoader splashAdLoader = new SplashAdLoader(context);
        AdInfo adInfo = AdInfo.create(32, config);

        AdHelper.checkNotNull(adInfo);
        AdHelper.checkNotNull(listener);

        splashAdLoader.listener = listener;
        splashAdLoader.ad = adInfo;

        int position = adInfo.position;
        splashAdLoader.position = position;
        // Positions outside 0 to 3 fall back to 2; for example a slot with position 7 takes path
        // 2, a background AdFetchTask with a FetchRetryCallback.
        if (position < 0 || position > 3) {
            splashAdLoader.position = 2;
        }

        // Cases 0 and 2 run AdFetchTask for the slot id on the shared executor, so this method
        // returns before the fetch is done; cases 1 and 3 call SplashAdRequester.request directly
        // from the calling thread. Within each pair only the callback differs: FetchLoadCallback
        // versus FetchRetryCallback, and RetryLoadCallback versus RequestLoadCallback.
        switch (splashAdLoader.position) {
            case 0:
                ExecutorHolder.instance.executor.execute(new AdFetchTask(adInfo.slotId, new FetchLoadCallback(splashAdLoader)));
                break;
            case 1:
                new SplashAdRequester().request(splashAdLoader.context, adInfo, new RetryLoadCallback(splashAdLoader));
                break;
            case 2:
                ExecutorHolder.instance.executor.execute(new AdFetchTask(adInfo.slotId, new FetchRetryCallback(splashAdLoader)));
                break;
            case 3:
                new SplashAdRequester().request(splashAdLoader.context, adInfo, new RequestLoadCallback(splashAdLoader));
                break;
            default:
                break;
        }

        AdTracker.Holder.tracker.report();
    }

    public void loadBannerAd(NagaAdSlot config, BannerAdListener listener) {
        if (listener != null) {
            // The error reaches the listener synchronously with code 0 and no request is made, yet
            // the tracker report below still runs.
            listener.onError(0, "Not supported!");
        }
        AdTracker.Holder.tracker.report();
    }

    public void loadInterstitialAd(NagaAdSlot config, InterstitialAdListener listener) {
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(context);
        AdInfo adInfo = AdInfo.create(2, config);
        AdHelper.checkNotNull(adInfo);
        AdHelper.checkNotNull(listener);
        interstitialAdLoader.listener = listener;
        SplashAdRequester requester = new SplashAdRequester();
        // The interstitial loader itself serves as the request callback.
        requester.request(interstitialAdLoader.context, adInfo, interstitialAdLoader);
        AdTracker.Holder.tracker.report();
    }

    @Override
    public void loadRewardedVideoAd(NagaAdSlot config, RewardedVideoAdListener listener) {
        RewardedVideoAdLoader rewardedVideoAdLoader = new RewardedVideoAdLoader(context);
        AdInfo adInfo = AdInfo.create(16, config);
        AdHelper.checkNotNull(adInfo);
        AdHelper.checkNotNull(listener);
        rewardedVideoAdLoader.ad = adInfo;
        rewardedVideoAdLoader.listener = listener;
        SplashAdRequester requester = new SplashAdRequester();
        requester.request(rewardedVideoAdLoader.context, adInfo, rewardedVideoAdLoader);
        AdTracker.Holder.tracker.report();
    }

    public void loadNativeAd(NagaAdSlot config, NativeAdListener listener) {
        NativeAdLoader nativeAdLoader = new NativeAdLoader(context);
        AdInfo adInfo = AdInfo.create(4, config);
        AdHelper.checkNotNull(adInfo);
        AdHelper.checkNotNull(listener);
        nativeAdLoader.listener = listener;
        SplashAdRequester requester = new SplashAdRequester();
        requester.request(nativeAdLoader.context, adInfo, nativeAdLoader);
        AdTracker.Holder.tracker.report();
    }

    public void loadNativeExpressAd(NagaAdSlot config, NativeExpressAdListener listener) {
        NativeExpressAdLoader nativeExpressAdLoader = new NativeExpressAdLoader(context);
        // Uses the same format code 4 as loadNativeAd; only the loader type, and so the listener
        // it reports to, differs.
        AdInfo adInfo = AdInfo.create(4, config);
        AdHelper.checkNotNull(adInfo);
        AdHelper.checkNotNull(listener);
        nativeExpressAdLoader.listener = listener;
        SplashAdRequester requester = new SplashAdRequester();
        requester.request(nativeExpressAdLoader.context, adInfo, nativeExpressAdLoader);
        AdTracker.Holder.tracker.report();
    }

    public AdLoaderImpl(Context context) {
        this.context = context;
    }
}
