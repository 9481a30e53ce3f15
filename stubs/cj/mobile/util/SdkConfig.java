// Stand-in for the CJ ad SDK's shared state (cj.mobile.util.SdkConfig, outside code, not served).
// No GDT, Kuaishou or Qumeng SDK is present, so their init flags stay false.
package cj.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.UUID;

public class SdkConfig {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static HandlerThread workThread;
    public static String appKey = "";
    public static boolean initSuccess, gdtInit, ksInit, qmInit;
    public static int initState, simState;

    public static synchronized void initThread() {
        if (workThread == null) {
            workThread = new HandlerThread("cj-work");
            workThread.start();
        }
    }

    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    /** The stand-in keeps no bid history. */
    public static void saveBidPrice(Context context, String posId, String platform, int price) {
    }
}
