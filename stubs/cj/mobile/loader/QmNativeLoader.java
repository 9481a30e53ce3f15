// Stand-in for the CJ ad SDK's Qumeng self-render loader (cj.mobile.loader.QmNativeLoader, outside
// code, not served). There is no Qumeng SDK: every load reports no fill and there is no ad.
package cj.mobile.loader;

import android.content.Context;

import cj.mobile.listener.CJRenderListener;
import cj.mobile.util.LoadListener;

import com.hailiang.advlib.core.IMultiAdObject;

public class QmNativeLoader {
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
        loadListener.onError("qm", "no fill");
    }

    public IMultiAdObject getAd() {
        return null;
    }
}
