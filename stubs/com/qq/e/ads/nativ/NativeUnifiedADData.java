// Stand-in for the GDT ad SDK's self-render ad (com.qq.e.ads.nativ.NativeUnifiedADData, not served):
// only the members the app's SDK code reads. Nothing implements it here, as no GDT ad ever loads.
package com.qq.e.ads.nativ;

import com.qq.e.ads.cfg.VideoOption;

import java.util.List;

public interface NativeUnifiedADData {
    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void startVideo();

    int getAdPatternType();

    String getTitle();

    String getDesc();

    String getImgUrl();

    List<String> getImgList();

    String getIconUrl();

    NativeUnifiedADAppMiitInfo getAppMiitInfo();

    String getButtonText();

    int getProgress();
}
