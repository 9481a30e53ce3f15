// Stand-in for GroMore's custom-network native adapter base (not served); calls are reported to
// callListener, and biddingType is set by the host.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.List;

public abstract class MediationCustomNativeLoader extends MediationCustomBase {
    public int biddingType;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public int getBiddingType() {
        return biddingType;
    }

    public void callLoadSuccess(List<MediationCustomNativeAd> ads) {
        report("callLoadSuccess", ads);
    }

    public void callLoadFail(int code, String message) {
        report("callLoadFail", code, message);
    }
}
