package com.velrovo.naga.plugin.ads.common.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The plug-in's thread pools: the shared executor for ad requests, a background one for follow-up
 * loads and an io one for network work that must not wait behind them.
 */
public class TaskExecutor {
    public final Executor executor = Executors.newFixedThreadPool(2);
    /**
     * A single thread, so follow-up loads run one at a time in the order they were submitted.
     */
    public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Adds threads as tasks arrive, so io work never waits in a queue.
     */
    public final Executor ioExecutor = Executors.newCachedThreadPool();
}
