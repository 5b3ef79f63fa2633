/*
 * Fixed ad errors, each pairing a numeric code with the message the app sees. The shared constants
 * cover the usual cases, and the public constructor allows others.
 */
package com.velrovo.naga.plugin.ads.model;

/**
 * An ad error with the code and message that reach the app's listener.
 */
public class AdEvent {

    /**
     * Codes in the 1000s cover requesting, parsing and showing an ad.
     */
    public static final AdEvent NO_USABLE_AD = new AdEvent(1001, "No usable ad");
    public static final AdEvent NETWORK_ERROR = new AdEvent(1002, "Network error");
    public static final AdEvent PARSE_ERROR = new AdEvent(1003, "Ad response parse error");
    public static final AdEvent NO_AD = new AdEvent(1004, "No ad");
    public static final AdEvent VIEW_LOAD_ERROR = new AdEvent(1005, "Ad view load error");
    /**
     * Codes in the 2000s cover the rewarded video.
     */
    public static final AdEvent START_REWARD_ERROR = new AdEvent(2001, "Start reward activity error");
    public static final AdEvent CREATE_REWARD_VIDEO_ERROR = new AdEvent(2002, "Create reward video error");
    public static final AdEvent REWARD_VIDEO_DATA_ERROR = new AdEvent(2003, "Reward video data error");

    public final int code;
    public final String message;

    public AdEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
