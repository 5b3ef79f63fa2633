/*
 * Builds a frame with a full-size SurfaceView and, above it, a hidden horizontal ProgressBar at
 * the bottom that the VideoController owns. The surface callbacks attach the player's display when
 * the surface exists and detach it when the surface is destroyed. prepare starts loading
 * videoInfo.src, so videoInfo must be set before it is called, and release ends the player
 * afterwards.
 */
package com.velrovo.naga.plugin.ads.internal.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velrovo.naga.plugin.ads.data.model.VideoData;
import com.velrovo.naga.plugin.ads.internal.widget.video.controller.VideoController;
import com.velrovo.naga.plugin.ads.internal.widget.video.player.VideoPlayer;
import com.velrovo.naga.plugin.ads.internal.widget.video.player.VideoPlayerListener;
import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * An ad's video: a surface the player draws on, with the controller's progress bar over it.
 */
public class AdVideoView extends FrameLayout implements SurfaceHolder.Callback {

    public VideoData videoInfo;
    public AdSession session;
    public String extra;
    public SurfaceView surfaceView;
    public VideoPlayer player = new VideoPlayer();
    public VideoController controller;

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // Registering this view as the callback lets surfaceCreated hand the holder to the player;
        // a video prepared before that has no display until then.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Hidden until the controller sets the progress to visible.
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controller = new VideoController(progressBar);
    }

    public AdVideoView setPlayerListener(VideoPlayerListener listener) {
        player.listener = listener;
        return this;
    }

    /**
     * Starts the video once videoInfo, session and extra are set.
     */
    public void prepare() {
        // Only src is read here, and a null videoInfo throws a NullPointerException.
        player.play(videoInfo.src);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public VideoController getController() {
        return controller;
    }

    public void setVideoSize(int width, int height) {
        // getLayoutParams is null until the view has a parent, so calling this before the view is
        // added throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setSurfaceSize(int width, int height) {
        // Sets the buffer size separately from the view size; a 1280x720 buffer is scaled to fit
        // whatever size the view has.
        surfaceView.getHolder().setFixedSize(width, height);
    }

    public void release() {
        // The player field is not replaced, so this view cannot play again after release.
        player.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display so the player does not keep the destroyed surface.
        player.setDisplay(null);
    }
}
