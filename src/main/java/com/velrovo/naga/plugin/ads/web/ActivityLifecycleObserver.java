package com.velrovo.naga.plugin.ads.web;

import android.app.Activity;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.lifecycle.LifecycleEvent;

/**
 * Tells the page of a web view about its host activity's lifecycle.
 */
public class ActivityLifecycleObserver implements BridgeObserver {

    public Activity owner;
    public JsBridge bridge;

    public ActivityLifecycleObserver(Activity owner, JsBridge bridge) {
        this.owner = owner;
        this.bridge = bridge;
    }

    /**
     * The page gets the event's name under "activity_lifecycle".
     */
    public void dispatch(Activity owner, LifecycleEvent event) {
        // Sends the enum name, such as ON_ACTIVITY_PAUSE. Only the event decides the message; the
        // owner does not.
        bridge.sendToJs(event.name(), "activity_lifecycle");
    }
}
