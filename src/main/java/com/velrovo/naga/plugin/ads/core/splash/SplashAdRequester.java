/*
 * Fetches a slot's ads from the configured service url and parses each array entry into an
 * AdSession that carries the ad info and the config's app id. request runs load on the shared io
 * executor. load itself blocks on the network and then posts a single result through
 * TaskScheduler, so the listener hears once, with either the whole list or one error event.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import android.content.Context;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.common.executor.ExecutorHolder;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.core.parser.AdResponseParser;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the ad service for a slot's ads. The listener hears on the main thread: the ads, or
 * NETWORK_ERROR, PARSE_ERROR or NO_AD for an empty list.
 */
public class SplashAdRequester {

    public interface LoadResultListener {
        void onAdListLoaded(List<AdSession> adSessionList);

        void onLoadError(AdEvent adEvent);
    }

    public void request(Context context, final AdInfo ad, final LoadResultListener listener) {
        ExecutorHolder.instance.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread, since load blocks until the service answers.
                load(ad, listener);
            }
        });
    }

    /**
     * Runs the request on the calling thread.
     */
    public static void load(AdInfo ad, final LoadResultListener listener) {
        AdEvent error = null;
        final List<AdSession> sessions = new ArrayList<>();
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            // The response must be a JSON array with one ad object per element; any other text
            // throws JSONException and is reported as PARSE_ERROR.
            JSONArray ads = new JSONArray(AdHelper.fetch(configManager.serviceUrl("/ads?slot=" + ad.slotId)));
            String appId = configManager.getConfig().optString("app_id");
            // A JSONException from any entry ends the loop, and the error is delivered in place of
            // the sessions parsed so far.
            for (int i = 0; i < ads.length(); i++) {
                AdSession session = new AdSession();
                session.adData = new AdResponseParser(null).parseAd(ads.get(i).toString());
                session.adInfo = ad;
                session.appInfo = appId;
                sessions.add(session);
            }
            // An empty array does not count as success: "[]" gives NO_AD, so listeners can rely on
            // get(0).
            if (sessions.isEmpty()) {
                error = AdEvent.NO_AD;
            }
        } catch (IOException e) {
            error = AdEvent.NETWORK_ERROR;
        } catch (JSONException e) {
            error = AdEvent.PARSE_ERROR;
        }
        // Copied to a final local so the posted Runnable can read it.
        final AdEvent event = error;
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    listener.onLoadError(event);
                } else {
                    listener.onAdListLoaded(sessions);
                }
            }
        });
    }
}
