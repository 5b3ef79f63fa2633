/*
 * Callbacks a video player makes as playback starts, shows progress, changes size, pauses,
 * completes or fails.
 */
package com.velrovo.naga.plugin.ads.internal.widget.video.player;

/**
 * Hears the state of a {@link VideoPlayer}.
 */
public interface VideoPlayerListener {

    void onStart();

    void onProgressShown();

    void onVideoSizeChanged(int width);

    void onComplete();

    void onVideoCompleted(boolean replay);

    void onPlayerError(int errorCode, int more);

    void onPaused();
}
