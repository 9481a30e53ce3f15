// Stand-in for the CJ ad SDK's native express ad (cj.mobile.CJNativeExpress, outside code, not served).
// No ad network: a load hands back a plain placeholder view of the asked size, on the main thread; a tap
// on it is the ad's click, a long press its close button.
package cj.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cj.mobile.listener.CJNativeExpressListener;

public class CJNativeExpress {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A width or height of 0 or less means "as wide as the container" / "as high as the text". */
    public void loadAd(Context context, int width, int height, String slotId, CJNativeExpressListener listener) {
        handler.post(() -> {
            TextView view = new TextView(context);
            view.setText("广告占位");
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(listener::onClick);
            view.setOnLongClickListener(v -> {
                if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
                listener.onClose(v);
                return true;
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onShow(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.loadSuccess(view);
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
