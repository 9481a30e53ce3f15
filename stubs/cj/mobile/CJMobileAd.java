// Stand-in for the CJ ad SDK's entry point (cj.mobile.CJMobileAd, outside code, not served). Nothing to
// start without an ad network: init records the app id and reports success on the main thread.
package cj.mobile;

import android.content.Context;

import cj.mobile.listener.CJInitListener;
import cj.mobile.util.SdkConfig;

public class CJMobileAd {
    public static void init(Context context, String appId, CJInitListener listener) {
        SdkConfig.appKey = appId;
        SdkConfig.initSuccess = true;
        SdkConfig.mainHandler.post(listener::initSuccess);
    }

    public static String getSdkVersion() {
        return "0";
    }
}
