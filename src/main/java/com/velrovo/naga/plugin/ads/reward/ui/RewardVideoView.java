/*
 * Base view for reward video layouts. Subclasses supply the layout, the close page name, the other
 * widgets and the end card; this class builds and places the video player and handles player,
 * frame and close events. setData is the entry point: it checks the video URL, inflates
 * getLayoutId() into this view, calls addVideoView and then initViews, and sets videoState from
 * the end card settings, turning any failure into an AdException. onClose notifies the listener,
 * finishes the activity and fires the close tracking URLs. release frees the player, the web view
 * and the frame task.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.common.display.AsyncTaskUtil;
import com.velrovo.naga.plugin.ads.display.ObtainVideoFrameTask;
import com.velrovo.naga.plugin.ads.display.ViewUtil;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.data.model.VideoData;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.event.AdException;
import com.velrovo.naga.plugin.ads.internal.track.TrackUrlBuilder;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdStateListener;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.internal.widget.video.AdVideoView;
import com.velrovo.naga.plugin.ads.internal.widget.video.player.VideoPlayerListener;
import com.velrovo.naga.plugin.ads.web.AdWebView;
import com.velrovo.naga.plugin.ads.web.AdInfo;
import com.velrovo.naga.plugin.ads.web.AdWebViewInitializer;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.res.Resource;

import java.util.List;
import java.util.Map;

/**
 * This class represents rewardVideoView
 */
public abstract class RewardVideoView extends AdView
        implements ObtainVideoFrameTask.FrameListener, VideoPlayerListener {

    /**
     * The Resource.
     */
    public Resource resource;

    /**
     * The Root view.
     */
    public View rootView;

    /**
     * The Activity host.
     */
    public RewardBaseActivity activityHost;

    /**
     * The Video container, a layout to contain real video view.
     */
    public FrameLayout videoContainer;

    /**
     * The Last frame, to show holder bitmap.
     */
    public Bitmap lastFrame;

    /**
     * The Video ratio, used by the show and hide animations.
     */
    public float videoRatio = 0.684375f;

    /**
     * The Load task, obtaining a bitmap from video by {@link ObtainVideoFrameTask}.
     */
    public ObtainVideoFrameTask loadTask;

    /**
     * The Video view.
     */
    public AdVideoView videoView;

    /**
     * The Web view, html implement page.
     */
    public AdWebView webView;

    /**
     * The Place holder, show the image bitmap.
     */
    public ImageView placeHolder;

    /**
     * The Animator.
     */
    public ValueAnimator animator;

    /**
     * The Ad state listener, callback the ad state.
     */
    public RewardListener adStateListener;

    /**
     * -1 by default. setData sets 0 only for orientation 2 with an end card to show.
     */
    public int videoState = -1;

    public boolean closed = false;

    public boolean statusFlag;

    /**
     * Layout video.
     *
     * @param parentMarginLeft   parent margin left
     * @param parentMarginTop    parent margin top
     * @param parentMarginRight  parent margin right
     * @param parentMarginBottom parent margin bottom
     * @param marginLeft         margin left
     * @param marginTop          margin top
     * @param marginRight        margin right
     * @param marginBottom       margin bottom
     */
    public abstract void layoutVideo(int parentMarginLeft, int parentMarginTop,
                                     int parentMarginRight, int parentMarginBottom, int marginLeft,
                                     int marginTop, int marginRight, int marginBottom);

    /**
     * Get ad layout id.
     *
     * @return the ad layout id
     */
    public abstract int getLayoutId();

    /**
     * Get the close page reported with the close tracking urls.
     *
     * @return the string
     */
    public abstract String getClosePage();

    /**
     * Init all the ux views.
     */
    public abstract void initViews();

    /**
     * Gets end card web view.
     *
     * @return the end card web view
     */
    public abstract WebView getEndCardWebView();

    public RewardVideoView(Context context) {
        super(context);
        // Resource ids are looked up by name through this object, such as place_holder and
        // video_view_container.
        resource = PluginX.getResource();
    }

    @Override
    public void onStart() {}

    @Override
    public void onProgressShown() {
        if (videoView != null) {
            videoView.getController().setProgressVisibility(true);
        }
        // Showing the progress bar ends in onVideoEnd, the same step onComplete takes.
        onVideoEnd();
    }

    /**
     * The End container, a layer to show final end card.
     */
    public ViewGroup endCardContainer;

    @Override
    public void onVideoSizeChanged(int width) {
        if(videoView != null) {
            // Sizes come from the underlying media player, not from the width argument.
            int videoWidth = videoView.getPlayer().mediaPlayer.getVideoWidth();
            int videoHeight = videoView.getPlayer().mediaPlayer.getVideoHeight();

            // For orientation 1, a video whose width/height ratio is at least the screen's is
            // pinned to the top center. For example, 1280x720 gives 1.78, which pins it on a 1.5
            // screen ratio but leaves gravity unchanged on 2.0.
            if (adData.details.orientation == 1) {
                float ratio = 0f;
                // A zero height leaves ratio 0, which stays below any positive screen ratio, so
                // gravity is untouched.
                if (videoHeight != 0) {
                    ratio = (float) videoWidth / videoHeight;
                }
                if(ratio >= (float) AdHelper.getScreenWidth(context)/AdHelper.getScreenHeight(context)) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    videoView.setLayoutParams(params);
                }
            } else {
                // Other orientations only adjust portrait videos. For example, 720x1280 gives
                // 0.5625, which is at least a 1080x2340 screen's ratio of about 0.46, so the video
                // is centered.
                if (videoWidth < videoHeight) {
                    float ratio = 0f;
                    if (videoHeight != 0) {
                        ratio = (float) videoWidth / videoHeight;
                    }
                    if(ratio >= (float) AdHelper.getScreenWidth(context)/AdHelper.getScreenHeight(context)) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                        params.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(params);
                    }
                }
            }

            // A VideoLayoutChangeListener bound to this view is registered on every call.
            videoView.addOnLayoutChangeListener(new VideoLayoutChangeListener(this));
        }
    }

    @Override
    public void onComplete() {
        onVideoEnd();
    }

    @Override
    public void onVideoCompleted(boolean replay) {
    }

    @Override
    public void onPlayerError(int errorCode, int more) {
        // The player is stopped first, then the failure is reported through onVideoError; each
        // step is skipped when its target is null.
        if (videoView != null) {
            videoView.getPlayer().stop();
        }
        if (this.adStateListener != null) {
            this.adStateListener.onVideoError();
        }
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (frame != null) {
            lastFrame = frame;
            // Orientation 1 ads keep the frame in lastFrame without showing the placeholder.
            if (adData.details.orientation != 1) {
                showPlaceHolder();
            }
        }
    }

    /**
     * Show place holder.
     */
    public void showPlaceHolder() {
        // Needs both the placeholder view and a captured frame, so nothing shows before the first
        // onFrame.
        if (placeHolder != null && lastFrame != null) {
            placeHolder.setVisibility(VISIBLE);
            placeHolder.setImageBitmap(lastFrame);
        }
    }

    /**
     * Restart obtaining a frame of the video for the place holder.
     *
     * @param fromEnd passed on to the frame task
     */
    public void obtainVideoFrame(boolean fromEnd) {
        try {
            // An unfinished earlier task is cancelled before loadTask is replaced, so only the
            // newest task is tracked.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
            placeHolder = (ImageView) rootView.findViewById(resource.id().idOf("place_holder"));
            ObtainVideoFrameTask task = loadTask = new ObtainVideoFrameTask(1, fromEnd, this);
            // The task gets the video URL and its first-frame image URL; the image URL may be empty.
            String[] videoUrls = new String[2];
            VideoData video = adData.details.video;
            videoUrls[0] = video.src;
            videoUrls[1] = video.firstFrame;
            // Any failure here, such as a null video, is swallowed and no frame is loaded.
            AsyncTaskUtil.execute(task, videoUrls);
        } catch (Exception ignore) {
        }
    }

    public void updateViews() {}

    /**
     * On close method, with a close area.
     *
     * @param closeArea close area.
     */
    public void onClose(String closeArea) {
        // onDismiss is sent before the activity finishes. The activity is then nulled, so a second
        // close does not finish it again.
        if (adStateListener != null) {
            adStateListener.onDismiss();
        }

        if (activity != null) {
            activity.finish();
            activity = null;
        }

        // Close tracking runs after the screen is closed and uses the page name from the subclass.
        List<String> urls = adData.details.closeTrack;
        String page = getClosePage();

        if (urls != null && !urls.isEmpty()) {
            TrackUrlBuilder builder = new TrackUrlBuilder(urls).addMacro("AREA", closeArea).addMacro("PAGE", page);
            if (builder.urls != null && !builder.urls.isEmpty()) {
                for (String url : builder.urls) {
                    // Only network URLs are requested; any other entry is skipped.
                    if (URLUtil.isNetworkUrl(url)) {
                        // replace {{KEY}} macros with their values
                        if (builder.macros != null && builder.macros.size() > 0) {
                            for (Map.Entry<String, String> entry : builder.macros.entrySet()) {
                                // Keys are upper-cased, and entries with an empty key or value are
                                // skipped, leaving that placeholder in the URL. For example, with
                                // AREA set to close_btn, ?a={{AREA}} becomes ?a=close_btn.
                                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                                    url = url.replaceAll("\\{\\{" + entry.getKey().toUpperCase() + "\\}\\}",
                                            entry.getValue());
                                }
                            }
                        }
                        AdHelper.requestUrl(url, null);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        if (videoView != null) {
            videoView.release();
        }
        if (webView != null) {
            webView.releaseWebView();
        }

        // With activity cleared, a later onClose no longer finishes anything.
        activity = null;
        activityHost = null;
        try {
            // Sets the released flag and cancels a running frame task; any error here is
            // swallowed.
            released = true;
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Load end card.
     */
    public void loadEndCard() {
        // Returns early when there is no container or a web view already exists, so the end card
        // is built only once.
        if (endCardContainer == null || webView != null) {
            return;
        }

        AdWebViewInitializer webViewInitializer = new AdWebViewInitializer();
        Context c = getContext();
        String loadUrl = adData.details.endCardUrl;
        AdInfo webInfo = AdInfo.create(session, loadUrl);
        AdWebView wv;
        try {
            wv = new AdWebView(c);
            webViewInitializer.init(wv, c,
                    loadUrl, webInfo, activity);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure webView stays null, so a later call can try again.
            return;
        }
        webView = wv;
        wv.loadUrl(adData.details.endCardUrl);

        // Earlier container content is replaced by the web view, which fills it, and the container
        // is made visible.
        endCardContainer.removeAllViews();
        endCardContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        endCardContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Add video view.
     */
    public final void addVideoView() {
        // A subclass whose shouldShowVideo returns false gets no player, and videoView and
        // videoContainer stay null.
        if (!shouldShowVideo()) {
            return;
        }

        // 视频层
        videoView = new AdVideoView(context, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        videoContainer = (FrameLayout) rootView.findViewById(resource.id().idOf("video_view_container"));
        videoContainer.addView(videoView, lp);
        // setPlayerListener returns the player view itself. Its video data, session and extra are
        // set before prepare starts loading.
        AdVideoView player = videoView.setPlayerListener(this);

        player.videoInfo = adData.details.video;
        player.session = session;
        player.extra = adData.details.rewardExtra;
        player.prepare();
    }

    /**
     * Should show video.
     *
     * @return the boolean
     */
    public boolean shouldShowVideo() {
        // Default true. An override returning false also lets setData accept a video whose src is
        // not a network URL.
        return true;
    }

    @Override
    public void setAdStateListener(AdStateListener l) {
        super.setAdStateListener(l);
        // Only a RewardListener replaces adStateListener; other listener types leave it as it was.
        if (l instanceof RewardListener) {
            adStateListener = (RewardListener) l;
        }
    }

    @Override
    public void setData(AdData d) {
        try {
            super.setData(d);
            VideoData video = adData.details.video;
            if (video != null) {
                String videoUrl = video.src;
                // Passes for a network video URL, or for any URL when no video is shown. A null
                // video, or a non-network URL with video shown, ends in REWARD_VIDEO_DATA_ERROR.
                if (URLUtil.isNetworkUrl(videoUrl) || !shouldShowVideo()) {
                    try {
                        session.record("load", String.valueOf(SystemClock.elapsedRealtime()));

                        // With this view as root, the layout is attached here and inflate returns
                        // this view, so rootView is this view. The video view is added before
                        // initViews runs.
                        rootView = LayoutInflater.from(context).inflate(getLayoutId(), this);

                        // 视频层
                        addVideoView();

                        // 其它组件
                        initViews();

                        AdDetails details = adData.details;
                        // Worked values: endCardType 0 with non-empty content gives 0, endCardType
                        // 1 with endCardFlag 0 gives 0, and endCardType 1 with endCardFlag 1 gives
                        // -1.
                        if (details.orientation == 2) {
                            if (details.endCardType == 0 && !TextUtils.isEmpty(details.endCardContent)) {
                                videoState = 0;
                            } else if (details.endCardType == 1 && details.endCardFlag != 1) {
                                videoState = 0;
                            } else {
                                videoState = -1;
                            }
                        } else {
                            videoState = -1;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Layout or view failures become CREATE_REWARD_VIDEO_ERROR, which the
                        // outer catch rethrows unchanged.
                        throw new AdException(AdEvent.CREATE_REWARD_VIDEO_ERROR);
                    }
                }
            }
            throw new AdException(AdEvent.REWARD_VIDEO_DATA_ERROR);
        } catch (Throwable t) {
            // Every Throwable, checked or not, leaves through sneakyThrow unchanged, although
            // setData declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Prepare show animation.
     */
    public void startShowAnimation() {
        // Configures an 880 ms animator from videoRatio up to 1; onDetachedFromWindow cancels it.
        animator = ValueAnimator.ofFloat(videoRatio, 1f);
        animator.setDuration(880);
        animator.setInterpolator(new DecelerateInterpolator(1.2f));
    }

    public void startHideAnimation() {
        // The hide animator runs from 0 to videoRatio over 1250 ms with the same decelerate curve.
        animator = ValueAnimator.ofFloat(0f, videoRatio);
        animator.setDuration(1250);
        animator.setInterpolator(new DecelerateInterpolator(1.2f));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    public void resizeVideo(int top, int height) {
        if (videoView != null) {
            int width = getWidth();
            int finalHeight = videoView.getHeight();
            // A height of -1 keeps the player's current height; the width is always this view's
            // width.
            if(height != -1) {
                finalHeight = height;
            }
            videoView.setVideoSize(width, finalHeight);
            videoView.setSurfaceSize(width, finalHeight);
            FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            videoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            ViewUtil.setTopMargin(videoView, top);
        }
    }

    public void setVideoViewHeight(int videoViewHeight) {
        // Acts only while the container is visible. The container is resized to the same height
        // and pinned to the top.
        if ((videoView != null) && (videoContainer.getVisibility() == View.VISIBLE)) {
            int videoViewWidth = videoView.getWidth();
            videoView.setVideoSize(videoViewWidth, videoViewHeight);
            videoView.setSurfaceSize(videoViewWidth, videoViewHeight);
            FrameLayout.LayoutParams videoContainerLayoutParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
            videoContainerLayoutParams.gravity = Gravity.TOP;
            ViewUtil.setViewHeight(videoContainer, videoViewHeight);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t), so the
        // compiler sees the call site end.
        throw (T) thrown;
    }
}
