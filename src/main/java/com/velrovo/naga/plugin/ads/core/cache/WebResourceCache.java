package com.velrovo.naga.plugin.ads.core.cache;

/**
 * Resources an ad page may load from the cache instead of the network.
 */
public interface WebResourceCache {
}
