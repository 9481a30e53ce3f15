/*
 * Adapts CJSplash to the mediation splash loader. load requests a splash sized from the slot's
 * accepted image size and forwards load, error, show, click and close events to the mediation
 * callbacks. showAd renders the loaded splash into the container the mediation layer supplies. The
 * shared splash field links the two calls.
 */
package cj.mobile.help.gromore;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cj.mobile.CJSplash;
import cj.mobile.listener.CJSplashListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

public class LYSplashLoader extends MediationCustomSplashLoader {
    public CJSplash splash = new CJSplash();

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        splash.loadAd(context, serviceConfig.getADNNetworkSlotId(), adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight(), new CJSplashListener() {
            @Override
            public void onLoad() {
                // Bidding type 1 reports the splash's eCPM; any other type reports success with no
                // price.
                if (getBiddingType() == 1) {

                    callLoadSuccess(splash.getEcpm());
                } else {
                    callLoadSuccess();
                }
            }

            @Override
            public void onError(String code, String message) {

                callLoadFail(0, message);
            }

            @Override
            public void onShow() {

                callSplashAdShow();
            }

            @Override
            public void onClick() {

                callSplashAdClicked();
            }

            @Override
            public void onClose() {

                callSplashAdDismiss();
            }
        });
    }

    @Override
    public void showAd(ViewGroup container) {
        // Not laid out yet: wait for the first layout pass before showing
        if (container.getWidth() == 0) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    splash.showAd(null, container);
                    // Removing the listener after the first pass keeps later layout passes from
                    // showing the splash again.
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // A non-zero width means the container is already measured, so the splash is shown at
            // once.
            splash.showAd(null, container);
        }
    }
}
