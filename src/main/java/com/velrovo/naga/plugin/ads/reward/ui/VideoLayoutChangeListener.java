package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;

/**
 * Lets the reward view update its other views when the video view is laid out anew.
 */
public class VideoLayoutChangeListener implements View.OnLayoutChangeListener {

    public RewardVideoView view;

    public VideoLayoutChangeListener(RewardVideoView view) {
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Called on every layout change of the video view, whether or not the bounds moved.
        view.updateViews();
    }
}
