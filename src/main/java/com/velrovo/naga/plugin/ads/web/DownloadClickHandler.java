/*
 * Turns a download click on an ad web page into a tracked APK download. handleDownload checks the
 * URL and ad, then builds a DownloadInfo and DownloadRequest from the ad's fields. It sends a
 * click event and passes the built task to the app's download manager with a DownloadCallback.
 * Last, it tells the ad's WebDownloadListener, if one is set. The ad field must be set before a
 * click, or nothing happens.
 */
package com.velrovo.naga.plugin.ads.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.URLUtil;

import com.velrovo.naga.ads.WebDownloadListener;
import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.display.JsonUtils;
import com.velrovo.naga.plugin.ads.display.ViewUtil;
import com.velrovo.naga.plugin.ads.download.AbstractDownloader;
import com.velrovo.naga.plugin.ads.download.ActionMode;
import com.velrovo.naga.plugin.ads.download.AdTracker;
import com.velrovo.naga.plugin.ads.download.DownloadCallback;
import com.velrovo.naga.plugin.ads.download.DownloadManager2;
import com.velrovo.naga.plugin.ads.download.DownloadPolicy;
import com.velrovo.naga.plugin.ads.download.DownloadRequest;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.download.VisibilityMode;
import com.velrovo.naga.plugin.ads.model.DownloadInfo;

import java.util.HashMap;

public class DownloadClickHandler implements WebCallbacks.ClickListener {

    public Context context;
    public AdTracker tracker;

    public AdInfo ad;

    public void handleDownload(View view, String url, String userAgent) {
        // Non-network URLs or a null ad skip everything, so no event, no download and no listener
        // call.
        if (URLUtil.isNetworkUrl(url) && ad != null) {
            // apkFileName is what the listener receives, while fileName is a name guessed from the
            // URL with the APK mime type.
            String apkFileName = AbstractDownloader.buildApkFileName(url, userAgent);
            String fileName = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
            DownloadInfo info = DownloadInfo.create(ad, url);
            AdTracker adTracker = AdTracker.create(ad.trackId, tracker);
            DownloadRequest request = DownloadRequest.builder();
            request.url = url;
            request.adId = ad.id;
            request.dsp = ad.dsp;
            request.appName = ad.appName;
            request.mimeType = "application/vnd.android.package-archive";
            request.apkFileName = apkFileName;
            request.fileName = fileName;
            // A clickMode of 0 selects BROADCAST, and any other value selects PAGE_STATUS.
            request.actionMode = ad.clickMode == 0 ? ActionMode.BROADCAST : ActionMode.PAGE_STATUS;
            // A visibility of 1 and a visibility of 2 both make the download visible. Only 2 also
            // asks for the install dialog on the next line.
            request.visibilityMode = (ad.visibility == 0 ? VisibilityMode.VISIBILITY_HIDDEN : VisibilityMode.VISIBILITY_VISIBLE);
            request.showInstallDialog = ad.visibility == 2;
            // A networkPolicy of 0 gives NO_INQUIRY and 1 gives CELLULAR. Any other value, for
            // example 2 or -1, falls through to WIFI_AND_CELLULAR.
            request.networkPolicy = ad.networkPolicy == 0 ? DownloadPolicy.NO_INQUIRY : (ad.networkPolicy == 1 ? DownloadPolicy.CELLULAR : DownloadPolicy.WIFI_AND_CELLULAR);
            request.installAfterDownload = ad.installAfterDownload;
            request.info = info;
            DownloadTask task = request.build();
            // The manager is looked up per reporter appId, so ads from different apps can use
            // different managers.
            DownloadManager2 downloadManager = AdHelper.getDownloadManager(ad.reporter.appId, context);
            Activity activity = ViewUtil.findActivity(view);
            // The report parameters start from the download target and add click details, with
            // click_stage fixed at "0".
            HashMap<String, String> stat = AdHelper.createReportParams(info.target);
            stat.put("ads_click_to", "download");
            stat.put("click_stage", String.valueOf(0));
            stat.put("click_url", info.target.url);
            stat.put("click_source", info.source.name().toLowerCase());
            stat.put("downloader_type", String.valueOf(info.downloaderType));
            String statStr = JsonUtils.toJson(stat).toString();
            // Event 104 is sent before the download starts, so it is recorded even if
            // startDownload later fails.
            AdHelper.sendEvent(AdHelper.eventName(104), statStr);

            DownloadCallback callback = new DownloadCallback(info, adTracker, context);
            downloadManager.startDownload(task, callback, activity);

            // The listener is called after startDownload has been invoked, with the original URL
            // and the computed APK file name.
            WebDownloadListener downloadStartCallback = ad.downloadListener;
            if (downloadStartCallback != null) {
                downloadStartCallback.onDownloadStart(url, apkFileName);
            }
        }
    }

    public DownloadClickHandler(AdInfo ad, Context context) {
        this.ad = ad;
        this.context = context;
    }
}
