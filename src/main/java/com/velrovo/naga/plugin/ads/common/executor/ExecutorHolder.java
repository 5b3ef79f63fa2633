/*
 * Holds the one TaskExecutor the plug-in reaches through instance.
 */
package com.velrovo.naga.plugin.ads.common.executor;

public class ExecutorHolder {
    public static TaskExecutor instance = new TaskExecutor();
}
