/*
 * Receives a page's download events, each keyed by download url, target and package name;
 * progress, failure and pause also carry the now and total counts.
 */
package com.velrovo.naga.plugin.ads.core.listener;

/**
 * The download events a page hears, as DownloadStatusForwarder passes them on.
 */
public interface DownloadEventCallback {

    void onProgress(String downloadUrl, String target, String packageName, long now, long total);

    void onStarted(String downloadUrl, String target, String packageName);

    void onFailed(String downloadUrl, String target, String packageName, long now, long total);

    void onPaused(String downloadUrl, String target, String packageName, long now, long total);

    void onInstalled(String downloadUrl, String target, String packageName);
}
