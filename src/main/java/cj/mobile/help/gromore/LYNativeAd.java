/*
 * Holds the view built by the native express loader and reports it to the mediation layer. render
 * succeeds with that view's current width and height, but only once a view has been set.
 */
package cj.mobile.help.gromore;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

public class LYNativeAd extends MediationCustomNativeAd {
    public View expressView;
    @Override
    public void render() {
        super.render();
        // With no view set, render calls the base class and reports nothing more.
        if (expressView != null) {
            callRenderSuccess(expressView.getWidth(), expressView.getHeight());
        }
    }

    @Override
    public boolean hasDislike() {
        return true;
    }

    public View getExpressView() {
        return expressView;
    }

    public void setExpressView(View expressView) {
        this.expressView = expressView;
    }
}
