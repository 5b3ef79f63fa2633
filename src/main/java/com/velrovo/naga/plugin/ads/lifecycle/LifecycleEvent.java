package com.velrovo.naga.plugin.ads.lifecycle;

/**
 * Host-activity lifecycle events that a landing page is told about.
 */
public enum LifecycleEvent {
    /**
     * Pages receive these constant names as they stand, so renaming one changes what pages see.
     */
    ON_ACTIVITY_CREATE,
    ON_ACTIVITY_RESTART,
    ON_ACTIVITY_PAUSE
}
