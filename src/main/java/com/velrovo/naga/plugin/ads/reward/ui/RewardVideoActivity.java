/*
 * Hosts the reward ad screen. onCreate takes the ad handed over through the static pendingAd,
 * checks it, fixes the screen orientation, records a creation time and asks AdViewLoader to build
 * the view. The loader answers through onViewReady, which installs a RewardVideoView and reports
 * exposure, or through onError, which reports the event and closes the activity.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.event.AdEventBus;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.core.splash.AdViewLoader;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.internal.widget.base.Displayable;

/**
 * This activity showing reward ad
 */
public class RewardVideoActivity extends RewardBaseActivity implements AdViewLoader.Callback {

    public AdSession ad;
    public RewardListener adStateListener;
    public static AdSession pendingAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pendingAd;
        // pendingAd is cleared right after it is read, so each handed-over ad is used by one
        // onCreate. A later launch without a new pendingAd fails the check below.
        pendingAd = null;
        // Invalid data posts START_REWARD_ERROR and finishes. The event may carry a null ad.
        if (ad == null || ad.adData == null || ad.adData.details == null || !(ad.listener instanceof RewardListener)) {
            AdEventBus.getInstance().post(100, AdEvent.START_REWARD_ERROR, ad);
            activity.finish();
            return;
        }

        AdHelper.setupWindow(activity.getWindow());

        int orientation;
        // Orientation 1 selects landscape; any other value falls to portrait.
        if (ad.adData.details.orientation == 1) { // 横版视频
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else { // 竖版视频
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // If setting the orientation fails, the error is swallowed and the screen keeps its
        // current orientation.
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
        }
        ad.record("activity_create",  String.valueOf(SystemClock.elapsedRealtime()));
        adStateListener = (RewardListener) ad.listener;
        // This activity is the loader's callback, so loading ends in onViewReady or onError.
        AdViewLoader viewLoader = new AdViewLoader(this);
        viewLoader.load(activity, ad);
    }

    @Override
    public void onViewReady(Displayable d) {
        View view = ((AdView) d).getView();
        if (view instanceof RewardVideoView) {
            // The view gets the activity and this host; RewardVideoView's onClose uses the
            // activity to finish it.
            super.rewardView = (RewardVideoView) view;
            ((RewardVideoView) view).activity = activity;
            ((RewardVideoView) view).activityHost = this;
            activity.setContentView(view);
            // Exposure is reported only for a RewardVideoView; any other view is not shown at all.
            adStateListener.onExposed();
        }
    }

    @Override
    public void onError(AdEvent event) {
        if (adStateListener != null) {
            adStateListener.onError(event);
        }
        activity.finish();
    }
}
