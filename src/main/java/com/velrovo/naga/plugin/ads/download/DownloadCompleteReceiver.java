/*
 * Maps the system DownloadManager broadcasts to tasks by their download id, asking every
 * registered downloader for a match. An ended download is passed to finish on each downloader that
 * holds it, and each id in a notification click is passed to click in the same way.
 */
package com.velrovo.naga.plugin.ads.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the system DownloadManager: a download that ended finishes its task, and a click on a
 * running download's notification goes to the task's downloader.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 comes back when the intent has no id; it is the same value a DownloadTask holds
            // while no system download runs.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The id alone does not say which downloader owns the task, so each one is asked.
            for (AbstractDownloader downloader : AbstractDownloader.downloaders.values()) {
                DownloadTask task = downloader.findTask(downloadId);
                if (task != null) {
                    downloader.finish(task);
                }
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            long[] downloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            for (AbstractDownloader downloader : AbstractDownloader.downloaders.values()) {
                // A missing id array is looped over as empty, so a click without ids does nothing.
                for (long downloadId : downloadIds != null ? downloadIds : new long[0]) {
                    DownloadTask task = downloader.findTask(downloadId);
                    if (task != null) {
                        downloader.click(task);
                    }
                }
            }
        }
    }
}
