// Stand-in for the host SDK (not part of the plug-in): the reward handed to the app's AdListener.
package com.velrovo.naga.ads;

public class RewardInfo {

    public final String label;
    public final String labelCallback;
    public final int rewardBalance;
    public final boolean rewardActionState;
    public final String rewardActionNotice;

    public RewardInfo(String label, String labelCallback, int rewardBalance, boolean rewardActionState,
            String rewardActionNotice) {
        this.label = label;
        this.labelCallback = labelCallback;
        this.rewardBalance = rewardBalance;
        this.rewardActionState = rewardActionState;
        this.rewardActionNotice = rewardActionNotice;
    }
}
