// Stand-in for the CJ ad SDK's GDT self-render loader (cj.mobile.loader.GdtNativeLoader, outside code,
// not served). There is no GDT SDK and no ad object: a load answers
// from bids (source id -> eCPM, set by whoever plays the network), on the main thread; an id without
// a bid reports no fill.
package cj.mobile.loader;

import android.content.Context;

import cj.mobile.listener.CJRenderListener;
import cj.mobile.util.LoadListener;
import cj.mobile.util.SdkConfig;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.HashMap;
import java.util.Map;

public class GdtNativeLoader {
    public static final Map<String, Integer> bids = new HashMap<>();

    public GdtNativeLoader setAdMode(boolean adMode) {
        return this;
    }

    public GdtNativeLoader setMediaId(int mediaId) {
        return this;
    }

    public GdtNativeLoader setSort(int sort) {
        return this;
    }

    public void load(Context context, String gdtId, String posId, String requestId, CJRenderListener renderListener, LoadListener loadListener) {
        Integer bid = bids.get(gdtId);
        SdkConfig.mainHandler.post(() -> {
            if (bid == null) loadListener.onError("gdt", "no fill");
            else loadListener.onSuccess("gdt", gdtId, bid);
        });
    }

    public NativeUnifiedADData getAd() {
        return null;
    }

    public void destroy() {
    }

    public void sendLoss(int price, boolean isCached, String platform) {
    }

    public void sendWin(int price) {
    }
}
