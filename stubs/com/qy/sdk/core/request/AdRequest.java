// Stand-in for the QY ad SDK's ad request (com.qy.sdk.core.request.AdRequest, outside code, not served).
package com.qy.sdk.core.request;

public class AdRequest {
    public String adId, slotId, appKey, requestId, extra, trackData, config;
    public int actType, adType;
}
