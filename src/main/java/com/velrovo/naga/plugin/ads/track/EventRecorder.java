package com.velrovo.naga.plugin.ads.track;

/** The plug-in's event sink. */
public interface EventRecorder {
    void onEvent(String type, String name, String message);
}
