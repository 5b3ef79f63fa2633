package com.velrovo.naga.plugin.ads.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.base.cache.DiskCache;
import com.velrovo.naga.plugin.ads.browser.BrowserActivity;
import com.velrovo.naga.plugin.ads.core.parser.AdResponseParser;
import com.velrovo.naga.plugin.ads.core.splash.AdViewLoader;
import com.velrovo.naga.plugin.ads.core.cache.WebResourceCacheImpl;
import com.velrovo.naga.plugin.ads.data.model.AdResource;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.internal.widget.base.Displayable;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugini.PluginX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlAdViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A down and an up at (5, 5), 50 ms apart, so the view sees a complete tap before the next
     * navigation.
     */
    void tap(HtmlAdView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void htmlAdReportsLoadClickAndClose() throws Exception {
        AdSession s = new AdSession();
        s.adData = new AdResponseParser(null).parseAd("{\"adm\":{\"clickthrough\":\"https://ct.example/\","
                + "\"html\":\"<a href='naga://clickthrough?area=img'>ad</a>\"}}");
        final List<Displayable> shown = new ArrayList<>();
        // The loader hands the ready Displayable to onViewReady; the HtmlAdView is the first child
        // of that AdView.
        new AdViewLoader(new AdViewLoader.Callback() {
            public void onViewReady(Displayable d) { shown.add(d); }
            public void onError(AdEvent event) { }
        }).load(activity, s);
        HtmlAdView view = (HtmlAdView) ((AdView) shown.get(0)).getChildAt(0);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("clickthrough"));
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageFinished(view, "");
        client.onReceivedError(view, -2, "lookup", "https://ad.example/x");
        assertTrue(client.shouldOverrideUrlLoading(view, "naga://webloaded"));
        assertTrue(client.shouldOverrideUrlLoading(view, "naga://clickthrough?area=img"));
        assertTrue(client.shouldOverrideUrlLoading(view, "naga://clickcta?area=btn"));
        // a page that navigates by itself is no click; the same url just after a tap is one
        assertFalse(client.shouldOverrideUrlLoading(view, "https://land.example/"));
        tap(view);
        assertTrue(client.shouldOverrideUrlLoading(view, "https://land.example/"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://land.example/"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mraid://close?area=corner"));

        // Records keep insertion order and contain only these four keys; the clickthrough and
        // clickcta urls add no record here.
        assertEquals("[loaded, html_load_error, webloaded, close]", s.records.keySet().toString());
        // The close record holds the area query parameter of the mraid url.
        assertEquals("corner", s.records.get("close"));
        // the latest started activity comes first
        for (String url : new String[]{"https://land.example/", "https://ct.example/", "https://ct.example/"}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), intent.getStringExtra(PluginX.EXTRA_DELEGATE));
            assertEquals(url, intent.getStringExtra("url"));
        }
        assertTrue(view.pageFinished);
    }

    @Test
    public void listedResourcesComeFromTheCache() throws Exception {
        // AdHelper.diskCache is static; this test installs a cache in a temporary folder with a
        // size argument of 1 << 20, which is 1,048,576, and resets it to null at the end.
        AdHelper.diskCache = new DiskCache(folder.newFolder(), 1 << 20);
        AdHelper.diskCache.put("logo", new byte[]{1, 2, 3});
        HtmlAdView view = new HtmlAdView(activity);
        // The resource list maps the cdn url to cache key "logo" with its mime type.
        view.setWebResourceCache(new WebResourceCacheImpl(Collections.singletonList(
                new AdResource("https://cdn.example/logo.png", "logo", "image/png"))));
        WebViewClient client = shadowOf(view).getWebViewClient();

        WebResourceResponse response = client.shouldInterceptRequest(view, "https://cdn.example/logo.png");
        assertEquals("image/png", response.getMimeType());
        assertArrayEquals(new byte[]{1, 2, 3}, read(response.getData()));
        // An unlisted url returns null, so the WebView fetches it itself.
        assertNull(client.shouldInterceptRequest(view, "https://cdn.example/other.png"));
        AdHelper.diskCache = null;
    }

    @Test
    public void destroyedOneSecondAfterDetachUnlessReattached() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        HtmlAdView view = new HtmlAdView(activity);
        root.addView(view);
        root.removeView(view);
        root.addView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(view.destroyed);

        root.removeView(view);
        // After a single detach, 900 ms is not enough and 1100 ms in total is, which brackets the
        // one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(view.destroyed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(view.destroyed);
    }

    /**
     * Reads the stream one byte at a time until read returns -1.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
