// Stand-in for the QY ad SDK's ad description (com.qy.sdk.core.model.AdBean, outside code, not served).
package com.qy.sdk.core.model;

public class AdBean {
    public String adId, slotId, appKey, requestId, extra, trackData, config;
}
