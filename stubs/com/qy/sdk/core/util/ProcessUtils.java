// Stand-in for the QY ad SDK's process helper (com.qy.sdk.core.util.ProcessUtils, outside code, not served).
package com.qy.sdk.core.util;

import android.app.Application;

public class ProcessUtils {
    /** The current process name (API 28+, where the caller uses it). */
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
