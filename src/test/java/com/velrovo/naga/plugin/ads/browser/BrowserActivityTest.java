/*
 * Drives BrowserActivity as the delegate of a ProxyActivity built from its own start intent. Calls
 * to the shadow WebView's clients act as the page's events. Progress and retry views follow start,
 * finish and error, the title comes from the chrome client, and nagabridge handles reports and
 * downloads. The close button hands off to the page's script only after a clean load. Back walks
 * WebView history first, and activity lifecycle events reach the page as script.
 */
package com.velrovo.naga.plugin.ads.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.velrovo.naga.plugin.PluginFactoryImpl;
import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.web.AdInfo;
import com.velrovo.naga.plugin.ads.web.AdWebViewInitializer;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.ProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Built from the service URL resource; the shadow WebView only records the load.
     */
    final String landing = RuntimeEnvironment.getApplication().getString(R.string.naga_ad_service_url) + "/landing.html";

    ActivityController<ProxyActivity> controller;
    ProxyActivity proxy;
    BrowserActivity browser;
    ShadowWebView page;

    @Before
    public void setUp() {
        PluginX.init(RuntimeEnvironment.getApplication(), PluginFactoryImpl.class.getName());
    }

    void open(String url, AdInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the proxy through create, start and resume, which is when BrowserActivity
        // builds its WebView and loads the URL.
        controller = Robolectric.buildActivity(ProxyActivity.class,
                BrowserActivity.getStartIntent(app, url, info, null)).setup();
        proxy = controller.get();
        browser = (BrowserActivity) proxy.delegate;
        // No WebView exists when the activity finished without a URL.
        page = browser.webView == null ? null : shadowOf(browser.webView);
        idle();
    }

    static void idle() {
        // Runs work posted to the main looper, such as TaskScheduler hand-offs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(String name) {
        // View ids are looked up by name through the activity's resource helper.
        return proxy.findViewById(browser.resource.id().idOf(name));
    }

    @Test
    public void opensLoadsShowsTitleAndClosesFromThePage() {
        open(landing, new AdInfo());
        assertEquals(landing, page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(browser.webView, landing, null);
        assertEquals(View.VISIBLE, view("progressBar").getVisibility());
        page.getWebViewClient().onPageFinished(browser.webView, landing);
        assertEquals(View.GONE, view("progressBar").getVisibility());
        page.getWebChromeClient().onReceivedTitle(browser.webView, "Landing");
        assertEquals("Landing", browser.titleView.getText().toString());
        // a page opened without an ad still reports and downloads
        AdWebViewInitializer.PageBridge bridge = (AdWebViewInitializer.PageBridge) page.getJavascriptInterface("nagabridge");
        bridge.reportStatus(2);
        // Goes through DownloadClickHandler; after idling, one DownloadManager request shows that
        // the download was queued.
        page.getDownloadListener().onDownloadStart(landing + ".apk", "UA", null, null, 0);
        idle();
        assertEquals(1, shadowOf((DownloadManager) proxy.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // The load finished without error, so jsCloseEnabled is set and the click sends the close
        // as script instead of finishing.
        view("closeBtn").performClick();
        // The close goes to the page first; the page answers through nagabridge.
        assertTrue(page.getLastLoadedUrl().contains("nagabridge.closeLandingPage(true)"));
        assertFalse(proxy.isFinishing());
        bridge.closeLandingPage(true);
        // closeLandingPage only posts; the activity finishes once the looper runs that task.
        idle();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void withoutUrlFinishesAtOnce() {
        open(null, new AdInfo());
        assertTrue(proxy.isFinishing());
        // The activity gives up before creating a WebView.
        assertNull(browser.webView);
    }

    @Test
    public void displayModeOneHidesTheToolbar() {
        AdInfo info = new AdInfo();
        info.displayMode = 1;
        open(landing, info);
        assertEquals(View.GONE, view("toolBar").getVisibility());
    }

    @Test
    public void retryReloadsAfterAPageError() {
        open(landing, new AdInfo());
        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(browser.webView, landing, null);
        client.onReceivedError(browser.webView, -2, "host lookup", landing);
        // An error shows retry and hides progress until the next load starts.
        assertEquals(View.VISIBLE, view("retryBtn").getVisibility());
        assertEquals(View.GONE, view("progressBar").getVisibility());

        view("retryBtn").performClick();
        // Retry reloads the page once, and the next start hides the button again.
        assertEquals(1, page.getReloadInvocations());
        client.onPageStarted(browser.webView, landing, null);
        assertEquals(View.GONE, view("retryBtn").getVisibility());
    }

    @Test
    public void backWalksHistoryBeforeTheActivity() {
        open(landing, new AdInfo());
        // With two entries the first back press moves within the page history; the second finds
        // none left and finishes the activity.
        page.pushEntryToHistory(landing);
        page.pushEntryToHistory(landing + "#next");
        proxy.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(proxy.isFinishing());
        proxy.onBackPressed();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void closeFallsBackToTheWebViewWhenThePageFailed() {
        open(landing, new AdInfo());
        page.getWebViewClient().onPageStarted(browser.webView, landing, null);
        page.getWebViewClient().onReceivedError(browser.webView, -2, "host lookup", landing);
        // Error then finish leaves failed true, so jsCloseEnabled stays false and the close
        // finishes directly without loading any script.
        page.getWebViewClient().onPageFinished(browser.webView, landing);
        view("closeBtn").performClick();
        assertEquals(landing, page.getLastLoadedUrl());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void lifecycleEventsReachThePage() {
        open(landing, new AdInfo());
        // The create event has already been sent by the time open returns.
        assertTrue(page.getLastEvaluatedJavascript().contains("\"ON_ACTIVITY_CREATE\""));
        controller.pause();
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"ON_ACTIVITY_PAUSE\""));
        // stop followed by restart yields the restart event.
        controller.stop().restart();
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"ON_ACTIVITY_RESTART\""));
    }
}
