package com.velrovo.naga.plugin.ads.core;

import com.velrovo.naga.ads.NagaAdSlot;
import com.velrovo.naga.plugin.ads.config.ConfigManager;

/**
 * One ad request: the slot, the kind of ad and, for splash ads, the loading path from the config.
 */
public class AdInfo {

    public String slotId;
    /**
     * Splash 32, interstitial 2, rewarded 16, native and native express 4.
     */
    public int type;
    public int position;
    public int rewardAmount;
    public String rewardName;

    public static AdInfo create(int type, NagaAdSlot slot) {
        AdInfo info = new AdInfo();
        info.slotId = slot.slotId;
        info.type = type;
        info.rewardAmount = slot.rewardAmount;
        info.rewardName = slot.rewardName;
        // Only splash requests read the config, which may fetch it over the network. The position
        // stays 0 for other types and when splash_position is missing.
        if (type == 32) {
            info.position = ConfigManager.getInstance().getConfig().optInt("splash_position");
        }
        return info;
    }
}
