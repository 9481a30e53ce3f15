// Stand-in for the CJ ad SDK's logger (cj.mobile.util.LogUtil, outside code, not served): Android's log.
package cj.mobile.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
