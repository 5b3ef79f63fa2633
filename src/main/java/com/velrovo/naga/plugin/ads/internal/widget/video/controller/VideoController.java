/*
 * Shows or hides the progress bar drawn over a video.
 */
package com.velrovo.naga.plugin.ads.internal.widget.video.controller;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The controls drawn over a video: its progress bar.
 */
public class VideoController {

    public ProgressBar progressBar;

    public VideoController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgressVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space at the bottom of the frame.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
