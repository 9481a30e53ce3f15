// Stand-in for the QY ad SDK's user-agent helper (com.qy.sdk.core.util.UserAgentUtils, outside code, not
// served): the system's HTTP user agent.
package com.qy.sdk.core.util;

import android.content.Context;

public class UserAgentUtils {
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }
}
