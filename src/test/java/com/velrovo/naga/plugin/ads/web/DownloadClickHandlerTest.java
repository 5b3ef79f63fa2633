/*
 * Runs a web page's APK download click through DownloadClickHandler against Robolectric's shadow
 * DownloadManager, with a local HTTP server collecting the ad's tracking requests. setUp builds
 * the ad from an AdSession whose tracking URLs point at that server, and records event names and
 * started file names in lists. click() runs the handler and looks the task up in the "app1"
 * downloader. complete() then marks the shadow request successful and delivers the completion
 * broadcast itself. tearDown clears the static recorder, config and downloaders so that state set
 * by one test cannot leak into the next.
 */
package com.velrovo.naga.plugin.ads.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.download.AbstractDownloader;
import com.velrovo.naga.plugin.ads.download.ActionMode;
import com.velrovo.naga.plugin.ads.download.DownloadCompleteReceiver;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.model.AdSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadClickHandlerTest {

    /**
     * The shadow DownloadManager never fetches this, so nothing needs to listen at this address.
     */
    static final String URL = "http://localhost/app.apk";

    /**
     * Only event names are kept; the type and params passed to the recorder are dropped.
     */
    final List<String> events = new ArrayList<>();
    final List<String> started = new ArrayList<>();
    /**
     * Synchronized because the HttpServer handler adds entries on the server's own thread while
     * the test thread reads the list.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    Application app;
    HttpServer tracking;
    AdInfo ad;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        tracking = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        tracking.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().toString());
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        tracking.start();
        // Built from the port that was actually bound, so every tracking URL below reaches this
        // server.
        String base = "http://localhost:" + tracking.getAddress().getPort();
        NagaSdkConfig.recorder = (type, name, params) -> events.add(name);
        AdHelper.initialize();
        // The app_id "app1" is the same key that click() and session.appInfo use to reach the
        // downloader.
        ConfigManager.getInstance().config = new JSONObject().put("cipher", "1, key").put("app_id", "app1");
        AdSession session = new AdSession();
        session.appInfo = "app1";
        session.adData = new AdData();
        session.adData.piid = "piid1";
        session.adData.details = new AdDetails();
        session.adData.details.downStartUrls = Collections.singletonList(base + "/start");
        session.adData.details.downSuccUrls = Collections.singletonList(base + "/succ");
        session.adData.details.installStartUrls = Collections.singletonList(base + "/install");
        session.adData.details.visibility = 2;
        ad = AdInfo.create(session, URL);
        ad.downloadListener = (url, apkFileName) -> started.add(apkFileName);
    }

    @After
    public void tearDown() {
        tracking.stop(0);
        NagaSdkConfig.recorder = null;
        ConfigManager.getInstance().config = null;
        AbstractDownloader.downloaders.clear();
    }

    ShadowDownloadManager systemDownloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    DownloadTask click(String url) {
        // There is no WebView, and the user agent is "UA"; that agent also goes into the expected
        // APK file name through buildApkFileName(URL, "UA").
        new DownloadClickHandler(ad, app).handleDownload(null, url, "UA");
        // Tasks are keyed by the download URL, so two clicks on one URL find the same task.
        return AdHelper.getDownloadManager("app1", app).tasks.get(url);
    }

    void complete(DownloadTask task) {
        // The status has to be set on the shadow request first; the broadcast is then handed
        // straight to a new receiver with the task's download id, as the system would send it.
        shadowOf(systemDownloads().getRequest(task.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadCompleteReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task.downloadId));
    }

    @Test
    public void aDownloadClickIsReportedDownloadedTrackedAndInstalled() throws Exception {
        DownloadTask task = click(URL);

        // A click records exactly one event, the one named by eventName(104), before the download
        // finishes.
        assertEquals(Collections.singletonList(AdHelper.eventName(104)), events);
        assertEquals(1, systemDownloads().getRequestCount());
        assertEquals(Collections.singletonList(AbstractDownloader.buildApkFileName(URL, "UA")), started);
        // the same downloader, however it is asked for
        assertEquals(AdHelper.getDownloadManager("app1", app), AdHelper.createDownloader(AdHelper.toAppInfo(null), app));

        complete(task);
        assertTrue(task.done);
        // The install prompt is the next activity started: a VIEW intent carrying the APK MIME
        // type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Tracking hits arrive on other threads, so this polls every 20 ms for up to 5 s until
        // three have come in.
        for (long end = System.currentTimeMillis() + 5000; hits.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // containsAll ignores order and any extra hits; each tracking URL must carry
        // track_id=piid1 taken from the session's piid. hits.toString() serves as the failure
        // message.
        assertTrue(hits.toString(), hits.containsAll(Arrays.asList(
                "/start?track_id=piid1", "/succ?track_id=piid1", "/install?track_id=piid1")));
    }

    @Test
    public void nothingHappensForANonNetworkUrlOrWithoutAnAd() {
        // A file: URL is not a network URL, so the handler ignores it.
        new DownloadClickHandler(ad, app).handleDownload(null, "file:///sdcard/app.apk", "UA");
        // Without an ad the handler does nothing, even for a valid network URL.
        new DownloadClickHandler(null, app).handleDownload(null, URL, "UA");
        assertEquals(0, systemDownloads().getRequestCount());
        assertTrue(events.isEmpty());
        assertTrue(started.isEmpty());
    }

    @Test
    public void clickModeVisibilityAndNetworkPolicyShapeTheDownload() {
        // Each row is {clickMode, visibility, networkPolicy}. Row 0 gives BROADCAST, a hidden
        // notification and ~0, meaning every network type. Row 1 gives PAGE_STATUS, a notification
        // on completion and mobile only. Row 2 (clickMode 5) gives PAGE_STATUS, the install
        // dialog, a notification on completion and wifi or mobile.
        int[][] cases = {{0, 0, 0}, {1, 1, 1}, {5, 2, 2}};
        int[] visibility = {DownloadManager.Request.VISIBILITY_HIDDEN,
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED};
        int[] networks = {~0, DownloadManager.Request.NETWORK_MOBILE,
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE};
        for (int i = 0; i < cases.length; i++) {
            ad.clickMode = cases[i][0];
            ad.visibility = cases[i][1];
            ad.networkPolicy = cases[i][2];
            // URL + i gives each row its own URL; repeating a URL would return the task already
            // made for it.
            DownloadTask task = click(URL + i);
            assertEquals(i == 0 ? ActionMode.BROADCAST : ActionMode.PAGE_STATUS, task.request.actionMode);
            // Only row 2, clickMode 5, asks for the install dialog.
            assertEquals(i == 2, task.request.showInstallDialog);
            assertEquals(visibility[i], shadowOf(systemDownloads().getRequest(task.downloadId)).getNotificationVisibility());
            assertEquals(networks[i], shadowOf(systemDownloads().getRequest(task.downloadId)).getAllowedNetworkTypes());
        }
    }

    @Test
    public void anAlreadyDownloadedFileIsNotFetchedAgain() throws Exception {
        DownloadTask first = click(URL);
        complete(first);
        // The shadow download writes no file, so the test creates it in the app's external
        // Downloads folder under the task's APK name, where a finished download would be.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), first.request.apkFileName);
        assertTrue(file.createNewFile());

        // The second click finds the file, so it enqueues nothing and reuses the first task's
        // download id, already marked done.
        DownloadTask second = click(URL);
        assertEquals(1, systemDownloads().getRequestCount());
        assertTrue(second.done);
        assertEquals(first.downloadId, second.downloadId);
    }
}
