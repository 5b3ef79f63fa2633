package com.velrovo.naga.plugin.ads.ui.view.container;

import android.content.Context;
import android.widget.FrameLayout;

/** A layout holding an ad, which ViewUtil.scaleView leaves at its own size. */
public class AdContainer extends FrameLayout {

    /**
     * Has only the Context constructor, so it cannot be inflated from XML.
     */
    public AdContainer(Context context) {
        super(context);
    }
}
