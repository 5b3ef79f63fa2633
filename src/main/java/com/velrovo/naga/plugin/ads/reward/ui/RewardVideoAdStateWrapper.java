package com.velrovo.naga.plugin.ads.reward.ui;

import android.text.TextUtils;

import com.velrovo.naga.ads.RewardInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * Forwards RewardListener callbacks to the public RewardedVideoAd.AdListener. Every callback is
 * dropped while adListener is null.
 */
public class RewardVideoAdStateWrapper implements RewardListener {

    public AdSession adData;
    public RewardedVideoAd.AdListener adListener;

    @Override
    public void onDismiss() {
        if (adListener != null) {
            adListener.onAdDismiss();
        }
    }

    public RewardVideoAdStateWrapper(AdSession adData) {
        this.adData = adData;
    }

    @Override
    public void onVideoComplete(boolean preloadRequest) {
        // Completion reaches the public listener only when preloadRequest is true.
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
        // Errors reach the public listener as a dismissal; there is no separate error callback.
        if (adListener != null) {
            adListener.onAdDismiss();
        }
    }

    @Override
    public void onReward(RewardResult rewardInfo) {
        // A null reward result produces no callback.
        if (adListener != null && rewardInfo != null) {
            adListener.onAdRewarded(new RewardInfo(rewardInfo.label,
                    rewardInfo.labelCallback, rewardInfo.rewardBalance, rewardInfo.rewardActionState,
                    rewardInfo.rewardActionNotice));
        }
    }

    @Override
    public void loadReward(boolean preloadRequest) {

        RewardDelivery deliver = new RewardDelivery(adData, new RewardDelivery.Callback() {
        });

        if (deliver.session == null || deliver.session.adData == null ||
                deliver.session.adData.details == null) {
            return;
        }

        // rewardVerifyMode picks the delivery path. Below 1, the reward is only verified on the io
        // executor. At exactly 1, it is delivered at once and also verified. Above 1, it is
        // delivered at once with no verification.
        long startTime  = deliver.session.adData.details.rewardVerifyMode;
        AdDetails adInfo = deliver.session.adData.details;

        int  rewardAmount;
        String  rewardType;

        // The session's reward overrides the details only when it has both a positive amount and a
        // non-empty name. Otherwise both values come from the details, so name and amount never
        // mix sources.
        if (deliver.session.adInfo != null && deliver.session.adInfo.rewardAmount > 0
                && !TextUtils.isEmpty(deliver.session.adInfo.rewardName)) {
            rewardAmount = deliver.session.adInfo.rewardAmount;
            rewardType = deliver.session.adInfo.rewardName;
        } else {
            rewardAmount = adInfo.rewardAmount;
            rewardType = adInfo.rewardItem;
        }

        AdSession adData = deliver.session;

        if (adData == null || adData.adData == null || adData.adData.details == null) {
            return;
        }

        // The time is taken here, before the task is queued, so the task gets the request time,
        // not the time it runs.
        long nowTime = System.currentTimeMillis();
        deliver.rewardName = rewardType;
        deliver.rewardAmount = rewardAmount;
        // A non-preload request delivers with false at once and skips verification whatever the
        // mode.
        if (!preloadRequest) {
            deliver.deliver(false, rewardType, rewardAmount);
            return;
        }

        if (startTime < 1) {
            ExecutorHolder.instance.ioExecutor.execute(new RewardVerifyTask(deliver, adData, nowTime));
        } else {
            deliver.deliver(true, rewardType, rewardAmount);
            if (startTime == 1) {
                ExecutorHolder.instance.ioExecutor.execute(new RewardVerifyTask(deliver, adData, nowTime));
            }
        }
    }
}
