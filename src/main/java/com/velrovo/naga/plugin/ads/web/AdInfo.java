package com.velrovo.naga.plugin.ads.web;

import com.velrovo.naga.ads.WebDownloadListener;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * The ad behind a web page (landing page or end card): what its downloads and reports need.
 */
public class AdInfo {

    public static class Reporter {
        /** The app id whose download manager runs the ad's downloads. */
        public String appId;
        /** The id status reports are made under. */
        public String reportId;
    }

    public AdSession session;
    public String trackId;
    public String id;
    public String dsp;
    public String appName;
    public int clickMode;
    public int visibility;
    public int networkPolicy;
    /** 1 shows the landing page full screen, without the toolbar. */
    public int displayMode;
    public boolean installAfterDownload;
    /** Empty for a page opened without an ad. */
    public Reporter reporter = new Reporter();
    /** Set by the host app when it wants to hear of downloads. */
    public WebDownloadListener downloadListener;

    /**
     * The session, its adData and the details must all be set; a null at any level throws.
     */
    public static AdInfo create(AdSession session, String url) {
        AdInfo info = new AdInfo();
        info.session = session;
        // The app id comes from the session, not from the ad data.
        info.reporter.appId = session.appInfo;
        AdData data = session.adData;
        info.trackId = data.piid;
        info.reporter.reportId = data.reportInfo;
        AdDetails details = data.details;
        info.id = details.ids;
        info.dsp = details.source;
        info.appName = details.title;
        // landingPageStyle feeds displayMode, where 1 means full screen without the toolbar.
        info.displayMode = details.landingPageStyle;
        info.installAfterDownload = details.autoInstall;
        info.clickMode = details.clickMode;
        info.visibility = details.visibility;
        info.networkPolicy = details.networkPolicy;
        return info;
    }
}
