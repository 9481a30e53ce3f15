// Stand-in for the CJ ad SDK's splash ad (cj.mobile.CJSplash, outside code, not served).
// No ad network: a load reports no fill on the main thread, so there is nothing to show.
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import cj.mobile.listener.CJSplashListener;

public class CJSplash {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadAd(Context context, String slotId, int width, int height, CJSplashListener listener) {
        handler.post(() -> listener.onError("CJ-10004", "广告填充失败，请稍后尝试~"));
    }

    public void showAd(Activity activity, ViewGroup container) {
    }

    public int getEcpm() {
        return 0;
    }
}
