/*
 * Runs the plug-in end to end under Robolectric: start brings up a local ad service on the port of
 * the plug-in's configured service url and loads the factory, then loadAds asks for each kind of
 * ad in turn. Each step waits for its callback before the next request, so the printed lines stay
 * in a fixed order. Every callback goes through print, which logs it and adds it to callbacks.
 * await and until poll that list while running the main looper, so any callback posted there is
 * delivered by that polling. The rewarded video and the landing page are shown by building the
 * host's ProxyActivity from the plug-in's intent and then calling the web views' bridges directly.
 */
package com.velrovo.naga.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.ads.RewardInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.browser.BrowserActivity;
import com.velrovo.naga.plugin.ads.core.display.splash.AdDetail;
import com.velrovo.naga.plugin.ads.core.splash.AdCallbackHolder;
import com.velrovo.naga.plugin.ads.html.JsBridge;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoActivity;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView;
import com.velrovo.naga.plugin.ads.web.AdInfo;
import com.velrovo.naga.plugin.ads.web.AdWebViewInitializer;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.ProxyActivity;
import com.velrovo.naga.service.AdServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The example host: the host app's part under Robolectric. It serves a folder of ad files (example/ads,
 * or -Dexample.ads=DIR) with the ad-service stand-in, loads the plug-in's factory by name, asks for each
 * kind of ad, shows the rewarded video and a landing page through the host's proxy activity, and prints
 * every callback with what it carried. Run it with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost implements NagaAdLoader.RewardedVideoAdListener, RewardedVideoAd.AdListener {

    /**
     * Copy-on-write because the /track/ handler prints from the service's server thread while
     * await streams this list on the test thread.
     */
    final List<String> callbacks = new CopyOnWriteArrayList<>();
    AdServiceStub service;
    Context app;
    /**
     * The plug-in's own service url; its port places the service, and it is the prefix for the
     * video and landing page urls.
     */
    String base;
    NagaAdLoader loader;
    /**
     * Must be built before loadRewardedVideoAd, because onRewardedVideoAdLoaded shows the ad from
     * this activity.
     */
    Activity host;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.naga_ad_service_url);
        // Listening on the configured url's port lets the plug-in's requests reach this service
        // without changing its settings; the folder defaults to example/ads under the working
        // directory.
        service = AdServiceStub.start(new File(System.getProperty("example.ads", "example/ads")),
                Uri.parse(base).getPort());
        // Must run before any PluginX.getFactory call, which the next line and loadAds make.
        PluginX.init(app, "com.velrovo.naga.plugin.PluginFactoryImpl");
        loader = PluginX.getFactory().getAdLoader(app);
    }

    @After
    public void stop() {
        // Runs after every test, pass or fail, so each test gets a service that start has just
        // brought up.
        service.stop();
    }

    @Test
    public void loadAds() throws Exception {
        print("plug-in version " + PluginX.getFactory().getVersion());
        // Only onError is overridden; the check at the end expects this error as the second line,
        // so it has to arrive before any splash callback.
        loader.loadBannerAd(new NagaAdSlot("banner"), new NagaAdLoader.BannerAdListener() {
            public void onError(int code, String message) { print("banner onError " + code + " " + message); }
        });

        loadSplash();
        await("splash onSplashAdLoaded");
        // The first splash ad is followed by a request for the next one, kept for the next call.
        until(() -> AdCallbackHolder.preloaded.containsKey("splash"));
        loadSplash();
        // This prefix only matches when the second ad's session records a "preload" entry.
        await("splash onSplashAdLoaded preloaded=true");

        // Waiting on each ad before requesting the next keeps one kind's callbacks from
        // interleaving with another's.
        loader.loadInterstitialAd(new NagaAdSlot("interstitial"), new NagaAdLoader.InterstitialAdListener() {
            public void onInterstitialAdLoaded(View view) {
                print("interstitial onInterstitialAdLoaded " + describe(view));
            }
            public void onError(int code, String message) { print("interstitial onError " + code + " " + message); }
        });
        await("interstitial onInterstitialAdLoaded");
        loader.loadNativeAd(new NagaAdSlot("native"), new NagaAdLoader.NativeAdListener() {
            public void onNativeAdLoaded(View view) { print("native onNativeAdLoaded " + describe(view)); }
            public void onError(int code, String message) { print("native onError " + code + " " + message); }
        });
        await("native onNativeAdLoaded");
        loader.loadNativeExpressAd(new NagaAdSlot("native-express"), new NagaAdLoader.NativeExpressAdListener() {
            public void onNativeExpressAdLoaded(View view) {
                print("native-express onNativeExpressAdLoaded " + describe(view));
            }
            public void onError(int code, String message) { print("native-express onError " + code + " " + message); }
        });
        await("native-express onNativeExpressAdLoaded");
        showRewardedVideo();
        openLandingPage();

        assertEquals("plug-in version 1.10.2", callbacks.get(0));
        assertEquals("banner onError 0 Not supported!", callbacks.get(1));
    }

    void loadSplash() {
        loader.loadSplashAd(new NagaAdSlot("splash"), new NagaAdLoader.SplashAdListener() {
            public void onSplashAdLoaded(AdDetail ad) {
                // preloaded= tells a fresh splash ad from one taken out of the preload, and the
                // two awaits in loadAds depend on that.
                print("splash onSplashAdLoaded preloaded=" + ad.session.records.containsKey("preload")
                        + " \"" + ad.session.adData.details.title + "\" " + describe(ad.view));
            }

            public void onError(int code, String message) { print("splash onError " + code + " " + message); }
        });
    }

    void showRewardedVideo() throws Exception {
        // Robolectric's player plays the ad's video for a second; the service prints the tracking it gets.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each tracking request is printed and answered 200; -1 means the response has no body.
        service.server.createContext("/track/", exchange -> {
            print("service got " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        host = Robolectric.buildActivity(Activity.class).setup().get();
        loader.loadRewardedVideoAd(new NagaAdSlot("reward"), this);
        await("reward onRewardedVideoAdLoaded");
        // The ad's show started an activity from host; that intent builds the ProxyActivity whose
        // delegate is the RewardVideoActivity.
        var proxy = Robolectric.buildActivity(ProxyActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // Advancing the main looper 1500 ms carries playback past the registered 1000 ms length,
        // so completion and reward callbacks get posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await("reward onAdRewarded");
        // A Robolectric web view runs no script: call the end card's bridge as ads/reward.html does.
        var page = shadowOf(((EndCardView) ((RewardVideoActivity) proxy.delegate).rewardView).htmlView);
        print("reward page " + page.getLastLoadedUrl() + " get_volume: "
                + ((JsBridge) page.getJavascriptInterface("nagaJsBridge")).postMessage("", "get_volume"));
        // Clicking close should finish the proxy activity and send the close tracking request that
        // the await below waits for.
        proxy.findViewById(R.id.close_button).performClick();
        print("reward activity finishing=" + proxy.isFinishing());
        await("service got /track/close");
    }

    public void onRewardedVideoAdLoaded(RewardedVideoAd ad) {
        print("reward onRewardedVideoAdLoaded");
        // The listener is set before show so no event of the showing is missed.
        ad.setAdListener(this);
        ad.show(host);
    }

    public void onError(int code, String message) { print("reward onError " + code + " " + message); }
    public void onAdDismiss() { print("reward onAdDismiss"); }
    public void onVideoComplete() { print("reward onVideoComplete"); }
    public void onAdClicked() { print("reward onAdClicked"); }
    public void onAdExposed() { print("reward onAdExposed"); }
    public void onVideoError() { print("reward onVideoError"); }
    public void onAdRewarded(RewardInfo info) { print("reward onAdRewarded " + info.label + " " + info.rewardBalance); }

    void openLandingPage() throws Exception {
        var proxy = Robolectric.buildActivity(ProxyActivity.class,
                BrowserActivity.getStartIntent(app, base + "/landing.html", new AdInfo(), null)).setup().get();
        var browser = (BrowserActivity) proxy.delegate;
        var page = shadowOf(browser.webView);
        // A Robolectric web view loads nothing: fetch the page and pass its title on as a web view would.
        String title = new String(new URL(page.getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8")
                .replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        // Passing the title in this way is what fills titleView, which the next line prints.
        page.getWebChromeClient().onReceivedTitle(browser.webView, title);
        print("landing " + page.getLastLoadedUrl() + " title \"" + browser.titleView.getText() + "\"");
        ((AdWebViewInitializer.PageBridge) page.getJavascriptInterface("nagabridge")).closeLandingPage(true);
        // Runs the work the bridge posted to the main looper before checking whether the activity
        // is finishing.
        idle();
        print("landing closed by nagabridge.closeLandingPage(true), finishing=" + proxy.isFinishing());
    }

    static String describe(View view) {
        // Prints only the view's class, so callbacks with no view still give a readable line.
        return view == null ? "no view" : "view " + view.getClass().getSimpleName();
    }

    void print(String line) {
        System.out.println("[example] " + line);
        // await matches on these exact strings, so its prefixes must follow the text built here.
        callbacks.add(line);
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives the plug-in's pool threads time to post their results before the
        // next round.
        Thread.sleep(10);
    }

    /**
     * Runs the main looper until a callback starting with the prefix has been printed.
     */
    void await(String prefix) throws InterruptedException {
        until(() -> callbacks.stream().anyMatch(line -> line.startsWith(prefix)));
    }

    void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle, so at least about 10 seconds in sleeps before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
        }
        // The condition is checked once more so that a condition met in the last round still
        // passes; on failure it lists every callback so far.
        assertTrue("timed out; callbacks so far: " + callbacks, condition.getAsBoolean());
    }
}
