package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.base.BaseDownloadActivity;

/**
 * A reward screen inside the host's proxy activity: the back key asks before leaving the ad.
 */
public class RewardBaseActivity extends BaseDownloadActivity implements RewardExitDialog.ExitDialogListener {

    public RewardVideoView rewardView;

    @Override
    public boolean onBackPressed() {
        new RewardExitDialog(activity, this).show();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardView != null) {
            rewardView.release();
        }
    }
}
