/*
 * Plain holder set by its constructor, which stores the given lists as they are: the deeplink uri,
 * a bundle, the tracking and leave url lists and two window lengths.
 */
package com.velrovo.naga.plugin.ads.data.model;

import java.util.List;

/** The "deferred_deeplink" object of an ad. */
public class DeferredDeeplink {
    public String uri;
    public String bundle;
    public List<String> tracking;
    public List<String> leave;
    public long leaveDetectWindow;
    public long leaveFireWindow;

    public DeferredDeeplink(String uri, String bundle, List<String> tracking, List<String> leave,
                            long leaveDetectWindow, long leaveFireWindow) {
        this.uri = uri;
        this.bundle = bundle;
        this.tracking = tracking;
        this.leave = leave;
        this.leaveDetectWindow = leaveDetectWindow;
        this.leaveFireWindow = leaveFireWindow;
    }
}
