// Stand-in for the CJ ad SDK's self-render native ad callbacks (cj.mobile.listener.CJRenderListener, outside code, not served).
package cj.mobile.listener;

public interface CJRenderListener {
    void onLoad();

    void onShow();

    void onClick();

    void onError(String code, String message);
}
