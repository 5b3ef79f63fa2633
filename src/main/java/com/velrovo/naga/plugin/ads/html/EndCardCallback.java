package com.velrovo.naga.plugin.ads.html;

/**
 * The end card that a {@link JsBridge} works on.
 */
public interface EndCardCallback {
}
