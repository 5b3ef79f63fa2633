package com.velrovo.naga.plugin.ads.common.jsbridge;

/**
 * A channel from native code to a web page.
 */
public interface JsChannel {
}
