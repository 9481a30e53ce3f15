// Stand-in for the GDT ad SDK's app info of a download ad (com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo,
// not served).
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();
}
