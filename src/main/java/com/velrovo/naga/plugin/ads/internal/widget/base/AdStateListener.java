package com.velrovo.naga.plugin.ads.internal.widget.base;

import com.velrovo.naga.plugin.ads.model.AdEvent;

/**
 * Hears the state of a shown ad.
 */
public interface AdStateListener {

    /**
     * Called when the ad fails, with the event that says why.
     */
    void onError(AdEvent event);
}
