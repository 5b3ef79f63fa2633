package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;

/**
 * The exit dialog's "continue" button: back to the video.
 */
public class ContinueClickListener implements View.OnClickListener {

    public RewardExitDialog dialog;

    public ContinueClickListener(RewardExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only dismisses the dialog; the ad and the screen are left as they are.
        dialog.dismiss();
    }
}
