// Stand-in for the CJ ad SDK's HTTP helper (cj.mobile.util.HttpUtil, outside code, not served).
// There is no ad server: requests fail at once and reports are not sent.
package cj.mobile.util;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

public class HttpUtil {
    public static void request(Context context, String url, Map<String, Object> params, HttpCallback callback) {
        callback.onFailure(new IOException("no ad server"));
    }

    public static void reportShow(Context context, String posId, String plat, String adId, int price, int mediaId, String extra, String requestId, String infoKey) {
    }

    public static void reportClick(Context context, String posId, String plat, String adId, int price, int mediaId, String extra, String requestId) {
    }

    public static void reportLoadTime(Context context, String posId, int mediaId, String requestId, long useTime) {
    }
}
