package com.velrovo.naga.plugin.ads.data.model;

/** A resource an ad page may load from the cache instead of the network. */
public class AdResource {
    public String url;
    public String key;
    public String mime;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public AdResource(String url, String key, String mime) {
        this.url = url;
        this.key = key;
        this.mime = mime;
    }
}
