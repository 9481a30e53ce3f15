// Stand-in for the CJ ad SDK's interstitial ad (cj.mobile.CJInterstitial, outside code, not served).
// No ad network: a load reports no fill on the main thread, so there is nothing to show.
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cj.mobile.listener.CJInterstitialListener;

public class CJInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadAd(Context context, String slotId, CJInterstitialListener listener) {
        handler.post(() -> listener.onError("CJ-10004", "广告填充失败，请稍后尝试~"));
    }

    public void showAd(Activity activity) {
    }

    public int getEcpm() {
        return 0;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
