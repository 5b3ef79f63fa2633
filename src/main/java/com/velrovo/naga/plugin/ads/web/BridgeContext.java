/*
 * Carries the Activity and JavaScript channel that reward-ad callbacks use to answer web pages. It
 * also builds the common success-or-error JSON reply.
 */
package com.velrovo.naga.plugin.ads.web;

import android.app.Activity;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeContext implements BridgeMarker {
    public final Activity activity;
    public final JsChannel callback;

    public BridgeContext(Activity activity, JsChannel callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A null responseJson marks failure, and "succeed" is the string "false" or "true", not a
     * boolean. A null errorMsg leaves error_msg out, because org.json put removes a key given
     * null.
     */
    public static JSONObject buildResponse(BridgeContext bridge, String responseJson, String errorMsg) {
        JSONObject response = new JSONObject();
        try {
            if (responseJson == null) {
                response.put("succeed", String.valueOf(false));
                response.put("error_msg", errorMsg);
            } else {
                response.put("succeed", String.valueOf(true));
                response.put("response_json", responseJson);
            }
        } catch (JSONException e) {
            // Ignore
        }
        return response;
    }
}
