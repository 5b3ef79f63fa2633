/*
 * Answers postMessage calls from the ad page's JavaScript, choosing an action by the target string
 * and applying it to the end card view reached through the EndCardCallback, which the handlers
 * cast to EndCardViewCallback. Most handlers post a Runnable to TaskScheduler and return null
 * right away, parsing the JSON message either before posting or inside the task. The get_volume,
 * query_play_stask_status and query_download_status targets instead answer at once with a string.
 * Unlisted targets go to BaseJsBridge, and download_apk starts a download whose status comes back
 * to this bridge through a DownloadStatusForwarder.
 */
package com.velrovo.naga.plugin.ads.html;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.display.JsonUtils;
import com.velrovo.naga.plugin.ads.display.ViewUtil;
import com.velrovo.naga.plugin.ads.download.AbstractDownloader;
import com.velrovo.naga.plugin.ads.download.AdTracker;
import com.velrovo.naga.plugin.ads.download.AdUtils;
import com.velrovo.naga.plugin.ads.download.DownloadCallback;
import com.velrovo.naga.plugin.ads.download.DownloadRequest;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.model.DownloadInfo;
import com.velrovo.naga.plugin.ads.session.DownloadScene;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView.EndCardViewCallback;
import com.velrovo.naga.plugin.ads.ui.component.reward.ModalActivity;
import com.velrovo.naga.plugin.ads.ui.component.reward.ModalHelper;
import com.velrovo.naga.plugin.ads.ui.component.reward.PlayButtonInfo;
import com.velrovo.naga.plugin.ads.ui.component.reward.RewardInfo;
import com.velrovo.naga.plugin.ads.ui.component.reward.RewardListener;
import com.velrovo.naga.plugin.ads.ui.component.reward.listener.JsListener;
import com.velrovo.naga.plugin.ads.internal.widget.video.AdVideoView;
import com.velrovo.naga.plugin.ads.internal.widget.video.player.VideoPlayer;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.inapp.AppPlayable;
import com.velrovo.naga.plugini.inapp.InAppTaskInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge extends BaseJsBridge {

    /**
     * Needed by every end card target; when it is null those targets do nothing and return null,
     * except get_volume, which returns "false".
     */
    public EndCardCallback callback;

    /**
     * The end card callback is kept here, while the context, view and listener go to BaseJsBridge.
     */
    public JsBridge(Context context, HtmlAdView adView, JsListener jsListener, EndCardCallback endCardCallback) {
        super(context, adView, jsListener);
        callback = endCardCallback;
    }

    @Override
    @JavascriptInterface
    public String postMessage(final String message, final String target) {
        // Holds the query_play_stask_status answer; every other path returns directly or falls
        // through to the final null.
        String content = null;
        // A null target has no handler, so it is answered with null before the switch.
        if (target == null)
            return null;

        switch (target){
            case "show_first_frame_bg":
                // A null or blank message keeps the default of showing the frame, while
                // {"show":false} hides the placeholder instead; any exception in the task, bad
                // JSON included, is swallowed.
                if(callback != null)
                    TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean show = true;
                            if(message != null && !message.equals("")){
                                show = new JSONObject(message).optBoolean("show", true);
                            }
                            EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                            if(show)
                                playerCallback.endCardView.obtainVideoFrame(false);
                            else
                                playerCallback.endCardView.placeHolder.setVisibility(View.GONE);
                        } catch (Exception e) {
                            //  丢弃错误信息, 不作处理
                        }
                    }
                });
                break;
            case "end_card_shown":
                // Clears the end card container's children and hides it; a null container is
                // skipped.
                if (callback != null)
                    TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                        if (playerCallback.endCardView.endCardContainer != null) {
                            playerCallback.endCardView.endCardContainer.removeAllViews();
                            playerCallback.endCardView.endCardContainer.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case "enable_end_card_landing":
                // The JSON is parsed on the calling thread, so bad JSON skips posting; a missing
                // enable key reads as false and turns landing off.
                if (callback != null) {
                    try {
                        final boolean enabled = new JSONObject(message).optBoolean("enable");
                        TaskScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((EndCardViewCallback)callback).endCardView.landingEnabled = enabled;
                            }
                        });
                    } catch (JSONException e) {
                        //  丢弃错误信息, 不作处理
                    }
                }
                break;
            case "reward_verify":
                // A missing verify key reads as false, and the result reaches rewardListener only
                // if one is set.
                if (callback != null)
                    TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean verify = new JSONObject(message).optBoolean("verify");
                            EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                            RewardListener rewardListener = playerCallback.endCardView.rewardListener;
                            if (rewardListener != null) {
                                rewardListener.onRewardVerify(verify);
                            }
                        } catch (JSONException e) {
                            //  丢弃错误信息, 不作处理
                        }
                    }
                });
                break;
            case "reward_verify_multi":
                // The decoded reward_info JSON supplies scene, name, amount and base params, while
                // is_final and extra reward_params come from the message itself.
                if (callback != null) {
                    RewardInfo.RewardInfoBuilder builder = null;
                    if (message != null) {
                        try {
                            JSONObject msgJsonObject = new JSONObject(message);
                            String rid = msgJsonObject.optString("reward_info");
                            // RewardInfo.decode may give null, in which case no reward is built.
                            String rewardJsonStr = RewardInfo.decode(rid);
                            if(rewardJsonStr != null) {
                                JSONObject json = new JSONObject(rewardJsonStr);
                                builder = new RewardInfo.RewardInfoBuilder();
                                builder.scene = json.optString("reward_scene");
                                builder.name = json.optString("reward_name");
                                // A missing reward_amount gives NaN from optDouble, which stays
                                // NaN after the cast to float.
                                builder.amount = (float) json.optDouble("reward_amount");
                                Map<String, Object> params = JsonUtils.toMap(json.optJSONObject("reward_params"));
                                Map<String, Object> extra = JsonUtils.toMap(msgJsonObject.optJSONObject("reward_params"));
                                builder.isFinal = msgJsonObject.optBoolean("is_final", false);
                                // Message params are added after the decoded ones, so on a
                                // duplicate key the message wins: decoded {"a":1,"b":2} with
                                // message {"b":3} gives {"a":1,"b":3}.
                                HashMap<String, Object> result = new HashMap<>();
                                if (params != null)
                                    result.putAll(params);
                                if (extra != null)
                                    result.putAll(extra);
                                // An empty merged map leaves builder.params unset instead of
                                // holding an empty map.
                                if (result.size() > 0)
                                    builder.params = result;
                            }
                        } catch (JSONException e) {
                            // Any JSON error drops the whole reward, even when some fields were
                            // already filled.
                            builder = null;
                        }
                    }

                    if(builder != null) {
                        // Copied to a final local so the anonymous Runnable can capture it.
                        final RewardInfo.RewardInfoBuilder finalBuilder = builder;
                        TaskScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                RewardInfo info = new RewardInfo(finalBuilder.scene, finalBuilder.name, finalBuilder.amount,
                                        finalBuilder.isFinal, finalBuilder.params);
                                EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                                RewardListener rewardListener = playerCallback.endCardView.rewardListener;
                                if (rewardListener != null)
                                    rewardListener.onRewardInfo(info);
                            }
                        });
                    }
                }

                break;
            case "set_root_view_color":
                // A missing color defaults to transparent; every colour is applied as the
                // background, and only the first transparent one moves the view into a modal
                // activity.
                if(callback != null) {
                    try {
                        final int color = new JSONObject(message).optInt("color", Color.TRANSPARENT);
                        TaskScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                                playerCallback.endCardView.setBackgroundColor(color);
                                // modalLaunched is set before the parent check, so the handoff is
                                // tried at most once per view, even when the parent turns out not
                                // to be a ViewGroup.
                                if(color == Color.TRANSPARENT &&  !playerCallback.endCardView.modalLaunched){
                                    playerCallback.endCardView.modalLaunched = true;
                                    ViewParent vp = playerCallback.endCardView.getParent();
                                    if (vp instanceof ViewGroup) {
                                        // The activity is read into a local before its field is
                                        // cleared, because it is still needed to start the modal
                                        // and to finish itself.
                                        Activity activity = playerCallback.endCardView.activity;
                                        ModalHelper helper = playerCallback.endCardView.modalHelper;
                                        // Clearing the helper's host and the view's activity and
                                        // helper fields drops the links to the activity that is
                                        // about to be finished.
                                        if (helper != null ) { helper.host = null; }
                                        playerCallback.endCardView.activity = null;
                                        playerCallback.endCardView.modalHelper = null;
                                        ViewGroup vpp = (ViewGroup) vp;
                                        //  hand the view over to the modal activity
                                        vpp.removeView(playerCallback.endCardView);
                                        // The view was removed from its old parent just above
                                        // because a view can have only one parent; the static
                                        // field then hands it to ModalActivity.
                                        ModalActivity.contentView = playerCallback.endCardView;
                                        //  Start modal activity
                                        Intent intent = PluginX.getModalActivityIntent(activity, ModalActivity.class.getName(), "1.10.2");
                                        // A failure to start the modal is printed, but the
                                        // original activity is finished either way.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        activity.finish();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        //  丢弃错误信息, 不作处理
                    }
                }
                break;
            case "switch_video":
                if (callback != null)
                    TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing switch key reads as false and is passed on as is.
                            boolean switchVideo = new JSONObject(message).optBoolean("switch");
                            ((EndCardViewCallback)callback).switchVideo(switchVideo);
                        } catch (JSONException e) {
                            //  丢弃错误信息, 不作处理
                        }
                    }
                });
                break;
            case "close_to_end_card":
                if (callback != null)
                    TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The animator is cancelled first so it stops before the layout below is
                        // reset.
                        EndCardView endCardView = ((EndCardViewCallback)callback).endCardView;
                        ValueAnimator animator = endCardView.animator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        endCardView.endCardContainer.removeAllViews();
                        endCardView.endCardContainer.setVisibility(View.GONE);
                        // The end card is loaded only when shown directly or when endCardType is
                        // 1; then the video container gets top margin 0 at videoLayoutHeight and
                        // the CTA bar a height of 48 dp.
                        if (endCardView.showEndCardDirectly || endCardView.adData.details.endCardType == 1) {
                            endCardView.loadEndCard();
                            endCardView.rootView.setVerticalScrollBarEnabled(false);
                            ViewUtil.setTopMargin(endCardView.videoContainer, 0);
                            ViewUtil.setViewHeight(endCardView.videoContainer, endCardView.videoLayoutHeight);
                            ViewUtil.setViewHeight(endCardView.ctaBar, AdHelper.dpToPx(48.0F, endCardView.context));
                        }
                        // videoState becomes 2 on both branches.
                        endCardView.videoState = 2;
                    }
                });
                break;
            case "set_volume":
                if(callback != null)
                    TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing volume key reads as false and is passed straight to the
                            // inner player.
                            boolean volume = new JSONObject(message).optBoolean("volume");
                            EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                            AdVideoView videoPlayer = playerCallback.endCardView.videoView;
                            if (videoPlayer != null) {
                                VideoPlayer innerPlayer = videoPlayer.getPlayer();
                                innerPlayer.setVolume(volume);
                            }
                        } catch (JSONException e) {
                            //  丢弃错误信息, 不作处理
                        }
                    }
                });
                break;
            case "get_volume": {
                // Unlike the other end card targets, this one reads the player on the calling
                // thread and returns at once: "false" when there is no callback or no video view,
                // otherwise the player's volume field as text.
                if (callback == null)
                    return String.valueOf(false);
                EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                AdVideoView videoPlayer = playerCallback.endCardView.videoView;
                if (videoPlayer != null) {
                    VideoPlayer innerPlayer = videoPlayer.getPlayer();
                    return String.valueOf(innerPlayer.volume);
                } else {
                    return String.valueOf(false);
                }
            }
            case "start_play_task":
                if(callback != null)
                    TaskScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When fromJson gives null no task is started; otherwise the built
                            // task runs with the end card's activity.
                            InAppTaskInfo.InAppTaskInfoBuilder builder = InAppTaskInfo.InAppTaskInfoBuilder.fromJson(message);
                            if(builder != null) {
                                InAppTaskInfo info = builder.build();
                                EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                                AppPlayable.startTask(playerCallback.endCardView.activity, info);
                            }
                        }
                    });
                break;
            case "query_play_stask_status":
                // Needs no callback: the package_name from the message selects the task whose JSON
                // is returned, and a missing task or bad JSON returns null.
                try {
                    String pkgName = new JSONObject(message).optString("package_name");
                    InAppTaskInfo taskInfo = AppPlayable.getTask(pkgName);
                    content = taskInfo == null ? null : taskInfo.toJson();
                } catch (JSONException e) {
                }
                return content;
            case "download_apk":
                if(callback != null)
                    TaskScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                            View adView = playerCallback.endCardView;
                            // The activity found from the view is preferred over the view's own
                            // context; with a non-Activity context no host activity is passed to
                            // the downloader.
                            Context context = ViewUtil.findActivity(adView);
                            if (context == null) {
                                context = adView.getContext();
                            }
                            AdSession session = playerCallback.endCardView.session;

                            // Nothing happens without a session and its ad data.
                            if (session != null) {
                                AdData data = session.adData;
                                if (data != null) {
                                    //  Pick the download link, falling back to the backup one
                                    String downloadUrl = null;
                                    // The primary URL is used when downloadType is 1 and it is
                                    // non-empty, otherwise the backup when backupType is 1 and it
                                    // is non-empty, otherwise no download starts.
                                    if (data.details.downloadType == 1 && !TextUtils.isEmpty(data.details.downloadUrl))
                                        downloadUrl = data.details.downloadUrl;
                                    else if (data.details.backupType == 1 && !TextUtils.isEmpty(data.details.backupUrl))
                                        downloadUrl = data.details.backupUrl;
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        AbstractDownloader downloader = AdHelper.createDownloader(
                                                AdHelper.toAppInfo(session.appInfo), context);
                                        // A file already downloaded, checked by URL and apkName,
                                        // is not fetched again.
                                        if (!downloader.isDownloaded(downloadUrl, data.details.apkName)) {
                                            DownloadScene scene = DownloadScene.REWARD_PRE_DOWNLOAD;
                                            DownloadInfo info = DownloadInfo.create(session, downloadUrl, scene);
                                            Activity hostActivity = context instanceof Activity ? (Activity) context : null;
                                            DownloadRequest request = DownloadRequest.create(session, downloadUrl, scene);
                                            // The request is marked not silent before it is built,
                                            // and it shares the REWARD_PRE_DOWNLOAD scene with the
                                            // DownloadInfo.
                                            request.silent = false;
                                            AdTracker tracker = AdTracker.create(session);
                                            //  Mark both tracking maps as a pre-download
                                            tracker.putParam("pre_download", "true", tracker.startTrack);
                                            tracker.putParam("pre_download", "true", tracker.finishTrack);
                                            DownloadCallback downloadCallback = new DownloadCallback(info, tracker, context);
                                            // Through the forwarder, this bridge receives the
                                            // download status as a DownloadEventCallback.
                                            downloadCallback.forwarder = new DownloadStatusForwarder(JsBridge.this);
                                            downloader.startDownload(request.build(), downloadCallback, hostActivity);
                                        }
                                    }
                                }
                            }
                        }
                    });
                break;
            case "query_download_status":
                // Only the play_plugin key with a play button is checked: "2" when downloaded, "1"
                // when a task exists, and null otherwise, including an unavailable button, no
                // activity, no callback or bad JSON.
                if (callback != null) {
                    try {
                        String key = new JSONObject(message).optString("key");
                        if(!TextUtils.isEmpty(key)) {
                            EndCardViewCallback playerCallback = (EndCardViewCallback)callback;
                            if(playerCallback.endCardView.playButtonInfo != null && "play_plugin".equals(key)) {
                                PlayButtonInfo buttonInfo = playerCallback.endCardView.playButtonInfo;
                                Activity activity = playerCallback.endCardView.activity;
                                if(!buttonInfo.isAvailable() || activity == null) {
                                    return null;
                                }

                                AbstractDownloader downloader = AdUtils.getDownloader(activity);
                                // Downloaded is checked before a pending task, so a finished
                                // download answers "2" even when the downloader still has a task
                                // for the package.
                                if(downloader.isDownloaded(buttonInfo.packageName, buttonInfo.extra)) {
                                    return "2";
                                }

                                if(downloader.hasTask(buttonInfo.packageName)){
                                    return "1";
                                }
                            }
                        }

                    } catch (JSONException e) {
                    }
                }
                return null;
            default:
                // Targets not handled here go to BaseJsBridge.
                return super.postMessage(message, target);
        }

        // Every posting case breaks to here, so the page gets null while its task runs later.
        return null;
    }
}
