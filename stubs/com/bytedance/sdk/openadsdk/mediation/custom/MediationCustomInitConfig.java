// Stand-in for GroMore's custom-network init config (com.bytedance.sdk.openadsdk.mediation.custom, not served).
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomInitConfig {
    private final String appId;

    public MediationCustomInitConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
