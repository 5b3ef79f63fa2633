/*
 * Starts AdServiceStub on the port taken from the plug-in's naga_ad_service_url string, serving a
 * temporary folder with config.json and ads/r.json. It then initialises PluginX with the real
 * factory and sets up an AdWebView through AdWebViewInitializer. The test calls the page's
 * "nagabridge" interface directly and reads each reply from the last JavaScript the shadow WebView
 * evaluated. The second test checks BridgeContext.buildResponse and PackageNameParser on their
 * own.
 */
package com.velrovo.naga.plugin.ads.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.sdk.ad.reward.RewardAd;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.service.AdServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AdServiceStub service;

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
        NagaSdkConfig.recorder = null;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, until the
     * evaluated script differs from before. It then takes the text after "nagaOnMessage(" (14
     * characters), drops the last three characters, and wraps the rest in brackets to parse the
     * arguments as a JSON array. Element 0 is the reply as a JSON string, and element 1 is the
     * event name.
     */
    static JSONObject awaitReply(ShadowWebView page, String before) throws Exception {
        for (int i = 0; i < 500 && Objects.equals(before, page.getLastEvaluatedJavascript()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String script = page.getLastEvaluatedJavascript();
        JSONArray call = new JSONArray(
                "[" + script.substring(script.indexOf("nagaOnMessage(") + 14, script.length() - 3) + "]");
        assertEquals("reward_ad_request_result", call.getString(1));
        return new JSONObject(call.getString(0));
    }

    @Test
    public void aPageHearsItsRewardAdRequestResult() throws Exception {
        // Slot "r" is served from ads/r.json. Slot "none" has no file, so the stub answers 404,
        // which the page sees as "Network error".
        Files.write(folder.newFolder("ads").toPath().resolve("r.json"),
                "[{\"adm\":{\"source\":\"d1\"}}]".getBytes());
        Files.write(folder.getRoot().toPath().resolve("config.json"), "{\"cipher\":\"1, k\"}".getBytes());
        List<String> recorded = new ArrayList<>();
        NagaSdkConfig.recorder = (type, name, params) -> recorded.add(type + " " + name);
        // ConfigManager keeps its config in a static field, which DownloadClickHandlerTest sets;
        // nulling it here stops that value from carrying over into this test.
        ConfigManager.getInstance().config = null;
        PluginX.init(RuntimeEnvironment.getApplication(), "com.velrovo.naga.plugin.PluginFactoryImpl");
        // The stub takes its port from the plug-in's own service URL, so the plug-in's requests
        // reach it.
        service = AdServiceStub.start(folder.getRoot(),
                Uri.parse(PluginX.getContext().getString(R.string.naga_ad_service_url)).getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWebView webView = new AdWebView(activity);
        AdInfo ad = new AdInfo();
        ad.reporter = new AdInfo.Reporter();
        ad.reporter.reportId = "r1";
        new AdWebViewInitializer().init(webView, activity, "about:blank", ad, activity);
        ShadowWebView page = shadowOf(webView);
        AdWebViewInitializer.PageBridge bridge =
                (AdWebViewInitializer.PageBridge) page.getJavascriptInterface("nagabridge");

        bridge.reportStatus(5);
        // reportStatus(5) records exactly one event, of type "report" and named "event_5".
        assertEquals("[report event_5]", recorded.toString());

        bridge.requestRewardAd("r");
        // A null "before" accepts the first script that is evaluated.
        JSONObject reply = awaitReply(page, null);
        assertEquals("true", reply.getString("succeed"));
        // The reply's ad_id must match the id of the RewardAd most recently created.
        assertEquals(RewardAd.lastId, reply.getInt("ad_id"));
        assertEquals("d1", reply.getString("dsp_ids"));

        bridge.requestRewardAd("none");
        // Passing the current script makes it wait for a new reply instead of reading the previous
        // one again.
        reply = awaitReply(page, page.getLastEvaluatedJavascript());
        assertEquals("false", reply.getString("succeed"));
        assertEquals("Network error", reply.getString("error_msg"));
    }

    @Test
    public void bridgeResponsesAndPackageNames() throws Exception {
        // A null response gives succeed "false" with the error. A non-null response gives "true"
        // with the response as the string response_json, and the error is dropped.
        assertEquals("{\"succeed\":\"false\",\"error_msg\":\"e\"}", BridgeContext.buildResponse(null, null, "e").toString());
        assertEquals("{\"succeed\":\"true\",\"response_json\":\"{}\"}", BridgeContext.buildResponse(null, "{}", "e").toString());
        PackageNameParser parser = new PackageNameParser(null, null);
        // A missing package_name gives an empty string, while unreadable JSON or null gives null.
        assertEquals("com.a", parser.extractPackageName("{\"package_name\":\"com.a\"}"));
        assertEquals("", parser.extractPackageName("{}"));
        assertNull(parser.extractPackageName("bad"));
        assertNull(parser.extractPackageName(null));
    }
}
