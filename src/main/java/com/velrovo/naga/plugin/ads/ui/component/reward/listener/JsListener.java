package com.velrovo.naga.plugin.ads.ui.component.reward.listener;

/**
 * Hears an html ad page through its JavaScript bridge.
 */
public interface JsListener {
}
