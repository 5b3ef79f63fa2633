package com.velrovo.naga.plugin.ads.html;

/**
 * Hears what an html ad page does: its close, click and load messages, and its visibility.
 */
public interface HtmlEventListener {

    void onClose(String area);

    /**
     * A click-through, with the url the page opened, or with the area the page named.
     */
    void onClick(String url, String area);

    /**
     * A click on the call to action, kept apart from onClick.
     */
    void onCtaClick(String area);

    void onWebLoaded();

    void onVisible();

    /**
     * A load event such as "loaded", "html_load_error" or "html_ssl_error", with its value.
     */
    void onEvent(String type, String data);
}
