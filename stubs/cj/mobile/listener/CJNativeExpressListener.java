// Stand-in for the CJ ad SDK's native express ad callbacks (cj.mobile.listener.CJNativeExpressListener, outside code, not served).
package cj.mobile.listener;

import android.view.View;

public interface CJNativeExpressListener {
    void loadSuccess(View view);

    void onShow(View view);

    void onClick(View view);

    void onClose(View view);

    void onError(String code, String msg);
}
