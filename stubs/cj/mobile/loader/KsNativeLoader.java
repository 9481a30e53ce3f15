// Stand-in for the CJ ad SDK's Kuaishou self-render loader (cj.mobile.loader.KsNativeLoader, outside
// code, not served). There is no Kuaishou SDK: every load reports no fill and there is no ad.
package cj.mobile.loader;

import android.content.Context;

import cj.mobile.listener.CJRenderListener;
import cj.mobile.util.LoadListener;

import com.kwad.sdk.api.KsNativeAd;

public class KsNativeLoader {
    public KsNativeLoader setAdMode(boolean adMode) {
        return this;
    }

    public KsNativeLoader setToken(String token) {
        return this;
    }

    public KsNativeLoader setMediaId(int mediaId) {
        return this;
    }

    public KsNativeLoader setSort(int sort) {
        return this;
    }

    public void load(Context context, String requestId, String ksId, String posId, CJRenderListener renderListener, LoadListener loadListener) {
        loadListener.onError("ks", "no fill");
    }

    public KsNativeAd getAd() {
        return null;
    }

    public void destroy() {
    }

    public void sendLoss(int price, String platform) {
    }

    public void sendWin(int price) {
    }
}
