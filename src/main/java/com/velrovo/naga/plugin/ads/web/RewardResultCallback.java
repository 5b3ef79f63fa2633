/*
 * Sends the outcome of a reward grant to the web page as "reward_ad_reward_result" through the
 * host's JavaScript channel, which must be a JsBridge.
 */
package com.velrovo.naga.plugin.ads.web;

import com.velrovo.naga.plugin.ads.common.jsbridge.JsBridge;
import com.velrovo.naga.plugin.ads.common.jsbridge.JsChannel;
import com.velrovo.naga.plugin.ads.sdk.ad.reward.RewardAd;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardResultCallback implements RewardAd.RewardListener {

    public final BridgeContext host;

    public RewardResultCallback(BridgeContext host) {
        this.host = host;
    }

    @Override
    public void reportRewardResult(boolean succeeded, String errorMsg) {
        JsChannel channel = host.callback;
        JSONObject payload = new JSONObject();
        try {
            payload.put("succeed", String.valueOf(succeeded));
            // On success the payload holds only succeed "true". On failure it adds error_msg,
            // unless errorMsg is null.
            if (!succeeded) {
                payload.put("error_msg", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsBridge) channel).sendToJs(payload.toString(), "reward_ad_reward_result");
    }
}
