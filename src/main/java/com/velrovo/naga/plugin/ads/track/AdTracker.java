package com.velrovo.naga.plugin.ads.track;

import com.velrovo.naga.plugin.ads.AdHelper;

/**
 * Records the app's ad load calls.
 */
public class AdTracker {

    public static class Holder {
        public static AdTracker tracker = new AdTracker();
    }

    /**
     * Records one load call with the time it was made.
     */
    public void report() {
        // The time is epoch milliseconds, written into the JSON text by hand.
        AdHelper.sendEvent("ad_load", "{\"time\":" + System.currentTimeMillis() + "}");
    }
}
