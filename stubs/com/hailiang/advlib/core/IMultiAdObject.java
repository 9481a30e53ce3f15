// Stand-in for the Qumeng (Hailiang) ad SDK's ad object (com.hailiang.advlib.core.IMultiAdObject, not
// served): only the members the app's SDK code uses. Nothing implements it here, as no Qumeng ad loads.
package com.hailiang.advlib.core;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface IMultiAdObject {
    View getVideoView(Context context);

    void setOnMediaStateListener(MediaStateListener listener);

    int getMaterialType();

    String getTitle();

    String getDesc();

    List<String> getImageUrls();

    String getQMLogo();

    String getAppLogoUrl();

    String getAppName();

    int getInteractionType();

    String getRequestId();

    interface MediaStateListener {
        void onVideoReady();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoStop();

        void onVideoCompleted();
    }

    interface ADEventListener {
        void onADExposed();

        void onAdClick();

        void onAdFailed(String message);
    }
}
