// Stand-in for the CJ ad SDK's view helper (cj.mobile.zy.ad.internal.utilities.ViewUtil, outside code,
// not served).
package cj.mobile.zy.ad.internal.utilities;

import android.content.Context;

public class ViewUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
