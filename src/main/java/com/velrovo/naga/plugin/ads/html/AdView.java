package com.velrovo.naga.plugin.ads.html;

import android.content.Context;
import android.widget.FrameLayout;

/** An ad view that can be shown as a toast. */
public class AdView extends FrameLayout {

    /**
     * Told to show or hide a toast with the given text.
     */
    public interface ToastListener {
        void showToast(boolean show, String toast);
    }

    public AdView(Context context) {
        super(context);
    }
}
