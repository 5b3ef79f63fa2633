package com.velrovo.naga.plugin.ads.web;

/**
 * An empty marker type with no members and no shown users.
 */
public interface BridgeObserver {
}
