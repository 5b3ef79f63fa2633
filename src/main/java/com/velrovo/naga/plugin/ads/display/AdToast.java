/*
 * Adapts an AdView to its ToastListener callback. When asked to show, it places that same ad view
 * inside a long-duration toast whose gravity fills the screen, so the ad appears full-screen over
 * the current window.
 */
package com.velrovo.naga.plugin.ads.display;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.velrovo.naga.plugin.ads.html.AdView;

public class AdToast implements AdView.ToastListener {

    public final AdView view;
    public final Context context;

    public AdToast(Context context, AdView adView) {
        this.context = context;
        this.view = adView;
    }

    @Override
    public void showToast(boolean show, String toast) {
        // When show is false nothing is shown, and the toast text is never used.
        if (show) {
            Toast fullScreenToast = new Toast(context);
            fullScreenToast.setGravity(Gravity.FILL, 0, 0);
            fullScreenToast.setDuration(Toast.LENGTH_LONG);
            fullScreenToast.setView(view);
            fullScreenToast.show();
        }
    }

}
