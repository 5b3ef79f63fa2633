/*
 * A base frame for showing an ad: it holds the session, the ad data and the context, and getView
 * returns the frame itself. Its listener setter stores nothing, and release only sets a flag.
 */
package com.velrovo.naga.plugin.ads.internal.widget.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * The view an ad is shown in.
 */
public class AdView extends FrameLayout implements Displayable {

    public AdSession session;
    public AdData adData;
    /**
     * The same context that was passed to the superclass.
     */
    public Context context;
    public Activity activity;
    /**
     * Set by release; nothing in this class reads it.
     */
    public boolean released;

    public AdView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(AdData d) {
        adData = d;
    }

    /**
     * The base view keeps no listener, so the argument is dropped.
     */
    public void setAdStateListener(AdStateListener l) {
    }

    public void release() {
        released = true;
    }

    public View getView() {
        return this;
    }

    /**
     * The end-of-video handling; a view without video has none.
     */
    public void onVideoEnd() {
    }
}
