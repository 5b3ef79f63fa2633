/*
 * Calls JsBridge.postMessage directly, with a target name and a JSON payload, and checks the
 * effect on a hand-built EndCardView. The bridge reaches the end card only through
 * EndCardViewCallback, so setUp fills in the card's fields the targets touch: containers, video
 * view, placeholder and a reward listener that records what it hears. The targets covered are view
 * toggles, reward delivery, volume, play tasks, and the move of the end card into ModalActivity.
 * The last test checks that unknown targets and malformed payloads answer null and leave
 * everything unchanged.
 */
package com.velrovo.naga.plugin.ads.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrovo.naga.plugin.ads.AdGlobals;
import com.velrovo.naga.plugin.ads.core.creative.web.WebViewHolder;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.internal.widget.video.AdVideoView;
import com.velrovo.naga.plugin.ads.reward.ui.RewardBaseActivity;
import com.velrovo.naga.plugin.ads.reward.ui.RewardResult;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoAdStateWrapper;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView;
import com.velrovo.naga.plugin.ads.ui.component.reward.ModalActivity;
import com.velrovo.naga.plugin.ads.ui.component.reward.RewardInfo;
import com.velrovo.naga.plugin.ads.ui.component.reward.RewardListener;
import com.velrovo.naga.plugini.PluginX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Receives verify flags and RewardInfo objects from the test listener, in call order.
     */
    final List<Object> rewards = new ArrayList<>();
    EndCardView endCard;
    JsBridge bridge;
    HtmlAdView page;

    @Before
    public void setUp() {
        // The end card is given only the fields the targets touch; endCardContainer starts with
        // one child so its removal can be seen.
        endCard = new EndCardView(activity);
        endCard.activity = activity;
        endCard.adData = new AdData();
        endCard.adData.details = new AdDetails();
        endCard.endCardContainer = new FrameLayout(activity);
        endCard.endCardContainer.addView(new View(activity));
        endCard.videoContainer = new FrameLayout(activity);
        endCard.videoView = new AdVideoView(activity, null);
        endCard.placeHolder = new ImageView(activity);
        endCard.rewardListener = new RewardListener() {
            public void onRewardVerify(boolean verify) { rewards.add(verify); }
            public void onRewardInfo(RewardInfo info) { rewards.add(info); }
        };
        page = new HtmlAdView(activity);
        // The third constructor argument is passed as null in both tests that build a bridge this
        // way.
        bridge = new JsBridge(activity, page, null, new EndCardView.EndCardViewCallback(endCard));
    }

    /**
     * Targets may post to the main looper; idling it here lets each assertion see their effects.
     */
    String post(String message, String target) {
        String answer = bridge.postMessage(message, target);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void viewTargetsChangeTheEndCard() {
        // landing is enabled, while switch_video and show_first_frame_bg with false hide the video
        // container and the placeholder.
        post("{\"enable\":true}", "enable_end_card_landing");
        post("{\"switch\":false}", "switch_video");
        post("{\"show\":false}", "show_first_frame_bg");
        // end_card_shown empties the end-card container and hides it.
        post(null, "end_card_shown");
        assertTrue(endCard.landingEnabled);
        assertEquals(View.GONE, endCard.videoContainer.getVisibility());
        assertEquals(View.GONE, endCard.placeHolder.getVisibility());
        assertEquals(0, endCard.endCardContainer.getChildCount());
        assertEquals(View.GONE, endCard.endCardContainer.getVisibility());

        endCard.endCardContainer.setVisibility(View.VISIBLE);
        // close_to_end_card hides the container again and sets videoState to 2.
        post("", "close_to_end_card");
        assertEquals(View.GONE, endCard.endCardContainer.getVisibility());
        assertEquals(2, endCard.videoState);
    }

    @Test
    public void rewardsReachTheRewardListener() throws Exception {
        // reward_verify passes its boolean straight to onRewardVerify.
        post("{\"verify\":true}", "reward_verify");
        String info = new JSONObject().put("reward_scene", "level").put("reward_name", "coin")
                .put("reward_amount", 2.5).put("reward_params", new JSONObject().put("a", 1)).toString();
        // reward_info travels as Base64 of a UTF-8 JSON object; the outer message adds is_final
        // and more reward_params.
        String encoded = Base64.encodeToString(info.getBytes("UTF-8"), Base64.NO_WRAP);
        post(new JSONObject().put("reward_info", encoded).put("is_final", true)
                .put("reward_params", new JSONObject().put("b", "x")).toString(), "reward_verify_multi");

        assertEquals(2, rewards.size());
        assertEquals(true, rewards.get(0));
        RewardInfo reward = (RewardInfo) rewards.get(1);
        assertEquals("level", reward.scene);
        assertEquals("coin", reward.name);
        assertEquals(2.5f, reward.amount, 0f);
        assertTrue(reward.isFinal);
        // Params from inside reward_info ("a") and from the outer message ("b") end up merged in
        // one map.
        assertEquals(1, reward.params.get("a"));
        assertEquals("x", reward.params.get("b"));

        // as shipped, the end card itself hears the page and hands the reward to the ad's listener
        endCard.rewardListener = endCard;
        endCard.adStateListener = new RewardVideoAdStateWrapper(null) {
            // Each RewardResult is recorded as label, then balance, then action state.
            public void onReward(RewardResult r) { rewards.add(r.label + r.rewardBalance + r.rewardActionState); }
        };
        post("{\"verify\":false}", "reward_verify");
        post(new JSONObject().put("reward_info", encoded).toString(), "reward_verify_multi");
        // The refused verify arrives as a null label, balance 0 and false. The multi reward
        // arrives as "coin" with the 2.5 amount as balance 2, and true even though this message
        // has no is_final.
        assertEquals("[null0false, coin2true]", rewards.subList(2, 4).toString());
    }

    @Test
    public void volumeIsSetAndRead() {
        // The answer is the video view's mute state as the string "true" or "false".
        post("{\"volume\":false}", "set_volume");
        assertEquals("false", post(null, "get_volume"));
        post("{\"volume\":true}", "set_volume");
        assertEquals("true", post(null, "get_volume"));
        // With no video view, get_volume answers "false".
        endCard.videoView = null;
        assertEquals("false", post(null, "get_volume"));
    }

    @Test
    public void playTasksStartAndAnswerTheirStatus() throws Exception {
        // AdGlobals is initialised and WebViewHolder points at the page, so the play-task result
        // is sent to this page as script.
        AdGlobals.init();
        WebViewHolder.webViewRef = new WeakReference<WebView>(page);
        post("{\"package_name\":\"com.example.game\"}", "start_play_task");
        String sent = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("\"play_task_result\"") && sent.contains("com.example.game"));
        // A query for the started package answers a JSON status naming it; the target name is
        // spelled as the bridge expects.
        JSONObject status = new JSONObject(post("{\"package_name\":\"com.example.game\"}", "query_play_stask_status"));
        assertEquals("com.example.game", status.getString("package_name"));
        // A package with no task answers null.
        assertNull(post("{\"package_name\":\"com.example.none\"}", "query_play_stask_status"));
    }

    @Test
    public void transparentRootHandsTheEndCardToTheModalActivity() {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(endCard);
        // A RewardBaseActivity holds the end card as its rewardView, so its destroy can be checked
        // against the card's released flag.
        RewardBaseActivity rewardHost = new RewardBaseActivity();
        rewardHost.rewardView = endCard;
        // A color of 0 hands the end card to ModalActivity.contentView, takes it out of its
        // parent, finishes the current activity and starts the modal delegate.
        post("{\"color\":0}", "set_root_view_color");
        // The card now belongs to the modal, so destroying the old host does not release it.
        rewardHost.onDestroy();
        assertFalse(endCard.released);

        assertSame(endCard, ModalActivity.contentView);
        assertNull(endCard.getParent());
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), intent.getStringExtra(PluginX.EXTRA_DELEGATE));

        Activity modal = Robolectric.buildActivity(Activity.class).setup().get();
        ModalActivity delegate = new ModalActivity();
        // The modal delegate's onCreate attaches the card to its own activity and window.
        delegate.onAttach(modal);
        delegate.onCreate(null);
        assertSame(modal, endCard.activity);
        assertTrue(endCard.getParent() != null);
        // Only the modal's destroy releases the card.
        delegate.onDestroy();
        assertTrue(endCard.released);
    }

    @Test
    public void unknownTargetsAndMalformedMessagesAnswerNothing() {
        // Unknown and null targets answer null.
        assertNull(post("{}", "no_such_target"));
        assertNull(post("{}", null));
        // Malformed JSON, bad Base64 and bad payloads give no reward, no landing change and a null
        // answer where the target would otherwise answer.
        post("not json", "reward_verify");
        post("{\"reward_info\":\"%%%\"}", "reward_verify_multi");
        post("not json", "enable_end_card_landing");
        assertNull(post("not json", "query_play_stask_status"));
        assertNull(post("not json", "start_play_task"));
        assertTrue(rewards.isEmpty());
        assertFalse(endCard.landingEnabled);
    }
}
