package com.velrovo.naga.plugin.ads.core.splash;

/**
 * Handles a fetch as RetryLoadCallback handles a request: a failure is reported and the next ad
 * is still requested.
 */
public class FetchRetryCallback extends RetryLoadCallback {

    /**
     * Has no behaviour of its own; every call is RetryLoadCallback's.
     */
    public FetchRetryCallback(SplashAdLoader loader) {
        super(loader);
    }
}
