package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.internal.widget.base.AdStateListener;
import com.velrovo.naga.plugin.ads.model.AdEvent;

/**
 * Hears a rewarded video ad from show to reward.
 */
public interface RewardListener extends AdStateListener {

    void onDismiss();

    void onVideoComplete(boolean preloadRequest);

    void onClick();

    void onExposed();

    void onVideoError();

    @Override
    void onError(AdEvent adEvent);

    /**
     * EndCardView calls this for verify results and for page-reported rewards, so one ad can
     * produce several calls.
     */
    void onReward(RewardResult result);

    /**
     * Starts the delivery and verification of the reward.
     */
    void loadReward(boolean preloadRequest);
}
