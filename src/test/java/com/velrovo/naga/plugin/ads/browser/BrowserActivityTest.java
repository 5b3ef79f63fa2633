package com.velrovo.naga.plugin.ads.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.velrovo.naga.plugin.PluginFactoryImpl;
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

    static final String URL = "http://localhost:18480/landing.html";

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
        controller = Robolectric.buildActivity(ProxyActivity.class,
                BrowserActivity.getStartIntent(app, url, info, null)).setup();
        proxy = controller.get();
        browser = (BrowserActivity) proxy.delegate;
        page = browser.webView == null ? null : shadowOf(browser.webView);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(String name) {
        return proxy.findViewById(browser.resource.id().idOf(name));
    }

    void loadPage() {
        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(browser.webView, URL, null);
        client.onPageFinished(browser.webView, URL);
    }

    @Test
    public void opensLoadsShowsTitleAndClosesFromThePage() {
        open(URL, new AdInfo());
        assertEquals(URL, page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(browser.webView, URL, null);
        assertEquals(View.VISIBLE, view("progressBar").getVisibility());
        page.getWebViewClient().onPageFinished(browser.webView, URL);
        assertEquals(View.GONE, view("progressBar").getVisibility());
        page.getWebChromeClient().onReceivedTitle(browser.webView, "Landing");
        assertEquals("Landing", browser.titleView.getText().toString());

        view("closeBtn").performClick();
        // The close goes to the page first; the page answers through nagabridge.
        assertTrue(page.getLastLoadedUrl().contains("nagabridge.closeLandingPage(true)"));
        assertFalse(proxy.isFinishing());
        ((AdWebViewInitializer.PageBridge) page.getJavascriptInterface("nagabridge")).closeLandingPage(true);
        idle();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void withoutUrlFinishesAtOnce() {
        open(null, new AdInfo());
        assertTrue(proxy.isFinishing());
        assertNull(browser.webView);
    }

    @Test
    public void displayModeOneHidesTheToolbar() {
        AdInfo info = new AdInfo();
        info.displayMode = 1;
        open(URL, info);
        assertEquals(View.GONE, view("toolBar").getVisibility());
    }

    @Test
    public void retryReloadsAfterAPageError() {
        open(URL, new AdInfo());
        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(browser.webView, URL, null);
        client.onReceivedError(browser.webView, -2, "host lookup", URL);
        assertEquals(View.VISIBLE, view("retryBtn").getVisibility());
        assertEquals(View.GONE, view("progressBar").getVisibility());

        view("retryBtn").performClick();
        assertEquals(1, page.getReloadInvocations());
        client.onPageStarted(browser.webView, URL, null);
        assertEquals(View.GONE, view("retryBtn").getVisibility());
    }

    @Test
    public void backWalksHistoryBeforeTheActivity() {
        open(URL, new AdInfo());
        page.pushEntryToHistory(URL);
        page.pushEntryToHistory(URL + "#next");
        proxy.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(proxy.isFinishing());
        proxy.onBackPressed();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void closeFallsBackToTheWebViewWhenThePageFailed() {
        open(URL, new AdInfo());
        page.getWebViewClient().onPageStarted(browser.webView, URL, null);
        page.getWebViewClient().onReceivedError(browser.webView, -2, "host lookup", URL);
        page.getWebViewClient().onPageFinished(browser.webView, URL);
        view("closeBtn").performClick();
        assertEquals(URL, page.getLastLoadedUrl());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void lifecycleEventsReachThePage() {
        open(URL, new AdInfo());
        assertTrue(page.getLastEvaluatedJavascript().contains("\"ON_ACTIVITY_CREATE\""));
        controller.pause();
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"ON_ACTIVITY_PAUSE\""));
        controller.stop().restart();
        idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"ON_ACTIVITY_RESTART\""));
    }
}
