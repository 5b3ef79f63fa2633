/*
 * Gives the app a RewardedVideoAd for the first loaded session. The session's state listener
 * becomes a RewardVideoAdStateWrapper that forwards to whatever AdListener the app sets, and show
 * hands the session to RewardVideoActivity before starting that activity through a modal intent
 * from PluginX. Request errors reach the app listener as a code and a message.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import android.app.Activity;
import android.content.Context;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoActivity;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoAdStateWrapper;
import com.velrovo.naga.plugini.PluginX;

import java.util.List;

/**
 * Loads a rewarded video ad. The app gets a RewardedVideoAd whose listener hears the session's
 * state through RewardVideoAdStateWrapper, and whose show starts RewardVideoActivity in the host's
 * proxy activity.
 */
public class RewardedVideoAdLoader extends BaseSplashAd implements SplashAdRequester.LoadResultListener {

    public AdInfo ad;
    /**
     * Called without a null check, so it must be set before results arrive.
     */
    public NagaAdLoader.RewardedVideoAdListener listener;

    public RewardedVideoAdLoader(Context context) {
        super(context);
    }

    @Override
    public void onAdListLoaded(List<AdSession> adSessionList) {
        final AdSession session = adSessionList.get(0);
        final RewardVideoAdStateWrapper wrapper = new RewardVideoAdStateWrapper(session);
        // The wrapper is attached before the app gets the ad, so a listener the app sets later is
        // reached through this same wrapper.
        session.listener = wrapper;
        listener.onRewardedVideoAdLoaded(new RewardedVideoAd() {
            @Override
            public void setAdListener(AdListener adListener) {
                wrapper.adListener = adListener;
            }

            @Override
            public void show(Activity activity) {
                // Only a class name goes into the intent, so the session is left in this static
                // field for the activity; a later show overwrites it.
                RewardVideoActivity.pendingAd = session;
                activity.startActivity(PluginX.getModalActivityIntent(activity,
                        RewardVideoActivity.class.getName(), "1.10.2"));
            }
        });
    }

    @Override
    public void onLoadError(AdEvent adEvent) {
        listener.onError(adEvent.code, adEvent.message);
    }
}
