/*
 * Plain holder for the reward toast bar's timing, type, bar url, toast text, aspect ratio and its
 * two tracking url lists.
 */
package com.velrovo.naga.plugin.ads.data.model;

import java.util.List;

/** The "reward_toast_bar" object of an ad. */
public class RewardToastBar {
    public int appearTime;
    public int duration;
    public int barType;
    public String barUrl;
    public String toastContent;
    public float aspectRatio;
    public float toastDuration;
    public List<String> toastShowTracking;
    public List<String> deeplinkTracking;
}
