// Stand-in for the host SDK (not part of the plug-in): told when a web page's download has started.
package com.velrovo.naga.ads;

public interface WebDownloadListener {
    void onDownloadStart(String url, String apkFileName);
}
