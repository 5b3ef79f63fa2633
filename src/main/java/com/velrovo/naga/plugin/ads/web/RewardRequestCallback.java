/*
 * Sends the outcome of a reward ad request to the web page. reportRequestResult builds a JSON
 * payload and posts it through the host's JavaScript channel as "reward_ad_request_result".
 */
package com.velrovo.naga.plugin.ads.web;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.common.jsbridge.JsChannel;
import com.velrovo.naga.plugin.ads.sdk.ad.reward.RewardAd;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRequestCallback implements RewardAd.RequestListener {
    public final BridgeContext host;

    public RewardRequestCallback(BridgeContext host) {
        this.host = host;
    }

    @Override
    public void reportRequestResult(String dspIds, int adId, String errorMsg) {
        JSONObject payload = new JSONObject();
        try {
            // A null dspIds means failure whatever adId is. For example, dspIds "a" with adId 7
            // yields succeed "true", ad_id 7 and dsp_ids "a".
            if (dspIds == null) {
                payload.put("succeed", String.valueOf(false));
                payload.put("error_msg", errorMsg);
            } else {
                payload.put("succeed", String.valueOf(true));
                payload.put("ad_id", adId);
                payload.put("dsp_ids", dspIds);
            }
        } catch (JSONException e) {
            // Ignore
        }
        // The host's channel must be a JsBridge, or the cast throws ClassCastException.
        JsChannel channel = host.callback;
        ((JsBridge) channel).sendToJs(payload.toString(), "reward_ad_request_result");
    }
}
