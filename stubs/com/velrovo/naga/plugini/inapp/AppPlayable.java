// Stand-in for the host SDK (not part of the plug-in): keeps started in-app tasks and tells the listeners.
package com.velrovo.naga.plugini.inapp;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppPlayable {

    private static final List<ITaskStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, InAppTaskInfo> tasks = new ConcurrentHashMap<>();

    public static void addTaskStatusListener(ITaskStatusListener listener) {
        listeners.add(listener);
    }

    public static void startTask(Activity activity, InAppTaskInfo info) {
        tasks.put(info.packageName, info);
        for (ITaskStatusListener listener : listeners) {
            listener.onTaskStatusChanged(activity, info);
        }
    }

    public static InAppTaskInfo getTask(String packageName) {
        return tasks.get(packageName);
    }
}
