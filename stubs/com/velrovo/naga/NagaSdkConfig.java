// Stand-in for the host SDK (not part of the plug-in): the app's SDK settings, here only the event recorder.
package com.velrovo.naga;

import java.util.Map;

public class NagaSdkConfig {

    /** The app's recorder that receives the plug-in's events; null records nothing. */
    public static Recorder recorder;

    public interface Recorder {
        void record(String type, String name, Map<String, Object> params);
    }
}
