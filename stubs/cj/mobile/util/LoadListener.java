// Stand-in for the CJ ad SDK's per-source load callback (cj.mobile.util.LoadListener, outside code,
// not served).
package cj.mobile.util;

public interface LoadListener {
    void onSuccess(String code, String message, int ecpmLevel);

    void onWait(int waitCode);

    void onError(String code, String message);
}
