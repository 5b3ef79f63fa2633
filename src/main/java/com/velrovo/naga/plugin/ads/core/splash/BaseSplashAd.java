package com.velrovo.naga.plugin.ads.core.splash;

import android.content.Context;

/**
 * The context an ad loader builds its views in.
 */
public class BaseSplashAd {

    /**
     * Every ad view, and every landing page its clicks open, is built from this context.
     */
    public Context context;

    public BaseSplashAd(Context context) {
        this.context = context;
    }
}
