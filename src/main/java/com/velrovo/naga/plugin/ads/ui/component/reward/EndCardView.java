/*
 * Extends the reward video view with its layout, close button and end-of-video behavior. When the
 * video ends, onVideoEnd builds an HtmlAdView for the ad's reward HTML once, or loads the end-card
 * url when there is no HTML. It then shows the close button and tells the state listener that the
 * video completed and the reward should load. The HTML page reaches back through two helpers:
 * EndCardViewCallback shows or hides the video layer and VideoSizeCallback animates its height.
 * Rewards the page reports come in through onRewardVerify and onRewardInfo and reach the state
 * listener as RewardResult objects.
 */
package com.velrovo.naga.plugin.ads.ui.component.reward;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.core.cache.WebResourceCacheImpl;
import com.velrovo.naga.plugin.ads.core.creative.web.WebViewHolder;
import com.velrovo.naga.plugin.ads.core.splash.AdViewLoader;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.html.EndCardCallback;
import com.velrovo.naga.plugin.ads.html.HtmlAdView;
import com.velrovo.naga.plugin.ads.html.JsBridge;
import com.velrovo.naga.plugin.ads.html.VideoMsgConsumer;
import com.velrovo.naga.plugin.ads.reward.ui.RewardResult;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoView;

import java.lang.ref.WeakReference;

/**
 * The rewarded video as shown: the video, then its end card (the ad's H5 reward page talking
 * through {@link JsBridge}, in a layer of its own under the end-card page, or else the end-card
 * page), and a close button once the video has ended.
 */
public class EndCardView extends RewardVideoView implements RewardListener {

    /**
     * Gates whether a click in the HTML page goes on to open the landing page; the click is
     * reported to the listener either way.
     */
    public boolean landingEnabled;
    public boolean modalLaunched;
    public ModalHelper modalHelper;
    public boolean showEndCardDirectly;
    public View ctaBar;
    public int videoLayoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    public PlayButtonInfo playButtonInfo;
    /**
     * Hears the rewards the H5 reward page reports.
     */
    public RewardListener rewardListener = this;
    public View closeButton;
    public HtmlAdView htmlView;

    public EndCardView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return resource.layout().idOf("__naga__reward_video");
    }

    @Override
    public String getClosePage() {
        // Once the HTML view exists it counts as the end card even while the container is hidden;
        // before the video ends this gives "video".
        return endCardContainer.getVisibility() == VISIBLE || htmlView != null ? "end_card" : "video";
    }

    @Override
    public void initViews() {
        endCardContainer = (ViewGroup) rootView.findViewById(resource.id().idOf("end_card_container"));
        ctaBar = rootView.findViewById(resource.id().idOf("cta_bar"));
        closeButton = rootView.findViewById(resource.id().idOf("close_button"));
        playButtonInfo = new PlayButtonInfo();
        // adData and its details must be set before initViews runs, or this throws.
        playButtonInfo.packageName = adData.details.appPkgName;
        playButtonInfo.extra = adData.details.apkName;
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose("close_button");
            }
        });
    }

    @Override
    public void layoutVideo(int parentMarginLeft, int parentMarginTop, int parentMarginRight, int parentMarginBottom,
                            int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Both casts assume the parents are FrameLayouts. The container takes the outer margins
        // and the video view inside it the inner ones, and each change is applied by setting the
        // params back.
        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        parentParams.setMargins(parentMarginLeft, parentMarginTop, parentMarginRight, parentMarginBottom);
        videoContainer.setLayoutParams(parentParams);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        videoView.setLayoutParams(params);
    }

    @Override
    public WebView getEndCardWebView() {
        // The loaded end-card web view wins over the HTML view; with neither, this is null.
        return webView != null ? webView : htmlView;
    }

    /**
     * Shows the end card, lets the close button out and hands the completion on for the reward.
     */
    @Override
    public void onVideoEnd() {
        AdDetails details = adData.details;
        // The null check makes a repeated onVideoEnd reuse the page already built instead of
        // loading a second one.
        if (!TextUtils.isEmpty(details.rewardHtml) && htmlView == null) {
            htmlView = new HtmlAdView(context);
            htmlView.addJavascriptInterface(new JsBridge(context, htmlView, null, new EndCardViewCallback(this)),
                    "nagaJsBridge");
            htmlView.setMsgConsumer(new VideoSizeCallback(this));
            htmlView.setWebResourceCache(new WebResourceCacheImpl(details.rewardHtmlResources));
            // A weak reference, so the shared holder alone does not keep the destroyed view from
            // being collected.
            WebViewHolder.webViewRef = new WeakReference<WebView>(htmlView);
            // A click on the page is the ad's click; it opens the landing page once the page allows it.
            htmlView.listener = new AdViewLoader.ClickListener(context, session) {
                @Override
                public void onClick(String url, String area) {
                    if (adStateListener != null) {
                        adStateListener.onClick();
                    }
                    if (landingEnabled) {
                        super.onClick(url, area);
                    }
                }
            };
            htmlView.setContent(details.rewardHtml).load();
            // Added at the container's index, which pushes the container one later in drawing
            // order, so the HTML page sits beneath it.
            addView(htmlView, indexOfChild(endCardContainer), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (htmlView == null && !TextUtils.isEmpty(details.endCardUrl)) {
            loadEndCard();
        }
        closeButton.setVisibility(VISIBLE);
        // Moves the button last among the siblings so it draws above the video, the HTML page and
        // the end card.
        closeButton.bringToFront();
        // Without a state listener neither completion nor the reward request is sent.
        if (adStateListener != null) {
            adStateListener.onVideoComplete(true);
            adStateListener.loadReward(true);
        }
    }

    @Override
    public void release() {
        super.release();
        // The field is not cleared after destroy.
        if (htmlView != null) {
            htmlView.destroy();
        }
    }

    @Override
    public void onRewardVerify(boolean verify) {
        if (adStateListener != null) {
            // The page only sends the verdict; name and amount come from the ad's details.
            adStateListener.onReward(new RewardResult(adData.details.rewardItem, adData.details.rewardAmount, verify));
        }
    }

    @Override
    public void onRewardInfo(RewardInfo info) {
        if (adStateListener != null) {
            // The float amount is cast to int, dropping any fraction: 2.9 becomes 2. Rewards
            // reported this way are always marked granted.
            adStateListener.onReward(new RewardResult(info.name, (int) info.amount, true));
        }
    }

    /**
     * The end card the H5 reward page's {@link JsBridge} works on.
     */
    public static class EndCardViewCallback implements EndCardCallback {

        public EndCardView endCardView;

        public EndCardViewCallback(EndCardView endCardView) {
            this.endCardView = endCardView;
        }

        /**
         * Shows or hides the video layer under the page.
         */
        public void switchVideo(boolean switchVideo) {
            // GONE rather than INVISIBLE, so the hidden video layer also gives up its space.
            endCardView.videoContainer.setVisibility(switchVideo ? VISIBLE : GONE);
        }
    }

    /**
     * Takes the H5 reward page's video messages.
     */
    public static class VideoSizeCallback implements VideoMsgConsumer {

        public EndCardView endCardView;

        public VideoSizeCallback(EndCardView endCardView) {
            this.endCardView = endCardView;
        }

        /**
         * Animates the video's height to endHeight over duration milliseconds.
         */
        @Override
        public void startVideoAnim(int duration, int endHeight) {
            final EndCardView view = endCardView;
            // Starts from the container's current height: from 600 to an endHeight of 300 over 500
            // ms, the height steps down each frame.
            view.animator = ValueAnimator.ofInt(view.videoContainer.getHeight(), endHeight);
            view.animator.setDuration(duration);
            view.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is boxed, so it is cast to Integer before setting the
                    // height.
                    view.setVideoViewHeight((Integer) animation.getAnimatedValue());
                }
            });
            view.animator.start();
        }
    }
}
