// Stand-in for the CJ ad SDK's GDT self-render loader (cj.mobile.loader.GdtNativeLoader, outside code,
// not served). There is no GDT SDK: every load reports no fill and there is no ad.
package cj.mobile.loader;

import android.content.Context;

import cj.mobile.listener.CJRenderListener;
import cj.mobile.util.LoadListener;

import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtNativeLoader {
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
        loadListener.onError("gdt", "no fill");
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
