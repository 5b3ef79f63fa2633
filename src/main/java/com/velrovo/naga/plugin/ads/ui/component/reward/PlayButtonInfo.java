package com.velrovo.naga.plugin.ads.ui.component.reward;

import android.text.TextUtils;

/**
 * The app an end card's play button installs: its package and the APK name it is saved under.
 */
public class PlayButtonInfo {

    public String packageName;
    public String extra;

    public boolean isAvailable() {
        // Only the package decides. An empty extra still counts as available.
        return !TextUtils.isEmpty(packageName);
    }
}
