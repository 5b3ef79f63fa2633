/*
 * Forwards analytics events to the host's recorder in encrypted form. The message is encrypted
 * with a key taken from the config's cipher entry, and the recorder gets the parsed number from
 * that entry plus the ciphertext, never the plain message.
 */
package com.velrovo.naga.plugin.ads;

import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugin.ads.base.CipherConfig;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.track.EventRecorder;

import java.util.HashMap;

public class CipheredEventRecorder implements EventRecorder {

    public NagaSdkConfig.Recorder recorder;

    public void onEvent(String type, String name, String message) {
        try {
            String cipher = ConfigManager.getInstance().getConfig().getString("cipher");
            CipherConfig cipherConfig = null;
            try {
                // expected form: "<id>, <key>"
                String[] strings = cipher.split(", ?", 2);
                // The separator pattern allows an optional space after the comma, and the limit of
                // 2 keeps any later commas inside the key. A missing, non-numeric or comma-less
                // entry throws here, is caught and leaves cipherConfig null, so the event is
                // dropped.
                cipherConfig = new CipherConfig(Integer.parseInt(strings[0]), strings[1]);
            } catch (Throwable e) {
            }

            if (cipherConfig != null) {
                String ciphertext = AdHelper.encrypt(cipherConfig.key, message);
                HashMap params = new HashMap<>(2);
                params.put("cipher", cipherConfig.cipher);
                params.put("ciphertext", ciphertext);

                if (recorder != null) {
                    recorder.record(type, name, params);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    public CipheredEventRecorder(NagaSdkConfig.Recorder recorder) {
        this.recorder = recorder;
    }

}
