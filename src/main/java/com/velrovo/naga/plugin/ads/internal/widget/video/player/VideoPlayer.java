/*
 * Wraps one MediaPlayer and registers itself as that player's prepared, completion, error and size
 * listener. play sets the source and prepares it asynchronously, and onPrepared applies the volume
 * flag and starts playback. Errors from the player, and a source that cannot be set, both reach
 * listener.onPlayerError.
 */
package com.velrovo.naga.plugin.ads.internal.widget.video.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Plays one video over {@link MediaPlayer} and tells its listener what happens.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Created together with this object; after release it cannot be used again.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public VideoPlayerListener listener;
    /**
     * Whether the sound is on.
     */
    public boolean volume = true;

    public VideoPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Starts playing the url once it is prepared; a url that cannot be set is a player error.
     */
    public void play(String url) {
        try {
            // A MediaPlayer accepts a data source only while it is idle, so a second play call
            // throws and is reported as an error.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // There is no player error code here, so extra is 0.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void setVolume(boolean volume) {
        this.volume = volume;
        // 1 or 0 for both channels.
        mediaPlayer.setVolume(volume ? 1f : 0f, volume ? 1f : 0f);
    }

    public void stop() {
        try {
            // stop throws IllegalStateException in states such as idle.
            mediaPlayer.stop();
        } catch (IllegalStateException ignore) {
            // a player that never prepared has nothing to stop
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The flag is applied again here, so a volume set before the video was prepared still
        // takes effect.
        mp.setVolume(volume ? 1f : 0f, volume ? 1f : 0f);
        mp.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onPlayerError(what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            // Only the width is passed on; the height is dropped.
            listener.onVideoSizeChanged(width);
        }
    }
}
