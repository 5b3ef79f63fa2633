package com.velrovo.naga.plugin.ads.config;

import com.velrovo.naga.plugin.R;
import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugini.PluginX;

import org.json.JSONObject;

/**
 * The global config from the ad service, fetched once and kept. Until a fetch succeeds, each
 * getConfig asks the service again and answers with the one kept in the disk cache, or an empty one.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public JSONObject config;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent callers wait on one fetch. The request runs on the calling
     * thread, which Android refuses on the main thread.
     */
    public synchronized JSONObject getConfig() {
        if (config == null) {
            try {
                String body = AdHelper.fetch(serviceUrl("/config"));
                // Kept only when the body parses; a body that is not JSON counts as a failed
                // fetch.
                config = new JSONObject(body);
                if (AdHelper.diskCache != null) {
                    AdHelper.diskCache.put("config", body.getBytes("UTF-8"));
                }
            } catch (Exception e) {
                JSONObject cached = readCached();
                // The fallback is not stored in config, so the next call fetches again.
                return cached != null ? cached : new JSONObject();
            }
        }
        return config;
    }

    private JSONObject readCached() {
        try {
            byte[] cached = AdHelper.diskCache != null ? AdHelper.diskCache.get("config") : null;
            return cached != null ? new JSONObject(new String(cached, "UTF-8")) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The service's base url, from the plug-in's settings, followed by the path.
     */
    public String serviceUrl(String path) {
        // The path is appended directly, so it must begin with "/", as "/config" does.
        return PluginX.getContext().getString(R.string.naga_ad_service_url) + path;
    }
}
