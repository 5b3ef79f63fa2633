package com.velrovo.naga.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.core.display.splash.AdDetail;
import com.velrovo.naga.plugin.ads.core.splash.AdCallbackHolder;
import com.velrovo.naga.plugini.PluginFactory;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.service.AdServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The example host: it does the host app's part under Robolectric. It starts the ad-service
 * stand-in on a folder of ad files (example/ads, or -Dexample.ads=DIR), loads the plug-in's factory
 * by name through the host stand-in, asks for each kind of ad and prints every listener callback
 * with what it carried. Run it with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    final List<String> callbacks = new ArrayList<>();
    AdServiceStub service;
    Context app;
    PluginFactory factory;
    NagaAdLoader loader;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.naga_ad_service_url)).getPort();
        service = AdServiceStub.start(new File(System.getProperty("example.ads", "example/ads")), port);
        PluginX.init(app, "com.velrovo.naga.plugin.PluginFactoryImpl");
        factory = PluginX.getFactory();
        loader = factory.getAdLoader(app);
    }

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void loadAds() {
        print("plug-in version " + factory.getVersion());
        loader.loadBannerAd(new NagaAdSlot("banner"), new NagaAdLoader.BannerAdListener() {
            public void onError(int code, String message) {
                print("banner onError " + code + " " + message);
            }
        });

        loadSplash();
        await("splash onSplashAdLoaded");
        // The first splash ad is followed by a request for the next one, kept for the next call.
        until(() -> AdCallbackHolder.preloaded.containsKey("splash"));
        loadSplash();
        await("splash onSplashAdLoaded preloaded=true");

        loader.loadInterstitialAd(new NagaAdSlot("interstitial"), new NagaAdLoader.InterstitialAdListener() {
            public void onInterstitialAdLoaded(View view) {
                print("interstitial onInterstitialAdLoaded " + describe(view));
            }

            public void onError(int code, String message) {
                print("interstitial onError " + code + " " + message);
            }
        });
        await("interstitial onInterstitialAdLoaded");
        loader.loadNativeAd(new NagaAdSlot("native"), new NagaAdLoader.NativeAdListener() {
            public void onNativeAdLoaded(View view) {
                print("native onNativeAdLoaded " + describe(view));
            }

            public void onError(int code, String message) {
                print("native onError " + code + " " + message);
            }
        });
        await("native onNativeAdLoaded");
        loader.loadNativeExpressAd(new NagaAdSlot("native-express"), new NagaAdLoader.NativeExpressAdListener() {
            public void onNativeExpressAdLoaded(View view) {
                print("native-express onNativeExpressAdLoaded " + describe(view));
            }

            public void onError(int code, String message) {
                print("native-express onError " + code + " " + message);
            }
        });
        await("native-express onNativeExpressAdLoaded");

        assertEquals("plug-in version 1.10.2", callbacks.get(0));
        assertEquals("banner onError 0 Not supported!", callbacks.get(1));
    }

    void loadSplash() {
        loader.loadSplashAd(new NagaAdSlot("splash"), new NagaAdLoader.SplashAdListener() {
            public void onSplashAdLoaded(AdDetail ad) {
                print("splash onSplashAdLoaded preloaded=" + ad.session.records.containsKey("preload")
                        + " \"" + ad.session.adData.details.title + "\" " + describe(ad.view));
            }

            public void onError(int code, String message) {
                print("splash onError " + code + " " + message);
            }
        });
    }

    static String describe(View view) {
        return view == null ? "no view" : "view " + view.getClass().getSimpleName();
    }

    void print(String line) {
        System.out.println("[example] " + line);
        callbacks.add(line);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper until a callback starting with the prefix has been printed.
     */
    void await(String prefix) {
        until(() -> callbacks.stream().anyMatch(line -> line.startsWith(prefix)));
    }

    void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out; callbacks so far: " + callbacks, condition.getAsBoolean());
    }
}
