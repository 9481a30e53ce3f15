// Stand-in for the QY ad SDK's download helpers (com.qy.sdk.download.util.DownloadUtils, outside code,
// not served).
package com.qy.sdk.download.util;

import android.content.Context;
import android.util.Log;

public class DownloadUtils {
    public static void log(String message) {
        Log.d("qydl", message);
    }

    /** Nothing to set up without a download engine. */
    public static void init(Context context) {
    }
}
