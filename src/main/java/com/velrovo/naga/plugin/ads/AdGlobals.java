/*
 * Does process-wide ad setup once a PluginX context exists: it builds the HTTP disk cache,
 * requests the config, and registers receivers for download completion, download-notification
 * actions and package installs. Two flags keep the work one-shot: initialized guards the
 * context-based setup, and taskListenerAdded guards a listener that forwards in-app task status to
 * the WebView held in WebViewHolder. When the first call sees no context, only the listener is
 * added, and the setup waits for a later call that has one.
 */
package com.velrovo.naga.plugin.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.base.cache.DiskCache;
import com.velrovo.naga.plugin.ads.display.PackageUtils;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.core.creative.web.WebViewHolder;
import com.velrovo.naga.plugin.ads.download.DownloadCompleteReceiver;
import com.velrovo.naga.plugin.ads.download.DownloadNotificationReceiver;
import com.velrovo.naga.plugin.ads.installflow.PackageAddedReceiver;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.inapp.AppPlayable;
import com.velrovo.naga.plugini.inapp.ITaskStatusListener;
import com.velrovo.naga.plugini.inapp.InAppTaskInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdGlobals {

    /**
     * Set before any setup step runs, so a later call does not repeat the setup even when a step
     * fails partway.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    /** Set once the in-app task listener is added, so later init calls add no second one. */
    public static AtomicBoolean taskListenerAdded = new AtomicBoolean(false);

    public static void init() {
        Context context = PluginX.getContext();

        if (context != null) {
            if (!initialized.get()) {
                initialized.set(true);
                initHttpCache(context);

                ConfigManager.getInstance().getConfig();

                // An IllegalArgumentException from registration is swallowed, so one failing
                // receiver does not stop the ones after it.
                try {
                    DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                    context.registerReceiver(receiver, intentFilter);
                } catch (IllegalArgumentException e) {
                }

                try {
                    DownloadNotificationReceiver receiver = new DownloadNotificationReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(DownloadNotificationReceiver.ACTION_CLICK);
                    intentFilter.addAction(DownloadNotificationReceiver.ACTION_PAUSE);
                    intentFilter.addAction(DownloadNotificationReceiver.ACTION_CANCEL);
                    intentFilter.addAction(DownloadNotificationReceiver.ACTION_RESUME);
                    context.registerReceiver(receiver, intentFilter);
                } catch (IllegalArgumentException e) {
                }

                try {
                    PackageAddedReceiver receiver = PackageAddedReceiver.instance;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    // ACTION_PACKAGE_ADDED intents carry a package: data URI, and a filter without
                    // the package scheme would not match them.
                    filter.addDataScheme("package");
                    context.registerReceiver(receiver, filter);
                } catch (IllegalArgumentException e) {
                }
            }
        }

        // The first init call adds the task listener, even without a context.
        if (taskListenerAdded.getAndSet(true)) {
            return;
        }
        AppPlayable.addTaskStatusListener(new ITaskStatusListener() {
            public void onTaskStatusChanged(Context context, InAppTaskInfo info) {
                // The WebView is reached through a weak reference, so it may already be gone; the
                // JSON is sent, under the name play_task_result, only when a holder reference and
                // task info both exist.
                WeakReference<WebView> ref = WebViewHolder.webViewRef;
                if (ref != null && info != null) {
                    WebView webView = ref.get();
                    JsBridge jsBridge = new JsBridge(webView);
                    jsBridge.sendToJs(info.toJson(), "play_task_result");
                }
            }
        });
    }

    private static void initHttpCache(Context context) {
        // Builds the cache only while AdHelper.diskCache is unset. An IOException leaves it unset,
        // and the finally block still calls finishCacheSetup, so that step runs whether or not the
        // cache was created.
        if (AdHelper.diskCache == null) {
            try {
                File cacheDir = new File(context.getCacheDir(), "com.velrovo.naga.plugin");
                // cacheDir.getParent() is the app cache directory itself, so free space is
                // measured on the volume that holds the cache.
                long availableBytes = PackageUtils.getAvailableBytes(cacheDir.getParent());
                // a tenth of the free space, kept between 30 MB and 100 MB
                long cacheSize = Math.max(Math.min(availableBytes / 10L, 100L * 1024 * 1024), 30L * 1024 * 1024);
                // For example, 500 MB free gives 50 MB, 2 GB free gives 200 MB capped to 100 MB,
                // and 100 MB free gives 10 MB raised to 30 MB.
                AdHelper.diskCache = new DiskCache(cacheDir, cacheSize);
            } catch (IOException e) {
            } finally {
                AdHelper.finishCacheSetup(context);
            }
        }
    }

    @Deprecated
    public static Context getAppContext() {
        // Only forwards to PluginX.getContext, so it returns null while PluginX has no context.
        return PluginX.getContext();
    }

}
