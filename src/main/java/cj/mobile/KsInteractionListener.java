/*
 * Forwards click and show events of a ks native ad to the owning CJRenderNative. Each event is
 * reported through HttpUtil under platform "ks", with the winning adId, bestPrice, mediaId and
 * requestId, and then passed to the caller's listener if one is set. The download-dialog callbacks
 * do nothing, and handleDownloadDialog returns false.
 */
package cj.mobile;

import android.content.DialogInterface;
import android.view.View;

import cj.mobile.util.HttpUtil;

import com.kwad.sdk.api.KsNativeAd;

public class KsInteractionListener implements KsNativeAd.AdInteractionListener {
    public final CJRenderNative renderNative;

    public KsInteractionListener(CJRenderNative renderNative) {
        this.renderNative = renderNative;
    }

    @Override
    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
        HttpUtil.reportClick(renderNative.context, renderNative.posId, "ks", renderNative.adId, renderNative.bestPrice, renderNative.mediaId, "", renderNative.requestId);
        if (renderNative.listener != null) {
            renderNative.listener.onClick();
        }
    }

    @Override
    public void onAdShow(KsNativeAd ksNativeAd) {
        // Unlike the qm exposure report, no per-ad request id is available here, so the last
        // argument is left empty.
        HttpUtil.reportShow(renderNative.context, renderNative.posId, "ks", renderNative.adId, renderNative.bestPrice, renderNative.mediaId, "", renderNative.requestId, "");

        if (renderNative.listener != null) {
            renderNative.listener.onShow();
        }
    }


    @Override
    public void onDownloadTipsDialogShow() {
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
    }

    @Override
    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
        return false;
    }
}
