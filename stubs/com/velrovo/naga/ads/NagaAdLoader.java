// Stand-in for the host SDK (not part of the plug-in): the ad loader the plug-in's factory hands to the app.
package com.velrovo.naga.ads;

import android.view.View;

import com.velrovo.naga.plugin.ads.core.display.splash.AdDetail;

public interface NagaAdLoader {

    void loadSplashAd(NagaAdSlot slot, SplashAdListener listener);

    void loadBannerAd(NagaAdSlot slot, BannerAdListener listener);

    void loadInterstitialAd(NagaAdSlot slot, InterstitialAdListener listener);

    void loadRewardedVideoAd(NagaAdSlot slot, RewardedVideoAdListener listener);

    void loadNativeAd(NagaAdSlot slot, NativeAdListener listener);

    void loadNativeExpressAd(NagaAdSlot slot, NativeExpressAdListener listener);

    interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoaded(AdDetail ad);
    }

    interface BannerAdListener {
        void onError(int code, String message);
    }

    interface InterstitialAdListener {
        void onError(int code, String message);

        void onInterstitialAdLoaded(View view);
    }

    interface RewardedVideoAdListener {
        void onError(int code, String message);

        void onRewardedVideoAdLoaded(RewardedVideoAd ad);
    }

    interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoaded(View view);
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoaded(View view);
    }
}
