// Stand-in for the CJ ad SDK's interstitial ad (cj.mobile.CJInterstitial, outside code, not served).
// No ad network: a load fills; showing opens a dialog with a placeholder. A tap on the placeholder is a
// click; dismissing the dialog (back, a tap outside) closes. Callbacks come on the main thread.
package cj.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import cj.mobile.listener.CJInterstitialListener;

public class CJInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CJInterstitialListener listener;

    public void loadAd(Context context, String slotId, CJInterstitialListener listener) {
        this.listener = listener;
        handler.post(listener::onLoad);
    }

    public void showAd(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("广告占位");
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onClick());
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnShowListener(d -> listener.onShow());
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.show();
    }

    public int getEcpm() {
        return 0;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
