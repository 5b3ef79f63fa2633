/*
 * Turns the text of one deeplink JSON object into a Deeplink holding its uri and its tracking
 * urls; parse throws JSONException when the text is not a JSON object.
 */
package com.velrovo.naga.plugin.ads.core.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Parses the "deeplink" and "market_deeplink" objects of an adm. */
public class DeeplinkParser {

    public static class Deeplink {
        public String uri;
        public List<String> tracking;
    }

    public Deeplink parse(String json) throws JSONException {
        JSONObject jsonDeeplink = new JSONObject(json);
        Deeplink deeplink = new Deeplink();
        // A missing "uri" gives an empty string, not null.
        deeplink.uri = jsonDeeplink.optString("uri");
        List<String> tracking = new ArrayList<>();
        // Without a "tracking" array the list stays empty, so tracking is never null.
        JSONArray jTracking = jsonDeeplink.optJSONArray("tracking");
        if (jTracking != null) {
            for (int i = 0; i < jTracking.length(); i++) {
                tracking.add(jTracking.getString(i));
            }
        }
        deeplink.tracking = tracking;
        return deeplink;
    }
}
