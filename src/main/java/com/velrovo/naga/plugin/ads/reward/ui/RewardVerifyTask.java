/*
 * Verifies a reward with the ad service and hands the verdict to the delivery. The request is
 * built and fetched on whatever thread runs this task. Only the delivery is posted through
 * TaskScheduler.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.AdHelper;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.core.TaskScheduler;
import com.velrovo.naga.plugin.ads.display.UrlUtil;
import com.velrovo.naga.plugin.ads.model.AdSession;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the ad service whether the session's reward stands, then delivers the answer on the main
 * thread. A failed request delivers the reward as not granted.
 */
public class RewardVerifyTask implements Runnable {

    public RewardDelivery delivery;
    public AdSession session;
    public long requestTime;

    public RewardVerifyTask(RewardDelivery delivery, AdSession session, long requestTime) {
        this.delivery = delivery;
        this.session = session;
        this.requestTime = requestTime;
    }

    @Override
    public void run() {
        Map<String, String> params = new LinkedHashMap<>();
        // slot_id is left out when the session has no request info. piid is always sent, so the
        // session's adData must be set or the task fails before the request.
        if (session.adInfo != null) {
            params.put("slot_id", session.adInfo.slotId);
        }
        params.put("piid", session.adData.piid);
        params.put("reward_name", delivery.rewardName);
        params.put("reward_amount", String.valueOf(delivery.rewardAmount));
        params.put("request_time", String.valueOf(requestTime));
        // Any failure counts as not granted: building the url, the fetch itself, or a reply that
        // is not JSON. A JSON reply without a verify field also gives false, since optBoolean
        // defaults to false.
        boolean verified;
        try {
            String url = UrlUtil.appendParams(ConfigManager.getInstance().serviceUrl("/reward/verify"), params);
            verified = new JSONObject(AdHelper.fetch(url)).optBoolean("verify");
        } catch (Exception e) {
            verified = false;
        }
        // The anonymous Runnable can only capture a final variable, hence this copy of the result.
        final boolean granted = verified;
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                // Name and amount are read from the delivery when the posted task runs, so later
                // changes to those fields would be the values delivered.
                delivery.deliver(granted, delivery.rewardName, delivery.rewardAmount);
            }
        });
    }
}
