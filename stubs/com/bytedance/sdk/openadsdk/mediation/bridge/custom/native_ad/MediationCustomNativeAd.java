// Stand-in for GroMore's custom-network native ad base (not served); calls are reported to callListener,
// and the express flag, bidding price and express view the adapter gives are there for the host to read.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBase;

public abstract class MediationCustomNativeAd extends MediationCustomBase {
    public boolean expressAd;
    public double biddingPrice;

    public void render() {
    }

    public abstract boolean hasDislike();

    public View getExpressView() {
        return null;
    }

    public void setExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
    }

    public void setBiddingPrice(double biddingPrice) {
        this.biddingPrice = biddingPrice;
    }

    public void callRenderSuccess(float width, float height) {
        report("callRenderSuccess", width, height);
    }

    public void callAdShow() {
        report("callAdShow");
    }

    public void callAdClick() {
        report("callAdClick");
    }

    public void callDislikeSelected(int position, String value) {
        report("callDislikeSelected", position, value);
    }
}
