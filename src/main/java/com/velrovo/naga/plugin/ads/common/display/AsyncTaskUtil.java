package com.velrovo.naga.plugin.ads.common.display;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared pool, so one slow task does not hold up the others.
 */
public class AsyncTaskUtil {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // On this pool tasks run side by side; plain execute would queue them one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
