// Stand-in for the host SDK (not part of the plug-in): a layout with rounded corners.
package com.velrovo.naga.view;

import android.content.Context;
import android.widget.FrameLayout;

public class NagaRoundLayout extends FrameLayout {

    public float radius;

    public NagaRoundLayout(Context context) {
        super(context);
    }

    public float getRedius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
