package com.velrovo.naga.plugin.ads.event;

import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * Hands ad errors raised away from a listener, such as in an activity, to the session's listener.
 */
public class AdEventBus {

    /**
     * One shared instance; the bus keeps no state of its own.
     */
    public static final AdEventBus instance = new AdEventBus();

    public static AdEventBus getInstance() {
        return instance;
    }

    /**
     * The event reaches the session's listener; without a session or a listener it is dropped.
     */
    public void post(int type, AdEvent event, AdSession session) {
        if (session != null && session.listener != null) {
            // The type is not used. Every event arrives at the listener as an error.
            session.listener.onError(event);
        }
    }
}
