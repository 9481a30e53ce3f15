// Stand-in helper for the GroMore custom-adapter base classes (GroMore is not served): there is no
// mediation SDK, so a host sets callListener to observe each callXxx an adapter makes.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

public abstract class MediationCustomBase {
    public interface CallListener {
        /** method is the callXxx name, args its arguments. */
        void onCall(String method, Object... args);
    }

    public CallListener callListener;
    /** Set by the host. */
    public int biddingType;

    public int getBiddingType() {
        return biddingType;
    }

    public void callLoadFail(int code, String message) {
        report("callLoadFail", code, message);
    }

    protected void report(String method, Object... args) {
        if (callListener != null) callListener.onCall(method, args);
    }
}
