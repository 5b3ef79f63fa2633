package com.velrovo.naga.plugin.ads.event;

import com.velrovo.naga.plugin.ads.model.AdEvent;

/**
 * Carries an ad error event out of view setup.
 */
public class AdException extends RuntimeException {

    public final AdEvent event;

    public AdException(AdEvent event) {
        // The exception message is the event's message, so a null event throws here.
        super(event.message);
        this.event = event;
    }
}
