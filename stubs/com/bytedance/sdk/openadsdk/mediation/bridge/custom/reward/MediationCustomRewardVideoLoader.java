// Stand-in for GroMore's custom-network reward video adapter base (not served); calls are reported to
// callListener.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

/**
 * Adapters implement load and showAd; each call method hands its event name and any argument to
 * the inherited report, and onDestroy does nothing unless overridden.
 */
public abstract class MediationCustomRewardVideoLoader extends MediationCustomBase {
    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract void showAd(Activity activity);

    public void onDestroy() {
    }

    public void callLoadSuccess() {
        report("callLoadSuccess");
    }

    public void callLoadSuccess(double ecpm) {
        report("callLoadSuccess", ecpm);
    }

    public void callRewardVideoAdShow() {
        report("callRewardVideoAdShow");
    }

    public void callRewardVideoAdClick() {
        report("callRewardVideoAdClick");
    }

    public void callRewardVideoComplete() {
        report("callRewardVideoComplete");
    }

    public void callRewardVideoRewardVerify(MediationRewardItem item) {
        report("callRewardVideoRewardVerify", item);
    }

    public void callRewardVideoAdClosed() {
        report("callRewardVideoAdClosed");
    }
}
