// Stand-in for the CJ ad SDK's Qumeng self-render loader (cj.mobile.loader.QmNativeLoader, outside
// code, not served). There is no Qumeng SDK and no ad object: a load answers
// from bids (source id -> eCPM, set by whoever plays the network), on the main thread; an id without
// a bid reports no fill.
package cj.mobile.loader;

import android.content.Context;

import cj.mobile.listener.CJRenderListener;
import cj.mobile.util.LoadListener;
import cj.mobile.util.SdkConfig;

import com.hailiang.advlib.core.IMultiAdObject;

import java.util.HashMap;
import java.util.Map;

public class QmNativeLoader {
    public static final Map<String, Integer> bids = new HashMap<>();

    public QmNativeLoader setAdMode(boolean adMode) {
        return this;
    }

    public QmNativeLoader setMediaId(int mediaId) {
        return this;
    }

    public QmNativeLoader setSort(int sort) {
        return this;
    }

    public void load(Context context, String posId, String qmId, String requestId, CJRenderListener renderListener, LoadListener loadListener) {
        Integer bid = bids.get(qmId);
        SdkConfig.mainHandler.post(() -> {
            if (bid == null) loadListener.onError("qm", "no fill");
            else loadListener.onSuccess("qm", qmId, bid);
        });
    }

    public IMultiAdObject getAd() {
        return null;
    }
}
