/*
 * Drives one end-card pre-download through the system notification and broadcast receivers, then
 * checks what the download task, the system DownloadManager and the end-card page see. Setup
 * builds an end card whose ad details name one package and one download url, and wires a JsBridge
 * to a page. It posts download_apk, then finds the task in the downloader under that url. After
 * each step, pageHeard pulls the last status the bridge sent to the page out of the page's last
 * evaluated script. Config and the static downloader registry are cleared after each test, so
 * tests do not share tasks.
 */
package com.velrovo.naga.plugin.ads.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.html.HtmlAdView;
import com.velrovo.naga.plugin.ads.html.JsBridge;
import com.velrovo.naga.plugin.ads.installflow.PackageAddedReceiver;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView;
import com.velrovo.naga.plugin.ads.ui.component.reward.PlayButtonInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;


@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

    /**
     * Key of the task in downloader.tasks and the url extra that each notification intent carries.
     */
    static final String URL = "http://localhost/game.apk";

    Application app;
    AbstractDownloader downloader;
    DownloadTask task;
    JsBridge bridge;
    HtmlAdView page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shared config singleton needs an app_id before the download starts; tearDown resets
        // it to null.
        ConfigManager.getInstance().config = new JSONObject().put("app_id", "app1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The end card gets its activity, session, ad details and play-button package set by hand;
        // the bridge reads the download url and package from them.
        EndCardView endCard = new EndCardView(activity);
        endCard.activity = activity;
        endCard.session = new AdSession();
        endCard.session.adData = new AdData();
        AdDetails details = endCard.session.adData.details = new AdDetails();
        details.appPkgName = "com.example.game";
        details.downloadType = 1;
        details.downloadUrl = URL;
        endCard.playButtonInfo = new PlayButtonInfo();
        endCard.playButtonInfo.packageName = "com.example.game";
        page = new HtmlAdView(activity);
        bridge = new JsBridge(activity, page, null, new EndCardView.EndCardViewCallback(endCard));
        // the end card's pre-download
        post("{}", "download_apk");
        // The bridge's download is registered in the downloader that AdUtils returns for the app,
        // keyed by url.
        downloader = AdUtils.getDownloader(app);
        task = downloader.tasks.get(URL);
        // The enqueued system request shows a notification while running and after completion, and
        // the page has already heard "started" with no byte count.
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                shadowOf(systemDownloads().getRequest(task.downloadId)).getNotificationVisibility());
        assertEquals("started", pageHeard());
    }

    @After
    public void tearDown() {
        ConfigManager.getInstance().config = null;
        // AbstractDownloader.downloaders is static; clearing it keeps one test's tasks out of the
        // next.
        AbstractDownloader.downloaders.clear();
    }

    /**
     * Bridge targets may post work to the main looper, so idling it makes their effects visible
     * before the caller asserts.
     */
    String post(String message, String target) {
        String answer = bridge.postMessage(message, target);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The last download status the end-card page heard, with its byte count when it has one. */
    String pageHeard() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // "nagaOnMessage(" is 14 characters long, so the +14 starts the cut just past the
        // parenthesis, and the cut ends before the ,"download_status" target argument.
        String message = script.substring(script.indexOf("nagaOnMessage(") + 14, script.indexOf(",\"download_status\""));
        // The first argument is a JSON string literal; wrapping it as "[...]" lets JSONArray
        // unescape it, and the result is parsed again as the status object.
        JSONObject status = new JSONObject(new JSONArray("[" + message + "]").getString(0));
        // Example: status "paused" with now 40 gives "paused 40"; a now of 0 gives just "started".
        return status.getString("status") + (status.getLong("now") > 0 ? " " + status.getLong("now") : "");
    }

    ShadowDownloadManager systemDownloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    void notification(String action) {
        // The receiver finds the task by the url extra, not by a download id.
        new DownloadNotificationReceiver().onReceive(app, new Intent(action).putExtra(AbstractDownloader.EXTRA_URL, URL));
    }

    @Test
    public void notificationActionsPauseResumeClickAndCancel() throws Exception {
        // Bytes so far are set on the system request so the pause report can carry them.
        shadowOf(systemDownloads().getRequest(task.downloadId)).setBytesSoFar(40);
        // Pause removes the request from the DownloadManager but keeps the task, and the page
        // hears 40 bytes.
        notification(DownloadNotificationReceiver.ACTION_PAUSE);
        assertEquals("paused 40", pageHeard());
        assertEquals(0, systemDownloads().getRequestCount());
        assertTrue(downloader.hasTask("com.example.game"));

        // Resume enqueues the same url again, and task.downloadId now points at the new request.
        notification(DownloadNotificationReceiver.ACTION_RESUME);
        assertEquals(1, systemDownloads().getRequestCount());
        assertEquals(URL, shadowOf(systemDownloads().getRequest(task.downloadId)).getUri().toString());

        notification(DownloadNotificationReceiver.ACTION_CLICK);
        // Click opens the system downloads screen.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());

        // Cancel drops the system request and the task, and reports "failed" with the last byte
        // count, 70.
        shadowOf(systemDownloads().getRequest(task.downloadId)).setBytesSoFar(70);
        notification(DownloadNotificationReceiver.ACTION_CANCEL);
        assertEquals(0, systemDownloads().getRequestCount());
        assertFalse(downloader.hasTask(URL));
        assertEquals("failed 70", pageHeard());
    }

    @Test
    public void theInstalledPackageEndsItsDownloadedTask() throws Exception {
        // The query answers "1" while the task is only enqueued, and "2" once the completion
        // broadcast has been handled.
        assertEquals("1", post("{\"key\":\"play_plugin\"}", "query_download_status"));
        shadowOf(systemDownloads().getRequest(task.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion receiver matches the task by the download id in the broadcast.
        new DownloadCompleteReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task.downloadId));
        assertFalse(downloader.hasTask("com.example.game"));
        assertEquals("2", post("{\"key\":\"play_plugin\"}", "query_download_status"));
        // a pre-download does not install by itself
        assertNull(shadowOf(app).getNextStartedActivity());

        // An install of another package leaves the task alone; only the ad's own package clears
        // the tasks and tells the page "installed".
        PackageAddedReceiver.instance.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        assertTrue(downloader.tasks.containsKey(URL));
        PackageAddedReceiver.instance.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertTrue(downloader.tasks.isEmpty());
        assertEquals("installed", pageHeard());
    }
}
