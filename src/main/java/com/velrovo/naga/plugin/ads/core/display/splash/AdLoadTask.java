/*
 * Hands one requested splash session to an AdCallbackHolder when run, so that the slot's next
 * fetch can take it with AdCallbackHolder.take instead of asking the service again.
 */
package com.velrovo.naga.plugin.ads.core.display.splash;

import android.os.SystemClock;

import com.velrovo.naga.plugin.ads.core.splash.AdCallbackHolder;
import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * Keeps a requested splash ad for the slot's next fetch.
 */
public class AdLoadTask implements Runnable {

    public final String placementId;
    public final AdSession session;
    public final AdCallbackHolder callback;

    public AdLoadTask(String placementId, AdSession session, AdCallbackHolder callback) {
        this.placementId = placementId;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The session is stamped before it is stored, so a fetch that takes it always finds the
        // preload time recorded.
        session.record("preload", String.valueOf(SystemClock.elapsedRealtime()));
        callback.onAdLoaded(placementId, session);
    }
}
