// Stand-in for the QY ad SDK's download manager factory (com.qy.sdk.download.manager, outside code, not served).
package com.qy.sdk.download.manager;

import android.content.Context;

public class DownloadTaskManagerFactory {
    /** listener: the caller passes null. */
    public static DownloadTaskManager create(Context context, Object listener) {
        return new DownloadTaskManager();
    }
}
