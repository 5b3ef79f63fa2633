/*
 * Adapts internal RewardListener callbacks to the public RewardedVideoAd.AdListener, forwarding
 * each one only while adListener is set. loadReward picks the reward name and amount. Depending on
 * preloadRequest and the ad's rewardVerifyMode, it then delivers at once, verifies through
 * RewardVerifyTask on the shared IO executor, or does both.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.text.TextUtils;

import com.velrovo.naga.ads.RewardInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

public class RewardVideoAdStateWrapper implements RewardListener {

    public AdSession session;
    /**
     * Assigned after construction; while it is null every callback is dropped.
     */
    public RewardedVideoAd.AdListener adListener;

    @Override
    public void onDismiss() {
        if (adListener != null) {
            adListener.onAdDismiss();
        }
    }

    public RewardVideoAdStateWrapper(AdSession session) {
        this.session = session;
    }

    @Override
    public void onVideoComplete(boolean preloadRequest) {
        // A completed video is forwarded only when preloadRequest is true.
        if (adListener != null && preloadRequest) {
            adListener.onVideoComplete();
        }
    }

    @Override
    public void onClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public void onExposed() {
        if(adListener != null) {
            adListener.onAdExposed();
        }
    }

    @Override
    public void onVideoError() {
        if (adListener != null) {
            adListener.onVideoError();
        }
    }

    @Override
    public void onError(AdEvent adEvent) {
        // Errors reach the app as onAdDismiss, not as a separate error callback.
        if (adListener != null) {
            adListener.onAdDismiss();
        }
    }

    @Override
    public void onReward(RewardResult result) {
        if (adListener != null && result != null) {
            adListener.onAdRewarded(new RewardInfo(result.label,
                    result.labelCallback, result.rewardBalance, result.rewardActionState,
                    result.rewardActionNotice));
        }
    }

    @Override
    public void loadReward(boolean preloadRequest) {

        RewardDelivery delivery = new RewardDelivery(session, new RewardDelivery.Callback() {
        });

        if (delivery.session == null || delivery.session.adData == null ||
                delivery.session.adData.details == null) {
            return;
        }

        long verifyMode = delivery.session.adData.details.rewardVerifyMode;
        AdDetails details = delivery.session.adData.details;

        int  rewardAmount;
        String rewardName;

        // The session's adInfo wins only when it has both a positive amount and a non-empty name.
        // For example, amount 0 with name "coins" falls back to details.rewardAmount and
        // details.rewardItem.
        if (delivery.session.adInfo != null && delivery.session.adInfo.rewardAmount > 0
                && !TextUtils.isEmpty(delivery.session.adInfo.rewardName)) {
            rewardAmount = delivery.session.adInfo.rewardAmount;
            rewardName = delivery.session.adInfo.rewardName;
        } else {
            rewardAmount = details.rewardAmount;
            rewardName = details.rewardItem;
        }

        if (session == null || session.adData == null || session.adData.details == null) {
            return;
        }

        // Captured before any delivery and passed to each verify task started below.
        long nowTime = System.currentTimeMillis();
        delivery.rewardName = rewardName;
        delivery.rewardAmount = rewardAmount;
        // Without preloadRequest, the reward is delivered at once with false and no verify task
        // runs.
        if (!preloadRequest) {
            delivery.deliver(false, rewardName, rewardAmount);
            return;
        }

        // Traced by mode: 0 or less runs only the background verify task. Mode 1 delivers at once
        // with true and also verifies. Mode 2 or more delivers at once and never verifies.
        if (verifyMode < 1) {
            ExecutorHolder.instance.ioExecutor.execute(new RewardVerifyTask(delivery, session, nowTime));
        } else {
            delivery.deliver(true, rewardName, rewardAmount);
            if (verifyMode == 1) {
                ExecutorHolder.instance.ioExecutor.execute(new RewardVerifyTask(delivery, session, nowTime));
            }
        }
    }
}
