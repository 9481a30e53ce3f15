// Stand-in for the CJ ad SDK's string cache (cj.mobile.util.CacheUtil, outside code, not served),
// kept in the app's SharedPreferences.
package cj.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtil {
    /** "" when nothing is stored under the key. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cj_cache", Context.MODE_PRIVATE);
    }
}
