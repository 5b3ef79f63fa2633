package com.velrovo.naga.plugin.ads.html;

/**
 * Takes the page's own naga://msg/... messages.
 */
public interface MsgConsumer {
}
