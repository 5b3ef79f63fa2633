package com.velrovo.naga.plugin.ads.web;

/**
 * An empty marker type with no members, held by AdWebView as its bridgeObserver.
 */
public interface BridgeObserver {
}
