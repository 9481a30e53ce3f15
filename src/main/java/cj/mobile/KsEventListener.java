/*
 * Forwards exposure and click events of a qm ad object to the owning CJRenderNative. Each event is
 * reported through HttpUtil under platform "qm", with the winning adId, bestPrice, mediaId and
 * requestId, and then passed to the caller's listener. Failures are ignored.
 */
package cj.mobile;

import cj.mobile.util.HttpUtil;

import com.hailiang.advlib.core.IMultiAdObject;

public class KsEventListener implements IMultiAdObject.ADEventListener {
    public final CJRenderNative renderNative;

    public KsEventListener(CJRenderNative renderNative) {
        this.renderNative = renderNative;
    }

    @Override
    public void onADExposed() {
        // Reads the winning loader from qmAds by adId, so it is only valid once a qm ad has won.
        String infoKey = renderNative.qmAds.get(renderNative.adId).getAd().getRequestId();
        HttpUtil.reportShow(renderNative.context, renderNative.posId, "qm", renderNative.adId, renderNative.bestPrice, renderNative.mediaId, "", renderNative.requestId, infoKey);

        if (renderNative.listener != null) {
            renderNative.listener.onShow();
        }
    }

    @Override
    public void onAdClick() {
        HttpUtil.reportClick(renderNative.context, renderNative.posId, "qm", renderNative.adId, renderNative.bestPrice, renderNative.mediaId, "", renderNative.requestId);
        if (renderNative.listener != null) {
            renderNative.listener.onClick();
        }
    }

    @Override
    public void onAdFailed(String message) {
    }
}
