package com.velrovo.naga.plugin.ads.core.display.splash;

import android.view.View;

import com.velrovo.naga.plugin.ads.model.AdSession;

/**
 * A loaded splash ad as the app gets it: the session and the view it is shown in.
 */
public class AdDetail {

    public static class ViewHolder {
        public View view;
    }

    public AdSession session;
    /**
     * Created with the detail, so viewHolder is never null, though its view starts null.
     */
    public ViewHolder viewHolder = new ViewHolder();
    public View view;

    public AdDetail(AdSession session) {
        this.session = session;
    }
}
