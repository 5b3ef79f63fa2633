package com.velrovo.naga.plugin.ads.ui.component.reward;

/**
 * Hears the rewards an end-card page reports.
 */
public interface RewardListener {

    void onRewardVerify(boolean verify);

    /**
     * EndCardView reports each info as a granted reward, with the amount truncated to an int.
     */
    void onRewardInfo(RewardInfo info);
}
