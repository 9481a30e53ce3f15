// Stand-in for the CJ ad SDK's reward video callbacks (cj.mobile.listener.CJRewardListener, outside code, not served).
package cj.mobile.listener;

public interface CJRewardListener {
    void onLoad();

    void onShow();

    void onVideoStart();

    void onVideoEnd();

    void onReward(String msg);

    void onClick();

    void onClose();

    void onError(String code, String msg);
}
