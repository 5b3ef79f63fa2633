/*
 * Runs the rewarded video activity end to end under Robolectric, against a local AdServiceStub
 * listening on the port of the configured service url. Each test builds a session from an ad JSON
 * naming a video, reward item, close tracking url and end card. Sessions are opened through
 * PluginX's ProxyActivity, either from the loader's show() or by placing them in
 * RewardVideoActivity.pendingAd. The clock is advanced to play the video. Listener calls, rewards,
 * error codes and the close tracking hits received by the stub are then checked: hits arrive on
 * the server's threads, and rewards arrive after a verify request the stub answers from a file in
 * the temporary folder.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.ads.RewardInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.browser.BrowserActivity;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.parser.AdResponseParser;
import com.velrovo.naga.plugin.ads.core.creative.web.WebViewHolder;
import com.velrovo.naga.plugin.ads.core.splash.RewardedVideoAdLoader;
import com.velrovo.naga.plugin.ads.html.HtmlAdView;
import com.velrovo.naga.plugin.ads.html.JsBridge;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.ProxyActivity;
import com.velrovo.naga.service.AdServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoActivityTest {

    /**
     * Service base url from the plugin's resources; the stub is bound to its port, and every ad
     * url points under it.
     */
    final String BASE = RuntimeEnvironment.getApplication().getString(R.string.naga_ad_service_url);
    final String VIDEO = BASE + "/video.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AdServiceStub service;
    /**
     * Written by the HTTP server's threads and read by the test thread, hence a concurrent list.
     */
    final List<String> closeHits = new CopyOnWriteArrayList<>();
    final List<String> calls = new ArrayList<>();
    final List<Integer> errors = new ArrayList<>();
    Activity host;

    @Before
    public void setUp() throws Exception {
        // Verification succeeds by default; rewardVerifyModes rewrites this reply to test a
        // refusal.
        write("{\"verify\":true}");
        // other tests may hold the service's port for a moment
        for (int i = 0; service == null; i++) {
            try {
                service = AdServiceStub.start(folder.getRoot(), Uri.parse(BASE).getPort());
            } catch (java.net.BindException e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
        // Records the query of each close tracking hit and answers 200; a length of -1 means no
        // response body.
        service.server.createContext("/close", exchange -> {
            closeHits.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        PluginX.init(RuntimeEnvironment.getApplication(), "com.velrovo.naga.plugin.PluginFactoryImpl");
        // The video is known to the shadow player with a 1000 ms duration and no preparation
        // delay, so playing past one second completes it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    void write(String verifyReply) throws Exception {
        // The stub serves from the same temporary folder, so this file is the reply to reward
        // verification.
        Files.write(new File(folder.getRoot(), "reward_verify.json").toPath(), verifyReply.getBytes("UTF-8"));
    }

    AdSession session(String video, int verifyMode) throws Exception {
        // The close track holds {{AREA}} and {{PAGE}} placeholders; the tests expect them filled,
        // as in area=close_button&page=end_card.
        String json = "{\"piid\":\"p1\",\"adm\":{\"reward_item\":\"coin\",\"reward_amount\":5,\"reward_verify_mode\":"
                + verifyMode + ",\"close_track\":[\"" + BASE + "/close?area={{AREA}}&page={{PAGE}}\"],"
                + "\"reward_html\":\"<p>r</p>\",\"end_card_url\":\"" + BASE + "/end.html\",\"end_card_type\":1,"
                + "\"app_pkg_name\":\"com.example.game\",\"download_type\":1,\"download_url\":\"" + BASE + "/game.apk\","
                + "\"video\":{\"src\":\"" + video + "\"}}}";
        AdSession s = new AdSession();
        s.adData = new AdResponseParser(null).parseAd(json);
        s.adInfo = AdInfo.create(16, new NagaAdSlot("r"));
        return s;
    }

    RewardedVideoAd.AdListener recorder(final List<RewardInfo> rewards) {
        return new RewardedVideoAd.AdListener() {
            public void onAdDismiss() { calls.add("dismiss"); }
            public void onVideoComplete() { calls.add("complete"); }
            public void onAdClicked() { calls.add("click"); }
            public void onAdExposed() { calls.add("exposed"); }
            public void onVideoError() { calls.add("videoError"); }
            public void onAdRewarded(RewardInfo info) { rewards.add(info); }
        };
    }

    /** A session whose listener records the errors it hears, as the loader would wire it. */
    RewardVideoAdStateWrapper wire(AdSession s, List<RewardInfo> rewards) {
        // Errors are recorded before the normal handling runs, so the list shows each code even
        // when the activity then finishes.
        RewardVideoAdStateWrapper wrapper = new RewardVideoAdStateWrapper(s) {
            @Override
            public void onError(AdEvent adEvent) {
                errors.add(adEvent.code);
                super.onError(adEvent);
            }
        };
        // s.listener is the path the activity uses to report back, so wiring the session here
        // stands in for the loader.
        wrapper.adListener = recorder(rewards);
        s.listener = wrapper;
        return wrapper;
    }

    ProxyActivity open(AdSession s) {
        // pendingAd is static; the activity picks the session up from it when the proxy is
        // created.
        RewardVideoActivity.pendingAd = s;
        Intent intent = PluginX.getModalActivityIntent(host, RewardVideoActivity.class.getName(), "1.10.2");
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock, which drives the shadow media player and any delayed
     * posts.
     */
    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to 250 × 20 ms, about five seconds, idling the main looper each round so
     * callbacks posted from network replies run.
     */
    static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 250 && list.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void showPlaysToRewardAndCloseTracks() throws Exception {
        AdSession s = session(VIDEO, 0);
        final RewardedVideoAd[] loaded = new RewardedVideoAd[1];
        RewardedVideoAdLoader loader = new RewardedVideoAdLoader(RuntimeEnvironment.getApplication());
        loader.listener = new NagaAdLoader.RewardedVideoAdListener() {
            public void onError(int code, String message) { }
            public void onRewardedVideoAdLoaded(RewardedVideoAd ad) { loaded[0] = ad; }
        };
        // Handing the loader a ready session makes it call onRewardedVideoAdLoaded with the ad to
        // show.
        loader.onAdListLoaded(Collections.singletonList(s));
        List<RewardInfo> rewards = new ArrayList<>();
        loaded[0].setAdListener(recorder(rewards));
        loaded[0].show(host);
        // show() starts the proxy activity from the host, and the test builds it from that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();

        // 1500 ms runs past the 1000 ms video, giving exposure then completion.
        play(1500);
        assertEquals(Arrays.asList("exposed", "complete"), calls);
        // The reward comes only after the stub's verify reply, so it is awaited rather than
        // asserted at once.
        await(rewards, 1);
        assertEquals("coin", rewards.get(0).label);
        assertEquals(5, rewards.get(0).rewardBalance);
        assertTrue(rewards.get(0).rewardActionState);
        HtmlAdView page = (HtmlAdView) WebViewHolder.webViewRef.get();
        assertTrue(shadowOf(page).getJavascriptInterface("nagaJsBridge") instanceof JsBridge);
        assertTrue(page.resourceCache != null);
        // the reward page comes first, in its own layer, and outlives its end-card messages
        EndCardView view = (EndCardView) ((RewardVideoActivity) proxy.delegate).rewardView;
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("nagaJsBridge");
        assertEquals(View.GONE, view.endCardContainer.getVisibility());
        bridge.postMessage(null, "end_card_shown");
        bridge.postMessage(null, "close_to_end_card");
        bridge.postMessage("{}", "download_apk");
        play(1500);
        // After the end-card messages and a download start, the page stays in the end card as its
        // webView, at index 0 of the container.
        assertSame(view, page.getParent());
        assertSame(view.webView, view.endCardContainer.getChildAt(0));
        assertEquals("1", bridge.postMessage("{\"key\":\"play_plugin\"}", "query_download_status"));
        // a click is the app's; it opens the landing page once the page allows it
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The first clickthrough is reported to the listener but opens nothing; after
        // enable_end_card_landing the second one opens the browser, so "click" is counted twice.
        client.shouldOverrideUrlLoading(page, "naga://clickthrough");
        assertNull(shadowOf(proxy).getNextStartedActivity());
        bridge.postMessage("{\"enable\":true}", "enable_end_card_landing");
        play(0);
        client.shouldOverrideUrlLoading(page, "naga://clickthrough");
        assertEquals(2, Collections.frequency(calls, "click"));
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(proxy).getNextStartedActivity().getStringExtra(PluginX.EXTRA_DELEGATE));

        // The close button dismisses, finishes the proxy, and hits the close track for the end
        // card page.
        proxy.findViewById(R.id.close_button).performClick();
        assertTrue(calls.contains("dismiss"));
        assertTrue(proxy.isFinishing());
        await(closeHits, 1);
        assertEquals("area=close_button&page=end_card", closeHits.get(0));
    }

    @Test
    public void invalidSessionAndVideoFail() throws Exception {
        AdSession broken = session(VIDEO, 0);
        broken.adData = null;
        wire(broken, new ArrayList<RewardInfo>());
        ProxyActivity proxy = open(broken);
        assertEquals(Collections.singletonList(AdEvent.START_REWARD_ERROR.code), errors);
        assertTrue(proxy.isFinishing());

        AdSession local = session("file:///sdcard/v.mp4", 0);
        wire(local, new ArrayList<RewardInfo>());
        proxy = open(local);
        assertEquals(AdEvent.REWARD_VIDEO_DATA_ERROR.code, (int) errors.get(1));
        assertTrue(proxy.isFinishing());
        assertEquals(2, Collections.frequency(calls, "dismiss"));
    }

    @Test
    public void playerErrorReportsVideoErrorAndNoReward() throws Exception {
        String url = BASE + "/broken.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The player errors at 500 ms, before the 1000 ms end, so the listener hears videoError
        // instead of complete, and no reward is given.
        info.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        List<RewardInfo> rewards = new ArrayList<>();
        AdSession s = session(url, 2);
        wire(s, rewards);
        open(s);
        play(1500);
        assertEquals(Arrays.asList("exposed", "videoError"), calls);
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void rewardVerifyModes() throws Exception {
        List<RewardInfo> verifyOnly = new ArrayList<>();
        List<RewardInfo> deliverAndVerify = new ArrayList<>();
        List<RewardInfo> deliverOnly = new ArrayList<>();
        List<RewardInfo> notPreload = new ArrayList<>();
        AdSession custom = session(VIDEO, 2);
        // Mode 2 takes its name and amount from adInfo, so this session rewards "gem" with 9.
        custom.adInfo.rewardName = "gem";
        custom.adInfo.rewardAmount = 9;
        // Each loadReward call is checked twice: right after the calls for rewards given at once,
        // then after awaiting verify replies.
        wire(session(VIDEO, 0), verifyOnly).loadReward(true);
        wire(session(VIDEO, 1), deliverAndVerify).loadReward(true);
        wire(custom, deliverOnly).loadReward(true);
        wire(session(VIDEO, 0), notPreload).loadReward(false);
        // Mode 0 gives nothing until verify and then one reward; mode 1 gives one at once and a
        // second after verify; mode 2 gives one at once and no more; loadReward(false) gives one
        // at once with action state false.
        assertEquals(0, verifyOnly.size());
        assertEquals(1, deliverAndVerify.size());
        assertEquals("gem", deliverOnly.get(0).label);
        assertEquals(9, deliverOnly.get(0).rewardBalance);
        assertFalse(notPreload.get(0).rewardActionState);

        await(verifyOnly, 1);
        await(deliverAndVerify, 2);
        assertTrue(verifyOnly.get(0).rewardActionState);
        assertEquals(1, deliverOnly.size());
        assertEquals(1, notPreload.size());

        // With the reply rewritten to false, a mode 0 reward still arrives but with action state
        // false.
        write("{\"verify\":false}");
        List<RewardInfo> refused = new ArrayList<>();
        wire(session(VIDEO, 0), refused).loadReward(true);
        await(refused, 1);
        assertFalse(refused.get(0).rewardActionState);
    }

    @Test
    public void exitDialogContinuesOrCloses() throws Exception {
        AdSession s = session(VIDEO, 2);
        wire(s, new ArrayList<RewardInfo>());
        ProxyActivity proxy = open(s);
        // Back opens the exit dialog; its first content child holds the buttons, and the test
        // clicks them by index.
        proxy.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Child 3 closes the dialog and keeps playing; child 1 closes the activity and hits the
        // close track with area exit_dialog on the video page.
        buttons.getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(proxy.isFinishing());

        proxy.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(proxy.isFinishing());
        await(closeHits, 1);
        assertEquals("area=exit_dialog&page=video", closeHits.get(0));
    }
}
