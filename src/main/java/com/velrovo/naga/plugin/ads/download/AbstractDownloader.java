package com.velrovo.naga.plugin.ads.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs download tasks through the system DownloadManager and follows them until their package is
 * installed. The receivers find a task by its system download id or its url.
 */
public abstract class AbstractDownloader {

    /** The extra that names the task's url in the download notification actions. */
    public static final String EXTRA_URL = "url";

    /** The downloaders by app id; AdHelper.getDownloadManager keeps one for each app. */
    public static final Map<String, DownloadManager2> downloaders = new ConcurrentHashMap<>();

    public final Context context;
    public final DownloadManager downloadManager;
    /** The tasks by url, from their start until their package is installed. */
    public final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public AbstractDownloader(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The same url and user agent always give the same name.
     */
    public static String buildApkFileName(String url, String userAgent) {
        // The name is a name-based (MD5) UUID plus ".apk". The same url with another user agent
        // gives another name.
        return UUID.nameUUIDFromBytes((url + "|" + userAgent).getBytes()).toString() + ".apk";
    }

    /**
     * Hands the task to the system DownloadManager. When the url or the apk file is already
     * downloaded, nothing is fetched and the task finishes at once. The installer is started from
     * the application context, so the activity is not needed.
     */
    public void startDownload(DownloadTask task, DownloadCallback callback, Activity activity) {
        task.callback = callback;
        // The task is registered before the lookup, so finish and the receivers can find it. A
        // second task for the same url replaces the first in the map.
        tasks.put(task.request.url, task);
        // An earlier successful download of this url or apk name is reused, so no new download is
        // made.
        long downloadedId = findDownloaded(task.request.url, task.request.apkFileName);
        if (downloadedId != -1) {
            task.downloadId = downloadedId;
            // finish reads that old row, so a reused download is reported like a fresh one,
            // install step included, but without onDownloadStarted.
            finish(task);
        } else {
            enqueue(task);
            // Started is reported only for a new download, after it is enqueued.
            callback.onDownloadStarted(task.request.url);
        }
    }

    /**
     * Whether a successful system download of the url (or package) key, or one saved under the
     * name, still has its file.
     */
    public boolean isDownloaded(String key, String name) {
        return findDownloaded(key, name) != -1;
    }

    /**
     * Whether a download of the url or package key is running or paused.
     */
    public boolean hasTask(String key) {
        for (DownloadTask task : tasks.values()) {
            // key is matched against both the url and the package name. A done task waiting for
            // its install does not count.
            if (!task.done && (key.equals(task.request.url) || key.equals(task.request.packageName))) {
                return true;
            }
        }
        return false;
    }

    public DownloadTask findTask(long downloadId) {
        for (DownloadTask task : tasks.values()) {
            // A stopped task holds -1, so only a lookup by -1 can return it.
            if (task.downloadId == downloadId) {
                return task;
            }
        }
        return null;
    }

    /**
     * The system download of the task has ended. A successful one is told to the callback and
     * installed when the request asks for it; the task then waits for its package. Any other
     * ending is a failure.
     */
    public void finish(DownloadTask task) {
        String url = task.request.url;
        Cursor cursor = query(task.downloadId);
        // When the row is missing the status reads as 0, which is not success, so the task fails
        // with 0 of 0 bytes.
        int status = cursor != null ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        long now = cursor != null ? cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) : 0;
        long total = cursor != null ? cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) : 0;
        String localUri = cursor != null ? cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
        if (cursor != null) {
            // The cursor is closed before any callback runs.
            cursor.close();
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            // A failed task leaves the map, so hasTask no longer reports it.
            tasks.remove(url);
            task.callback.onDownloadFailed(now, total, url);
            return;
        }
        // From here the task waits for onPackageAdded instead of download events.
        task.done = true;
        if (TextUtils.isEmpty(task.request.packageName)) {
            // A web download names no package; the apk tells it.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(Uri.parse(localUri).getPath(), 0);
            // getPackageArchiveInfo gives null for a file it cannot read as an apk. The name then
            // stays null, and onPackageAdded never matches this task.
            task.request.packageName = info != null ? info.packageName : null;
        }
        // Either flag starts the installer.
        boolean install = task.request.installAfterDownload || task.request.showInstallDialog;
        // Reported as total of total, so a 5000000-byte file gives (5000000, 5000000) just before
        // complete.
        task.callback.onDownloadProgress(total, total, url);
        task.callback.onDownloadComplete(url, install);
        if (install) {
            install(task);
        }
    }

    /**
     * Starts the system installer for the task's downloaded file.
     */
    public void install(DownloadTask task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content uri from DownloadManager, together with the read grant, lets the installer
        // open the app's own file.
        intent.setDataAndType(downloadManager.getUriForDownloadedFile(task.downloadId), task.request.mimeType);
        // NEW_TASK is required because context may be a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * A click on the task's notification installs a downloaded file and shows the system's
     * download list otherwise.
     */
    public void click(DownloadTask task) {
        // Only a done task installs. A running or paused task opens the system download list.
        if (task.done) {
            install(task);
        } else {
            context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The system download has no pause, so the running download is removed and resume starts it
     * again.
     */
    public void pause(DownloadTask task) {
        // stop forgets the download id, so resume enqueues a new download from the start.
        long[] progress = stop(task);
        task.paused = true;
        task.callback.onDownloadPaused(progress[0], progress[1], task.request.url);
    }

    public void resume(DownloadTask task) {
        // Only a paused task is re-enqueued, so a second resume does not start a second download.
        if (task.paused) {
            task.paused = false;
            enqueue(task);
        }
    }

    public void cancel(DownloadTask task) {
        // A cancel is reported as a failure carrying the bytes reached, and the task leaves the
        // map.
        long[] progress = stop(task);
        tasks.remove(task.request.url);
        task.callback.onDownloadFailed(progress[0], progress[1], task.request.url);
    }

    /**
     * The package of a downloaded task is installed: the task is done with.
     */
    public void onPackageAdded(String packageName) {
        // Removing while iterating is allowed on a ConcurrentHashMap. Every done task of the
        // package hears onInstalled.
        for (DownloadTask task : tasks.values()) {
            if (task.done && packageName.equals(task.request.packageName)) {
                tasks.remove(task.request.url);
                task.callback.onInstalled(task.request.url, packageName);
            }
        }
    }

    private void enqueue(DownloadTask task) {
        DownloadRequest request = task.request;
        DownloadManager.Request systemRequest = new DownloadManager.Request(Uri.parse(request.url));
        systemRequest.setMimeType(request.mimeType);
        systemRequest.setTitle(request.appName);
        // Saved under apkFileName in the app's external Downloads folder, which is the name
        // findDownloaded matches.
        systemRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, request.apkFileName);
        // silent hides the notification whatever visibilityMode says.
        systemRequest.setNotificationVisibility(request.silent ? DownloadManager.Request.VISIBILITY_HIDDEN : request.visibilityMode.value);
        systemRequest.setAllowedNetworkTypes(request.networkPolicy.networkTypes);
        // The new id replaces any earlier one, so events of the earlier download no longer find
        // this task.
        task.downloadId = downloadManager.enqueue(systemRequest);
    }

    /** Removes the running system download and gives the bytes it had so far and its size. */
    private long[] stop(DownloadTask task) {
        // Stays 0 of 0 when the system has no row for the download.
        long[] progress = {0, 0};
        Cursor cursor = query(task.downloadId);
        if (cursor != null) {
            progress[0] = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            progress[1] = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            cursor.close();
            // Removing the download also deletes its partly downloaded file.
            downloadManager.remove(task.downloadId);
        }
        // A removed download may still be reported as ended; it no longer belongs to the task.
        task.downloadId = -1;
        return progress;
    }

    /** The system's row for the download, or null when it has none. */
    private Cursor query(long downloadId) {
        // An id of -1 matches no row, so a stopped task gives null.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // An empty cursor is closed here; callers close any cursor returned.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * The id of a successful system download of the url key, or saved under the name, whose file
     * is still there; a key that names the package of a downloaded task finds that task's download.
     * -1 when there is none.
     */
    private long findDownloaded(String key, String name) {
        // Checked first: a key naming a done task's package gives that task's id without a system
        // query.
        for (DownloadTask task : tasks.values()) {
            if (task.done && key.equals(task.request.packageName)) {
                return task.downloadId;
            }
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        // With no cursor, nothing counts as downloaded.
        if (cursor == null) {
            return -1;
        }
        try {
            while (cursor.moveToNext()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                boolean matches = key.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))
                        || (!TextUtils.isEmpty(name) && localUri != null && localUri.endsWith("/" + name));
                // A matching row counts only when it succeeded and its file still exists. A
                // deleted file means the url downloads again.
                if (matches && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                        && new File(Uri.parse(localUri).getPath()).exists()) {
                    return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                }
            }
        } finally {
            // Closed on every path, including the early return.
            cursor.close();
        }
        return -1;
    }
}
