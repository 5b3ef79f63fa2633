package com.velrovo.naga.plugin.ads.internal.track;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracking urls with the macro values to fill into their {{KEY}} places.
 */
public class TrackUrlBuilder {

    public List<String> urls;
    /**
     * Linked, so macros keep the order they were added in. A repeated key keeps its first place
     * but takes the new value.
     */
    public Map<String, String> macros = new LinkedHashMap<>();

    public TrackUrlBuilder(List<String> urls) {
        this.urls = urls;
    }

    public TrackUrlBuilder addMacro(String key, String value) {
        macros.put(key, value);
        return this;
    }
}
