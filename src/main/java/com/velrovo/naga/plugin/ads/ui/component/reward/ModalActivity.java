package com.velrovo.naga.plugin.ads.ui.component.reward;

import android.os.Bundle;
import android.view.View;

import com.velrovo.naga.plugin.ads.base.BaseDownloadActivity;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;

/**
 * Shows the end card that a page handed over (set_root_view_color) in an activity of its own.
 */
public class ModalActivity extends BaseDownloadActivity {

    /**
     * One static hand-off slot: it is read in onCreate and cleared in onDestroy, so only one
     * handed-over view is held at a time.
     */
    public static View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            if (contentView instanceof AdView) {
                // the hand-off cleared the view's activity; its close now finishes this one
                ((AdView) contentView).activity = activity;
            }
            // With no handed-over view, the activity sets no content.
            activity.setContentView(contentView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // instanceof is false for null, so an empty slot skips release.
        if (contentView instanceof AdView) {
            ((AdView) contentView).release();
        }
        contentView = null;
    }
}
