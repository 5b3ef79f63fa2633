package com.velrovo.naga.plugin.ads.sdk.ad.reward;

import android.app.Activity;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.ads.RewardInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.splash.RewardedVideoAdLoader;
import com.velrovo.naga.plugin.ads.core.splash.SplashAdRequester;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.List;

/**
 * A rewarded video ad that a web page asks the plug-in for. It is requested, then shown on the
 * page's activity; its listeners tell the page how the request and the reward went.
 */
public class RewardAd {

    /**
     * Ad callbacks; all optional.
     */
    public interface AdListener {
    }

    public interface RequestListener {
        /**
         * A null dspIds means the request failed with errorMsg.
         */
        void reportRequestResult(String dspIds, int adId, String errorMsg);
    }

    public interface RewardListener {
        void reportRewardResult(boolean succeeded, String errorMsg);
    }

    /** Numbers the requests, so a page can tell its ads apart. */
    public static int lastId;

    public final int id = ++lastId;
    public final String slotId;
    public AdListener adListener;
    public RequestListener requestListener;
    public RewardListener rewardListener;

    /**
     * requestListener and rewardListener must not be null, because load calls both without checks.
     */
    public RewardAd(String slotId, AdListener adListener, RequestListener requestListener,
                    RewardListener rewardListener) {
        this.slotId = slotId;
        this.adListener = adListener;
        this.requestListener = requestListener;
        this.rewardListener = rewardListener;
    }

    public void load(final Activity activity) {
        final RewardedVideoAdLoader loader = new RewardedVideoAdLoader(activity);
        loader.ad = AdInfo.create(16, new NagaAdSlot(slotId));
        loader.listener = new NagaAdLoader.RewardedVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure reaches the page as a failed reward. requestListener is not told
                // here.
                rewardListener.reportRewardResult(false, message);
            }

            @Override
            public void onRewardedVideoAdLoaded(RewardedVideoAd ad) {
                ad.setAdListener(new RewardForwarder());
                ad.show(activity);
            }
        };
        new SplashAdRequester().request(activity, loader.ad, new SplashAdRequester.LoadResultListener() {
            @Override
            public void onLoadError(AdEvent adEvent) {
                // A null dspIds marks the failure, as RequestListener expects.
                requestListener.reportRequestResult(null, id, adEvent.message);
            }

            @Override
            public void onAdListLoaded(List<AdSession> adSessionList) {
                // Only the first session is reported. The list must not be empty, and its ad data
                // must have details.
                AdData data = adSessionList.get(0).adData;
                requestListener.reportRequestResult(data.details.source, id, null);
                // The request result is sent before the loader gets the sessions that lead to the
                // show.
                loader.onAdListLoaded(adSessionList);
            }
        });
    }

    /**
     * The reward is reported once: rewarded, or failed when the video fails or the ad is closed
     * without a reward.
     */
    public class RewardForwarder implements RewardedVideoAd.AdListener {
        /**
         * Set on the first report and never reset. Later callbacks are ignored, so a dismiss after
         * a reward cannot turn it into a failure.
         */
        public boolean reported;

        public void report(boolean succeeded, String errorMsg) {
            if (!reported) {
                reported = true;
                rewardListener.reportRewardResult(succeeded, errorMsg);
            }
        }

        @Override
        public void onAdRewarded(RewardInfo info) {
            report(true, null);
        }

        @Override
        public void onVideoError() {
            report(false, "video error");
        }

        @Override
        public void onAdDismiss() {
            report(false, "dismissed without reward");
        }

        /**
         * Completion alone is no reward. Only onAdRewarded reports success.
         */
        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdExposed() {
        }
    }
}
