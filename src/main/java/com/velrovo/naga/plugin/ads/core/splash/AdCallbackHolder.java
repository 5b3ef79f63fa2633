package com.velrovo.naga.plugin.ads.core.splash;

import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.model.AdSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the preloaded splash ad of each slot until the slot's next fetch takes it.
 */
public class AdCallbackHolder {

    /**
     * Shared by all holders, with one ad per slot id. It is concurrent because fetch tasks take
     * from an executor thread.
     */
    public static final Map<String, AdSession> preloaded = new ConcurrentHashMap<>();

    public final AdInfo ad;

    public AdCallbackHolder(AdInfo ad) {
        this.ad = ad;
    }

    /**
     * A newer ad replaces the one kept for the slot.
     */
    public void onAdLoaded(String slotId, AdSession session) {
        // The ad is stamped with this holder's request before it is kept.
        session.adInfo = ad;
        preloaded.put(slotId, session);
    }

    /**
     * Removes the ad as it returns it; null when nothing is kept for the slot.
     */
    public static AdSession take(String slotId) {
        return preloaded.remove(slotId);
    }
}
