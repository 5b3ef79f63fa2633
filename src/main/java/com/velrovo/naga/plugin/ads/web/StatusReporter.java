/*
 * Forwards web status events for an ad to AdHelper.report, tagged with the ad reporter's reportId.
 */
package com.velrovo.naga.plugin.ads.web;

import android.content.Context;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.download.AdTracker;

public class StatusReporter implements WebCallbacks.StatusListener {
    public Context context;
    public AdTracker tracker;

    public AdInfo ad;

    public void reportStatus(int type) {
        // With no ad set, a status event is dropped silently.
        if (ad != null) {
            AdHelper.report(ad.reporter.reportId, type, null, null);
        }
    }

    public StatusReporter(AdInfo ad, Context context) {
        this.ad = ad;
        this.context = context;
    }
}
