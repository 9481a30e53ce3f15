// Stand-in for the CJ ad SDK's interstitial ad callbacks (cj.mobile.listener.CJInterstitialListener, outside code, not served).
package cj.mobile.listener;

public interface CJInterstitialListener {
    void onLoad();

    void onError(String code, String msg);

    void onShow();

    void onClick();

    void onClose();
}
