/*
 * Implements RewardAd.AdListener while keeping the BridgeContext it is given as host.
 */
package com.velrovo.naga.plugin.ads.web;

import com.velrovo.naga.plugin.ads.sdk.ad.reward.RewardAd;

public class RewardAdapter implements RewardAd.AdListener {
    public final BridgeContext host;

    public RewardAdapter(BridgeContext host) {
        this.host = host;
    }
}
