package com.velrovo.naga.plugin.ads.download;

/**
 * One download as a downloader runs it: its request, the system download id (-1 while none runs)
 * and the callback that hears its status.
 */
public class DownloadTask {

    public final DownloadRequest request;
    /**
     * Paused and done both start false.
     */
    public long downloadId = -1;
    /**
     * Set after construction; it is null until a callback is attached.
     */
    public DownloadCallback callback;
    public boolean paused;
    public boolean done;

    public DownloadTask(DownloadRequest request) {
        this.request = request;
    }
}
