/*
 * Builds the record of one download: its url, the scene it started from and the ad it belongs to.
 * The session factory fills the target from the session's ad details when they exist. The web-page
 * factory runs that first, then overwrites id, dsp and app name with the page's own ad values, so
 * only the package name and details still come from the session.
 */
package com.velrovo.naga.plugin.ads.model;

import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.session.DownloadScene;
import com.velrovo.naga.plugin.ads.web.AdInfo;

/**
 * What is downloaded for which ad, and from where; the details hold the ad's download tracking urls.
 */
public class DownloadInfo {

    public Target target = new Target();
    public DownloadScene source;
    /** 1: the system DownloadManager, the one downloader there is. */
    public int downloaderType = 1;
    public AdDetails details;

    public static class Target {
        public String url;
        public String adId;
        public String dsp;
        public String appName;
        public String packageName;
    }

    public static DownloadInfo create(AdInfo ad, String url) {
        // The scene is always WEB_PAGE here, and the three target fields below replace whatever
        // the session's details gave.
        DownloadInfo info = create(ad.session, url, DownloadScene.WEB_PAGE);
        info.target.adId = ad.id;
        info.target.dsp = ad.dsp;
        info.target.appName = ad.appName;
        return info;
    }

    /**
     * With a null session, ad data or details, only the url and scene are set, details stays null
     * and every ad field of the target stays null.
     */
    public static DownloadInfo create(AdSession session, String url, DownloadScene scene) {
        DownloadInfo info = new DownloadInfo();
        info.target.url = url;
        info.source = scene;
        if (session != null && session.adData != null && session.adData.details != null) {
            info.details = session.adData.details;
            info.target.adId = info.details.ids;
            info.target.dsp = info.details.source;
            info.target.appName = info.details.title;
            info.target.packageName = info.details.appPkgName;
        }
        return info;
    }
}
