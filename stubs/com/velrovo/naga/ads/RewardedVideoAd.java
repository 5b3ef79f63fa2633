// Stand-in for the host SDK (not part of the plug-in): a loaded rewarded video ad as the app sees it.
package com.velrovo.naga.ads;

import android.app.Activity;

public interface RewardedVideoAd {

    void setAdListener(AdListener listener);

    void show(Activity activity);

    interface AdListener {
        void onAdDismiss();

        void onVideoComplete();

        void onAdClicked();

        void onAdExposed();

        void onVideoError();

        void onAdRewarded(RewardInfo info);
    }
}
