// Stand-in for the host SDK (not part of the plug-in): told when an in-app task starts or changes.
package com.velrovo.naga.plugini.inapp;

import android.content.Context;

public interface ITaskStatusListener {
    void onTaskStatusChanged(Context context, InAppTaskInfo info);
}
