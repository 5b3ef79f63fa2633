// Stand-in for the host SDK (not part of the plug-in): the request the app passes to each load call.
package com.velrovo.naga.ads;

public class NagaAdSlot {

    public String slotId;
    public String rewardName;
    public int rewardAmount;

    public NagaAdSlot(String slotId) {
        this.slotId = slotId;
    }
}
