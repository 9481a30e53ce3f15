// Stand-in for the CJ ad SDK's init callback (cj.mobile.listener.CJInitListener, outside code, not served).
package cj.mobile.listener;

public interface CJInitListener {
    void initSuccess();

    void initFailed(String msg);
}
