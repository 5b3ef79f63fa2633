package com.velrovo.naga.plugin.ads.download;

import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.model.DownloadInfo;
import com.velrovo.naga.plugin.ads.session.DownloadScene;

/**
 * What to download and how; build() makes the task a downloader runs.
 */
public class DownloadRequest {

    public String url;
    public String adId;
    public String dsp;
    public String appName;
    public String packageName;
    /**
     * The apk mime type; set another one for a file that is not an app.
     */
    public String mimeType = "application/vnd.android.package-archive";
    public String apkFileName;
    public String fileName;
    public ActionMode actionMode = ActionMode.BROADCAST;
    public VisibilityMode visibilityMode = VisibilityMode.VISIBILITY_VISIBLE;
    public boolean showInstallDialog;
    public DownloadPolicy networkPolicy = DownloadPolicy.WIFI_AND_CELLULAR;
    public boolean installAfterDownload;
    /** A silent download shows no notification, whatever its visibility mode. */
    public boolean silent;
    public DownloadInfo info;

    public static DownloadRequest builder() {
        return new DownloadRequest();
    }

    /**
     * A request for the session's ad, downloaded ahead of the click: it is silent until told
     * otherwise and does not install by itself, and the file takes the ad's apk name when it has one.
     */
    public static DownloadRequest create(AdSession session, String url, DownloadScene scene) {
        DownloadRequest request = new DownloadRequest();
        request.info = DownloadInfo.create(session, url, scene);
        request.url = url;
        // The info's target is used without a null check, so a null target throws here.
        request.appName = request.info.target.appName;
        request.packageName = request.info.target.packageName;
        String apkName = request.info.details != null ? request.info.details.apkName : null;
        // An empty or missing apk name falls back to a name built from the url.
        request.apkFileName = TextUtils.isEmpty(apkName) ? AbstractDownloader.buildApkFileName(url, null) : apkName;
        // This overrides the visible default, so the download shows no notification until silent
        // is cleared.
        request.silent = true;
        return request;
    }

    public DownloadTask build() {
        return new DownloadTask(this);
    }
}
