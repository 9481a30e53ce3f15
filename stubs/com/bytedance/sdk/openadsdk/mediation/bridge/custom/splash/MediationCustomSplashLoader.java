// Stand-in for GroMore's custom-network splash adapter base (not served); calls are reported to
// callListener.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

/**
 * Adapters implement load and showAd; each call method hands its event name, plus any ecpm, to the
 * inherited report.
 */
public abstract class MediationCustomSplashLoader extends MediationCustomBase {
    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract void showAd(ViewGroup container);

    public void callLoadSuccess() {
        report("callLoadSuccess");
    }

    public void callLoadSuccess(double ecpm) {
        report("callLoadSuccess", ecpm);
    }

    public void callSplashAdShow() {
        report("callSplashAdShow");
    }

    public void callSplashAdClicked() {
        report("callSplashAdClicked");
    }

    public void callSplashAdDismiss() {
        report("callSplashAdDismiss");
    }
}
