package com.velrovo.naga.plugin.ads.core.storage;

import com.velrovo.naga.plugin.ads.base.cache.DiskCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named store of bytes by url, such as the video frames; kept in memory and in the disk cache when there is one. */
public class FrameStore {
    public final Map<String, byte[]> entries = new ConcurrentHashMap<>();
    public final DiskCache diskCache;

    public FrameStore(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public boolean contains(String url) {
        // Like getBytes, this may read from disk and fill memory.
        return getBytes(url) != null;
    }

    public byte[] getBytes(String url) {
        byte[] bytes = entries.get(url);
        // A memory miss falls back to disk, and a disk hit is kept in memory for later reads.
        if (bytes == null && diskCache != null) {
            bytes = diskCache.get(url);
            if (bytes != null) {
                entries.put(url, bytes);
            }
        }
        return bytes;
    }

    public void put(String url, byte[] bytes) {
        // Memory is written first, then disk. ConcurrentHashMap rejects a null url or null bytes.
        entries.put(url, bytes);
        if (diskCache != null) {
            diskCache.put(url, bytes);
        }
    }
}
