package com.velrovo.naga.plugin.ads.download;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.display.UrlUtil;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fires an ad's download tracking urls. startTrack holds the params added to the download start
 * urls, finishTrack those added to the urls sent once the download is done (success and install).
 */
public class AdTracker {

    public final Map<String, String> startTrack = new HashMap<>();
    public final Map<String, String> finishTrack = new HashMap<>();

    /**
     * A tracker for the track id; it starts with the params of its parent, when there is one.
     */
    public static AdTracker create(String trackId, AdTracker parent) {
        AdTracker tracker = new AdTracker();
        if (parent != null) {
            tracker.startTrack.putAll(parent.startTrack);
            tracker.finishTrack.putAll(parent.finishTrack);
        }
        // The track id goes in after the parent's params, so it replaces any track_id the parent
        // carried. A null id is stored as a null value.
        tracker.putParam("track_id", trackId, tracker.startTrack);
        tracker.putParam("track_id", trackId, tracker.finishTrack);
        return tracker;
    }

    public static AdTracker create(AdSession session) {
        // A session without ad data gives a tracker whose track_id is null.
        return create(session.adData != null ? session.adData.piid : null, null);
    }

    public void putParam(String key, String value, Map<String, String> track) {
        track.put(key, value);
    }

    /**
     * Requests each url with the params appended; a null list fires nothing.
     */
    public void track(List<String> urls, Map<String, String> params) {
        // Each url is requested on its own, one after another, with the same params appended to
        // each.
        if (urls != null) {
            for (String url : urls) {
                AdHelper.requestUrl(UrlUtil.appendParams(url, params), null);
            }
        }
    }
}
