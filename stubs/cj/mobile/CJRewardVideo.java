// Stand-in for the CJ ad SDK's reward video (cj.mobile.CJRewardVideo, outside code, not served).
// No ad network and no video: a load reports onLoad; showing reports show, start, end, reward and
// close in that order. All callbacks come on the main thread.
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cj.mobile.listener.CJRewardListener;

public class CJRewardVideo {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CJRewardListener listener;
    private String slotId;

    /** Nothing is preloaded here. */
    public void setIsPreLoad(boolean preLoad) {
    }

    public CJRewardVideo setMainActivity(Context context) {
        return this;
    }

    public CJRewardVideo setListener(CJRewardListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd(String slotId) {
        this.slotId = slotId;
        handler.post(() -> {
            if (listener != null) listener.onLoad();
        });
    }

    public void showAd(Activity activity) {
        handler.post(() -> {
            if (listener == null) return;
            listener.onShow();
            listener.onVideoStart();
            listener.onVideoEnd();
            listener.onReward(slotId);
            listener.onClose();
        });
    }

    /** No bidding without an ad network. */
    public int getEcpm() {
        return 0;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
