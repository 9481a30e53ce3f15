// Stand-in for the CJ ad SDK's splash ad (cj.mobile.CJSplash, outside code, not served). No ad network:
// a load fills; showing puts a placeholder and the SDK's SkipView ("跳过 5", counting down each second)
// into the container. A tap on the placeholder is a click; the skip or the end of the count removes
// both and closes. Callbacks come on the main thread.
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cj.mobile.listener.CJSplashListener;
import cj.mobile.zy.ad.widget.SkipView;

public class CJSplash {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CJSplashListener listener;

    public void loadAd(Context context, String slotId, int width, int height, CJSplashListener listener) {
        this.listener = listener;
        handler.post(listener::onLoad);
    }

    public void showAd(Activity activity, ViewGroup container) {
        TextView view = new TextView(container.getContext());
        view.setText("广告占位");
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onClick());
        SkipView skip = new SkipView(container.getContext());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(skip);
        Runnable close = () -> {
            handler.removeCallbacksAndMessages(null);
            container.removeView(view);
            container.removeView(skip);
            listener.onClose();
        };
        skip.setOnClickListener(v -> close.run());
        countDown(skip, 5, close);
        listener.onShow();
    }

    private void countDown(SkipView skip, int seconds, Runnable close) {
        if (seconds == 0) {
            close.run();
            return;
        }
        skip.setText("跳过 " + seconds);
        handler.postDelayed(() -> countDown(skip, seconds - 1, close), 1000);
    }

    public int getEcpm() {
        return 0;
    }
}
