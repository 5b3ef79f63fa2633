package com.velrovo.naga.plugin.ads.core.cache;

import android.webkit.WebResourceResponse;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.data.model.AdResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Answers the ad's listed resources (clickthrough_resource, reward_html_resources) from the disk
 * cache under their key; a resource not cached yet is fetched once and kept there.
 */
public class WebResourceCacheImpl implements WebResourceCache {

    public List<AdResource> resources;

    public WebResourceCacheImpl(List<AdResource> resources) {
        this.resources = resources;
    }

    /**
     * @return the resource for the url, or null when the ad does not list it or it can't be had
     */
    public WebResourceResponse getResponse(String url) {
        if (resources == null || url == null) {
            return null;
        }
        for (AdResource resource : resources) {
            // The first listed resource with an exactly equal url wins; a url differing only in
            // its query does not match.
            if (url.equals(resource.url)) {
                byte[] bytes = AdHelper.diskCache != null ? AdHelper.diskCache.get(resource.key) : null;
                // A miss fetches on the calling thread, so the caller waits for the network.
                if (bytes == null) {
                    try {
                        bytes = AdHelper.fetchBytes(resource.url);
                    } catch (IOException e) {
                        // Nothing is cached after a failed fetch, so the next request for the url
                        // tries again.
                        return null;
                    }
                    if (AdHelper.diskCache != null) {
                        AdHelper.diskCache.put(resource.key, bytes);
                    }
                }
                // Served with the listed mime type and UTF-8, whatever the bytes hold.
                return new WebResourceResponse(resource.mime, "UTF-8", new ByteArrayInputStream(bytes));
            }
        }
        return null;
    }
}
