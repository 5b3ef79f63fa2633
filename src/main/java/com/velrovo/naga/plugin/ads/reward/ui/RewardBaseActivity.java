package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.base.BaseDownloadActivity;
import com.velrovo.naga.plugin.ads.ui.component.reward.ModalActivity;

/**
 * A reward screen inside the host's proxy activity: the back key asks before leaving the ad.
 */
public class RewardBaseActivity extends BaseDownloadActivity implements RewardExitDialog.ExitDialogListener {

    public RewardVideoView rewardView;

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key, so the screen stays until a dialog button closes
        // it.
        new RewardExitDialog(activity, this).show();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view handed over to ModalActivity (set_root_view_color) lives on there and is released there.
        if (rewardView != null && rewardView != ModalActivity.contentView) {
            rewardView.release();
        }
    }
}
