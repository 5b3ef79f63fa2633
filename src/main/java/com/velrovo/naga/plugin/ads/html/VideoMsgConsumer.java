package com.velrovo.naga.plugin.ads.html;

/**
 * Takes the page's video messages.
 */
public interface VideoMsgConsumer extends MsgConsumer {

    /**
     * Asked by the page to run the video animation over duration, ending at endHeight.
     */
    void startVideoAnim(int duration, int endHeight);
}
