package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;

/**
 * The exit dialog's "close ad" button: closes the ad, or the screen when no ad view came up.
 */
public class ExitClickListener implements View.OnClickListener {

    public RewardExitDialog dialog;

    public ExitClickListener(RewardExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // This cast holds only while the dialog's listener is a RewardBaseActivity, as
        // onBackPressed passes itself.
        RewardBaseActivity host = (RewardBaseActivity) dialog.listener;
        if (host.rewardView != null) {
            host.rewardView.onClose("exit_dialog");
        } else {
            host.activity.finish();
        }
    }
}
