// Stand-in for the CJ ad SDK's reward video (cj.mobile.CJRewardVideo, outside code, not served).
// No ad network and no video: a load reports no fill (onError) unless a test has set a fill for the slot id
// (fills: slot id -> whether the video is watched to its reward); then it reports onLoad, and showing reports
// show, start, then end and reward when watched, and close. All callbacks come on the main thread.
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cj.mobile.listener.CJRewardListener;

import java.util.HashMap;
import java.util.Map;

public class CJRewardVideo {
    public static final Map<String, Boolean> fills = new HashMap<>();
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
        boolean fill = fills.containsKey(slotId);
        handler.post(() -> {
            if (listener == null) return;
            if (fill) listener.onLoad();
            else listener.onError("-1", "no fill");
        });
    }

    public void showAd(Activity activity) {
        handler.post(() -> {
            if (listener == null) return;
            listener.onShow();
            listener.onVideoStart();
            if (Boolean.TRUE.equals(fills.get(slotId))) {
                listener.onVideoEnd();
                listener.onReward(slotId);
            }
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
