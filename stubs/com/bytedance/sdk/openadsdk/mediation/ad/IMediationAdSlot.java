// Stand-in for GroMore's mediation part of an ad slot (com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot,
// not served): the reward the host configured.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationAdSlot {
    int getRewardAmount();

    String getRewardName();
}
