// Stand-in for the CJ ad SDK's splash ad callbacks (cj.mobile.listener.CJSplashListener, outside code, not served).
package cj.mobile.listener;

public interface CJSplashListener {
    void onLoad();

    void onError(String code, String msg);

    void onShow();

    void onClick();

    void onClose();
}
