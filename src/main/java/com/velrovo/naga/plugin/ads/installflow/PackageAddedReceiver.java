/*
 * Takes the package name from a package-added broadcast and passes it to every downloader's
 * onPackageAdded.
 */
package com.velrovo.naga.plugin.ads.installflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrovo.naga.plugin.ads.download.AbstractDownloader;

/**
 * Tells the downloaded task that waits for a package that the package is installed.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    /**
     * A single shared instance, so the same object can be both registered and unregistered.
     */
    public static PackageAddedReceiver instance = new PackageAddedReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            // The data uri has the form package:name, so its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            for (AbstractDownloader downloader : AbstractDownloader.downloaders.values()) {
                downloader.onPackageAdded(packageName);
            }
        }
    }
}
