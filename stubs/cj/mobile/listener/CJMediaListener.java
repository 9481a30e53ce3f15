// Stand-in for the CJ ad SDK's self-render native video callbacks (cj.mobile.listener.CJMediaListener, outside code, not served).
package cj.mobile.listener;

public interface CJMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoStop();

    void onVideoError(String code, String message);
}
