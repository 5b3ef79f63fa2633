package com.velrovo.naga.plugin.ads.model;

import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.display.splash.AdDetail;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdStateListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One loaded ad on its way to the screen: the parsed data, the request it answers, the view it is
 * shown in and the listener that hears its state.
 */
public class AdSession {

    /**
     * May be null. DownloadInfo.create checks it before reading its details.
     */
    public AdData adData;
    public AdDetail.ViewHolder viewHolder;
    public AdStateListener listener;
    public AdInfo adInfo;
    /**
     * The app id that the ad's downloads belong to.
     */
    public String appInfo;
    /**
     * Keeps insertion order, so records read back in first-recorded order. A repeated key keeps
     * its first position but takes the new value.
     */
    public final Map<String, String> records = new LinkedHashMap<>();

    /**
     * Keeps a step of the ad's life, such as its load time; a later value under the same key wins.
     */
    public void record(String key, String value) {
        records.put(key, value);
    }
}
