/*
 * Sends Runnables to one Handler on the main looper, so work posted from any thread runs on the UI
 * thread; remove cancels only pending posts of that Runnable instance.
 */
package com.velrovo.naga.plugin.ads.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class TaskScheduler {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void remove(Runnable task) {
        handler.removeCallbacks(task);
    }
}
