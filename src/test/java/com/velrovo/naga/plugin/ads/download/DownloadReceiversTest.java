package com.velrovo.naga.plugin.ads.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.core.listener.DownloadEventCallback;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.html.DownloadStatusForwarder;
import com.velrovo.naga.plugin.ads.installflow.PackageAddedReceiver;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.model.DownloadInfo;
import com.velrovo.naga.plugin.ads.session.DownloadScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

    static final String URL = "http://localhost/game.apk";

    final List<String> statuses = new ArrayList<>();
    Application app;
    AbstractDownloader downloader;
    DownloadTask task;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdSession session = new AdSession();
        session.adData = new AdData();
        session.adData.details = new AdDetails();
        session.adData.details.appPkgName = "com.example.game";
        // the end card's pre-download
        downloader = AdHelper.createDownloader("app1", app);
        DownloadCallback callback = new DownloadCallback(DownloadInfo.create(session, URL, DownloadScene.REWARD_PRE_DOWNLOAD),
                AdTracker.create(session), app);
        callback.forwarder = new DownloadStatusForwarder(new DownloadEventCallback() {
            public void onProgress(String u, String t, String p, long now, long total) { statuses.add("progress " + now); }
            public void onStarted(String u, String t, String p) { statuses.add("started"); }
            public void onFailed(String u, String t, String p, long now, long total) { statuses.add("failed " + now); }
            public void onPaused(String u, String t, String p, long now, long total) { statuses.add("paused " + now); }
            public void onInstalled(String u, String t, String p) { statuses.add("installed"); }
        });
        task = DownloadRequest.create(session, URL, DownloadScene.REWARD_PRE_DOWNLOAD).build();
        downloader.startDownload(task, callback, null);
    }

    @After
    public void tearDown() {
        AbstractDownloader.downloaders.clear();
    }

    ShadowDownloadManager systemDownloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    void notification(String action) {
        new DownloadNotificationReceiver().onReceive(app, new Intent(action).putExtra(AbstractDownloader.EXTRA_URL, URL));
    }

    @Test
    public void notificationActionsPauseResumeClickAndCancel() {
        shadowOf(systemDownloads().getRequest(task.downloadId)).setBytesSoFar(40);
        notification(DownloadNotificationReceiver.ACTION_PAUSE);
        assertEquals(0, systemDownloads().getRequestCount());
        assertTrue(downloader.hasTask("com.example.game"));

        notification(DownloadNotificationReceiver.ACTION_RESUME);
        assertEquals(1, systemDownloads().getRequestCount());
        assertEquals(URL, shadowOf(systemDownloads().getRequest(task.downloadId)).getUri().toString());

        notification(DownloadNotificationReceiver.ACTION_CLICK);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(systemDownloads().getRequest(task.downloadId)).setBytesSoFar(70);
        notification(DownloadNotificationReceiver.ACTION_CANCEL);
        assertEquals(0, systemDownloads().getRequestCount());
        assertFalse(downloader.hasTask(URL));
        assertEquals("[started, paused 40, failed 70]", statuses.toString());
    }

    @Test
    public void theInstalledPackageEndsItsDownloadedTask() {
        shadowOf(systemDownloads().getRequest(task.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadCompleteReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task.downloadId));
        assertFalse(downloader.hasTask("com.example.game"));

        PackageAddedReceiver.instance.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        assertTrue(downloader.tasks.containsKey(URL));
        PackageAddedReceiver.instance.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertTrue(downloader.tasks.isEmpty());
        assertEquals("[started, progress 0, installed]", statuses.toString());
    }
}
