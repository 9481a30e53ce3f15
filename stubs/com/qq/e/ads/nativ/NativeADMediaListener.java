// Stand-in for the GDT ad SDK's video callbacks (com.qq.e.ads.nativ.NativeADMediaListener, not served).
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoClicked();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoStop();

    void onVideoError(AdError error);
}
