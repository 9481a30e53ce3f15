/*
 * Starts CJMobileAd on behalf of the mediation layer's custom-network initialization.
 * initializeADN passes the app id from the mediation config, reports success back through
 * callInitSuccess, and getNetworkSdkVersion returns the CJMobileAd SDK version.
 */
package cj.mobile.help.gromore;

import android.content.Context;

import cj.mobile.CJMobileAd;
import cj.mobile.listener.CJInitListener;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

public class LYInitLoader  extends MediationCustomInitLoader {
    @Override
    public void initializeADN(Context context, MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> map) {
        // CJMobileAd.init runs only while isInit() is false, and success is signalled only from
        // inside the listener.
        if (!isInit()) {
            CJMobileAd.init(context, mediationCustomInitConfig.getAppId(), new CJInitListener() {
                @Override
                public void initSuccess() {
                    callInitSuccess();
                }

                @Override
                public void initFailed(String msg) {

                }
            });
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        return CJMobileAd.getSdkVersion();
    }
}
