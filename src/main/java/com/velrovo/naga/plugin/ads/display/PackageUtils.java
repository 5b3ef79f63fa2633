package com.velrovo.naga.plugin.ads.display;

import android.os.StatFs;

public class PackageUtils {

    /** Free bytes on the file system holding the path. */
    public static long getAvailableBytes(String path) {
        // StatFs throws IllegalArgumentException for a path it cannot stat.
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }
}
