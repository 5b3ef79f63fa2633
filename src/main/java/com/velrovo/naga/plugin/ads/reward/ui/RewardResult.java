package com.velrovo.naga.plugin.ads.reward.ui;

/**
 * A delivered reward: its name, amount and whether it stands.
 */
public class RewardResult {

    public String label;
    public String labelCallback;
    public int rewardBalance;
    public boolean rewardActionState;
    public String rewardActionNotice;

    /**
     * The constructor sets only label, balance and state. labelCallback and rewardActionNotice
     * stay null.
     */
    public RewardResult(String label, int rewardBalance, boolean rewardActionState) {
        this.label = label;
        this.rewardBalance = rewardBalance;
        this.rewardActionState = rewardActionState;
    }
}
