package com.velrovo.naga.plugin.ads.data.model;

/** One entry of "prelaunch_actions". */
public class DelayedAction {
    /**
     * Until set, type is 0, uri is null and delay is 0.
     */
    public int type;
    public String uri;
    public long delay;
}
