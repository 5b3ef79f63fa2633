/*
 * Runs the ad loader end to end against AdServiceStub, a local service that serves config.json and
 * ads/<slot>.json from a temporary folder. Each test writes these files and starts the stub, then
 * issues loads. It then polls the main looper until the listener results appear in the shared
 * results list. The splash tests trace how splash_position decides whether a next ad is preloaded
 * and whether a later load uses it. The rest check that other ad kinds deliver an HtmlAdView and
 * that a down service, an empty list and broken JSON map to their error codes.
 */
package com.velrovo.naga.plugin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.core.display.splash.AdDetail;
import com.velrovo.naga.plugin.ads.core.splash.AdCallbackHolder;
import com.velrovo.naga.plugin.ads.html.HtmlAdView;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.service.AdServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderImplTest {

    /**
     * One ad, with piid p1 and adm title T; the splash test reads the title back.
     */
    static final String AD = "[{\"piid\":\"p1\",\"adm\":{\"title\":\"T\",\"html\":\"<p>T</p>\"}}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AdServiceStub service;
    NagaAdLoader loader;
    final List<Object> results = new ArrayList<>();
    /**
     * Runs after each splash error is recorded; a test swaps it to change the served files at that
     * moment.
     */
    Callable<?> afterError = () -> null;

    @Before
    public void setUp() {
        PluginX.init(RuntimeEnvironment.getApplication(), "com.velrovo.naga.plugin.PluginFactoryImpl");
        loader = PluginX.getFactory().getAdLoader(RuntimeEnvironment.getApplication());
        // Otherwise a preload left by an earlier test could satisfy a load here.
        AdCallbackHolder.preloaded.clear();
    }

    @After
    public void tearDown() {
        // Tests that stop the stub themselves set service to null, so nothing is stopped here.
        if (service != null) {
            service.stop();
        }
    }

    void serve(String config, String ads) throws Exception {
        // Clears the config ConfigManager holds from an earlier serve before the new one is
        // written.
        ConfigManager.getInstance().config = null;
        write("config.json", config);
        write("ads/s.json", ads);
        // The stub listens on the port named in the service URL resource.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.naga_ad_service_url)).getPort();
        service = AdServiceStub.start(folder.getRoot(), port);
    }

    void write(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Creates the ads folder for slot files.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    static void idle() {
        // Runs pending main-looper tasks, then sleeps so work on other threads can post its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    Object awaitResult(int count) {
        // Polls up to 1000 rounds, at least ten seconds of sleeping in all, then demands exactly
        // count results and returns the newest.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            idle();
        }
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    void loadSplash(String slot) {
        loader.loadSplashAd(new NagaAdSlot(slot), new NagaAdLoader.SplashAdListener() {
            public void onSplashAdLoaded(AdDetail ad) {
                results.add(ad);
            }

            public void onError(int code, String message) {
                results.add(code);
                try {
                    // The hook runs only after the error is stored, so it can stage files for
                    // whatever request follows the report.
                    afterError.call();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    static void awaitPreload(String slot, boolean expected) {
        // Waits only when a preload is expected; otherwise the map is checked once, right away.
        for (int i = 0; i < 500 && expected && !AdCallbackHolder.preloaded.containsKey(slot); i++) {
            idle();
        }
        assertEquals(slot, expected, AdCallbackHolder.preloaded.containsKey(slot));
    }

    static void assertHtmlAdView(View view) {
        assertTrue(view instanceof AdView);
        // Every ad kind here puts its HtmlAdView as the first child of an AdView.
        assertTrue(((ViewGroup) view).getChildAt(0) instanceof HtmlAdView);
    }

    @Test
    public void splashPositionsShowTheAdAndTakeThePreloadOnlyAtZeroAndTwo() throws Exception {
        for (int position = 0; position < 4; position++) {
            // A slot of its own, so that no earlier preload reaches this position.
            String slot = "s" + position;
            serve("{\"splash_position\":" + position + "}", AD);
            write("ads/" + slot + ".json", AD);
            loadSplash(slot);
            AdDetail first = (AdDetail) awaitResult(1);
            assertHtmlAdView(first.view);
            // The session's view holder holds the same view the listener received.
            assertTrue(first.session.viewHolder.view == first.view);
            assertEquals("T", first.session.adData.details.title);
            // Every position but 3 asks for the next ad after showing one.
            awaitPreload(slot, position != 3);
            loadSplash(slot);
            AdDetail second = (AdDetail) awaitResult(2);
            // At position 1 an ad is preloaded after the first show, yet the second load carries
            // no preload record; only positions 0 and 2 use it.
            assertEquals(slot, position == 0 || position == 2, second.session.records.containsKey("preload"));
            service.stop();
            results.clear();
        }
        // Already stopped inside the loop, so tearDown skips it.
        service = null;
    }

    @Test
    public void positionsOneAndTwoStillAskForTheNextAdAfterAFailure() throws Exception {
        for (int position = 1; position < 3; position++) {
            String slot = "f" + position;
            serve("{\"splash_position\":" + position + "}", AD);
            // An empty list makes the first load fail with NO_AD.
            write("ads/" + slot + ".json", "[]");
            // The next request starts after the report, so it finds an ad.
            afterError = () -> {
                write("ads/" + slot + ".json", AD);
                return null;
            };
            loadSplash(slot);
            assertEquals(AdEvent.NO_AD.code, awaitResult(1));
            // At positions 1 and 2 the failure still triggers a preload, and that request finds
            // the ad written by afterError.
            awaitPreload(slot, true);
            service.stop();
            results.clear();
        }
        service = null;
    }

    @Test
    public void otherKindsHandTheirViewToTheLoadedCallback() throws Exception {
        serve("{}", AD);
        loader.loadInterstitialAd(new NagaAdSlot("s"), new NagaAdLoader.InterstitialAdListener() {
            public void onInterstitialAdLoaded(View view) {
                results.add(view);
            }

            public void onError(int code, String message) {
                results.add(code);
            }
        });
        // results is shared, so each kind's view is the next entry: first 1, then 2, then 3.
        assertHtmlAdView((View) awaitResult(1));
        loader.loadNativeAd(new NagaAdSlot("s"), new NagaAdLoader.NativeAdListener() {
            public void onNativeAdLoaded(View view) {
                results.add(view);
            }

            public void onError(int code, String message) {
                results.add(code);
            }
        });
        assertHtmlAdView((View) awaitResult(2));
        loader.loadNativeExpressAd(new NagaAdSlot("s"), new NagaAdLoader.NativeExpressAdListener() {
            public void onNativeExpressAdLoaded(View view) {
                results.add(view);
            }

            public void onError(int code, String message) {
                results.add(code);
            }
        });
        assertHtmlAdView((View) awaitResult(3));
    }

    void assertFailure(int code) {
        // Position 0 fetches a second time before it reports.
        loadSplash("s");
        assertEquals(code, awaitResult(1));
        loader.loadNativeAd(new NagaAdSlot("s"), new NagaAdLoader.NativeAdListener() {
            public void onNativeAdLoaded(View view) {
                results.add(view);
            }

            public void onError(int code, String message) {
                results.add(code);
            }
        });
        assertEquals(code, awaitResult(2));
    }

    @Test
    public void serviceDownIsANetworkError() {
        // serve is never called, so no stub is listening and the request cannot connect.
        assertFailure(AdEvent.NETWORK_ERROR.code);
    }

    @Test
    public void emptyAdListIsNoAd() throws Exception {
        serve("{\"splash_position\":0}", "[]");
        assertFailure(AdEvent.NO_AD.code);
    }

    @Test
    public void malformedAdJsonIsAParseError() throws Exception {
        // The ad list is cut off in the middle of an object, so it is not valid JSON.
        serve("{\"splash_position\":0}", "[{\"piid\":");
        assertFailure(AdEvent.PARSE_ERROR.code);
    }
}
