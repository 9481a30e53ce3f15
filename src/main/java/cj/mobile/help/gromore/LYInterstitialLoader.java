/*
 * Adapts CJInterstitial to the mediation interstitial loader. load fetches the slot id given in
 * the service config, and its listener turns load, error, click, show and close events into the
 * matching mediation callbacks. showAd and onDestroy act on the same interstitial field, so load
 * has to run first, and destroy ends that instance's use.
 */
package cj.mobile.help.gromore;

import android.app.Activity;
import android.content.Context;

import cj.mobile.CJInterstitial;
import cj.mobile.listener.CJInterstitialListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

public class LYInterstitialLoader  extends MediationCustomInterstitialLoader {
    /**
     * One instance per loader, shared by load, showAd and onDestroy; the eCPM is read from it once
     * loading finishes.
     */
    public CJInterstitial interstitial = new CJInterstitial();
    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        interstitial.loadAd(context, serviceConfig.getADNNetworkSlotId(), new CJInterstitialListener() {
            @Override
            public void onLoad() {
                // Bidding type 1 reports the loaded ad's eCPM with the success; any other type
                // reports success with no price.
                if (getBiddingType() == 1) {

                    callLoadSuccess(interstitial.getEcpm());
                } else {
                    callLoadSuccess();
                }
            }

            @Override
            public void onError(String code, String message) {
                // The error code is always 0, and only the message is passed on.
                callLoadFail(0, message);
            }

            @Override
            public void onClick() {
                callInterstitialAdClick();
            }

            @Override
            public void onClose() {
                callInterstitialClosed();
            }

            @Override
            public void onShow() {
                callInterstitialShow();
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        interstitial.showAd(activity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        interstitial.destroy();
    }
}
