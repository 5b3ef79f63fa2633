package com.velrovo.naga.plugin.ads.ui.component.reward;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One reward an end-card page reports (reward_verify_multi).
 */
public class RewardInfo {

    public String scene;
    public String name;
    /**
     * A float here, while RewardResult takes an int, so EndCardView truncates it.
     */
    public float amount;
    public boolean isFinal;
    public Map<String, Object> params;

    public RewardInfo(String scene, String name, float amount, boolean isFinal, Map<String, Object> params) {
        this.scene = scene;
        this.name = name;
        this.amount = amount;
        this.isFinal = isFinal;
        this.params = params;
    }

    /**
     * The page sends reward_info as base64 of its JSON text.
     *
     * @return the JSON text, or null when the string is not base64
     */
    public static String decode(String rewardInfo) {
        try {
            // Malformed base64, or a null string, throws and is caught to return null.
            return new String(Base64.decode(rewardInfo, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static class RewardInfoBuilder {
        public String scene;
        public String name;
        public float amount;
        public boolean isFinal;
        public Map<String, Object> params;
    }
}
