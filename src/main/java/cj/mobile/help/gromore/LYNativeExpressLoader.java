/*
 * Wraps CJNativeExpress as a mediation native loader for express ads. load requests an ad sized
 * from the slot's accepted image width and height. On success it puts the returned view into the
 * shared LYNativeAd and hands that ad to the mediation layer as a one-item list. Later click, show
 * and close events are forwarded through the same ad object.
 */
package cj.mobile.help.gromore;

import android.content.Context;
import android.view.View;

import cj.mobile.CJNativeExpress;
import cj.mobile.listener.CJNativeExpressListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.List;

public class LYNativeExpressLoader  extends MediationCustomNativeLoader {
    /**
     * A single ad object is reused across loads, so another successful load overwrites the view
     * and price on this same instance.
     */
    public LYNativeAd ad = new LYNativeAd();
    public CJNativeExpress nativeExpress = new CJNativeExpress();
    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        nativeExpress.loadAd(context, adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight(), serviceConfig.getADNNetworkSlotId(), new CJNativeExpressListener() {
            @Override
            public void loadSuccess(View nativeAdView) {
                List<MediationCustomNativeAd> list = new ArrayList<>();

                ad.setExpressView(nativeAdView);
                ad.setExpressAd(true);
                // Here any non-zero bidding type attaches the eCPM, while the other loaders price
                // only bidding type 1.
                if (getBiddingType() != 0) {
                    ad.setBiddingPrice(nativeExpress.getEcpm());
                }
                list.add(ad);
                callLoadSuccess(list);
            }

            @Override
            public void onError(String code, String message) {
                callLoadFail(0, message);
            }

            @Override
            public void onClick(View view) {
                ad.callAdClick();
            }

            @Override
            public void onClose(View view) {
                // Closing the express view is reported to the mediation layer as a dislike
                // selection with index 0.
                ad.callDislikeSelected(0, "not like");
            }

            @Override
            public void onShow(View view) {

                ad.callAdShow();
            }
        });
    }
}
