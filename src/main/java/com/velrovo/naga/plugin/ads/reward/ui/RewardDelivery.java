package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * Hands a session's reward to its listener.
 */
public class RewardDelivery {

    public AdSession session;
    public Callback callback;
    /**
     * RewardVerifyTask reads the name and amount from these fields, both when it sends the request
     * and when it delivers.
     */
    public String rewardName;
    public int rewardAmount;

    public RewardDelivery(AdSession session, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    /**
     * The reward reaches the session's RewardListener; granted tells whether it stands.
     */
    public void deliver(boolean granted, String rewardName, int rewardAmount) {
        // A listener that is not a RewardListener gets nothing, and deliver reports no error.
        if (session.listener instanceof RewardListener) {
            ((RewardListener) session.listener).onReward(new RewardResult(rewardName, rewardAmount, granted));
        }
    }

    /**
     * Marks who asked for the delivery.
     */
    public interface Callback {
    }
}
