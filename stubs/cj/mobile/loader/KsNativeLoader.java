// Stand-in for the CJ ad SDK's Kuaishou self-render loader (cj.mobile.loader.KsNativeLoader, outside
// code, not served). There is no Kuaishou SDK and no ad object: a load answers
// from bids (source id -> eCPM, set by whoever plays the network), on the main thread; an id without
// a bid reports no fill.
package cj.mobile.loader;

import android.content.Context;

import cj.mobile.listener.CJRenderListener;
import cj.mobile.util.LoadListener;
import cj.mobile.util.SdkConfig;

import com.kwad.sdk.api.KsNativeAd;

import java.util.HashMap;
import java.util.Map;

public class KsNativeLoader {
    public static final Map<String, Integer> bids = new HashMap<>();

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
        Integer bid = bids.get(ksId);
        SdkConfig.mainHandler.post(() -> {
            if (bid == null) loadListener.onError("ks", "no fill");
            else loadListener.onSuccess("ks", ksId, bid);
        });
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
