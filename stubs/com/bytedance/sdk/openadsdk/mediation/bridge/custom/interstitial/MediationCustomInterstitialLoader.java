// Stand-in for GroMore's custom-network interstitial adapter base (not served); calls are reported to
// callListener.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

/**
 * Each callXxx only hands its name and arguments to report, which reaches callListener when set;
 * onDestroy does nothing.
 */
public abstract class MediationCustomInterstitialLoader extends MediationCustomBase {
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

    public void callInterstitialShow() {
        report("callInterstitialShow");
    }

    public void callInterstitialAdClick() {
        report("callInterstitialAdClick");
    }

    public void callInterstitialClosed() {
        report("callInterstitialClosed");
    }
}
