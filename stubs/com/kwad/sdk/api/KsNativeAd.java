// Stand-in for the Kuaishou ad SDK's self-render ad (com.kwad.sdk.api.KsNativeAd, not served): only the
// members the app's SDK code uses. Nothing implements it here, as no Kuaishou ad ever loads.
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public interface KsNativeAd {
    View getVideoView(Context context, KsAdVideoPlayConfig config);

    void setVideoPlayListener(VideoPlayListener listener);

    int getMaterialType();

    int getInteractionType();

    String getAppName();

    String getProductName();

    String getAdDescription();

    List<KsImage> getImageList();

    String getAdSourceLogoUrl(int type);

    String getAppIconUrl();

    String getActionDescription();

    interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayReady();

        void onVideoPlayResume();

        void onVideoPlayPause();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }
}
