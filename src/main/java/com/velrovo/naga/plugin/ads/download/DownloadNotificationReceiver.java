/*
 * Routes the plugin's own notification actions to tasks that are found by url in each downloader's
 * tasks map, calling click, pause, cancel or resume according to the intent action. Every
 * downloader that holds the url acts on the action, so the same url in two downloaders gets the
 * action twice.
 */
package com.velrovo.naga.plugin.ads.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the download notification actions (click, pause, cancel, resume) for the task whose url
 * is in the extra AbstractDownloader.EXTRA_URL.
 */
public class DownloadNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_CLICK = "com.velrovo.naga.plugin.download.naga_noti_click";
    public static final String ACTION_PAUSE = "com.velrovo.naga.plugin.download.naga_noti_pause";
    public static final String ACTION_CANCEL = "com.velrovo.naga.plugin.download.naga_noti_cancel";
    public static final String ACTION_RESUME = "com.velrovo.naga.plugin.download.naga_noti_resume";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null url matches no task, so the broadcast is ignored.
        String url = intent.getStringExtra(AbstractDownloader.EXTRA_URL);
        for (AbstractDownloader downloader : AbstractDownloader.downloaders.values()) {
            DownloadTask task = url != null ? downloader.tasks.get(url) : null;
            if (task == null) {
                continue;
            }
            // An action other than these four finds the task but makes no call.
            if (ACTION_CLICK.equals(intent.getAction())) {
                downloader.click(task);
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                downloader.pause(task);
            } else if (ACTION_CANCEL.equals(intent.getAction())) {
                downloader.cancel(task);
            } else if (ACTION_RESUME.equals(intent.getAction())) {
                downloader.resume(task);
            }
        }
    }
}
