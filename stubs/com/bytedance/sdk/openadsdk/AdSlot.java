// Stand-in for the GroMore (Pangle mediation) ad slot (com.bytedance.sdk.openadsdk.AdSlot, not served):
// the values the adapters read, given by the host that drives them.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;

public class AdSlot {
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;
    private final IMediationAdSlot mediationAdSlot;

    public AdSlot(int imgAcceptedWidth, int imgAcceptedHeight, IMediationAdSlot mediationAdSlot) {
        this.imgAcceptedWidth = imgAcceptedWidth;
        this.imgAcceptedHeight = imgAcceptedHeight;
        this.mediationAdSlot = mediationAdSlot;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public IMediationAdSlot getMediationAdSlot() {
        return mediationAdSlot;
    }
}
