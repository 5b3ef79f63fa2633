package com.velrovo.naga.plugin.ads.config;

import org.json.JSONObject;

/** The config of one ad ("config" of the response, may be null) next to the global config. */
public class ConfigParser {
    public JSONObject adConfig;
    public JSONObject globalConfig;

    /**
     * Both are stored as given; adConfig may be null.
     */
    public ConfigParser(JSONObject adConfig, JSONObject globalConfig) {
        this.adConfig = adConfig;
        this.globalConfig = globalConfig;
    }
}
