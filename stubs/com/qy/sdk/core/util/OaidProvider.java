// Stand-in for the QY ad SDK's OAID provider (com.qy.sdk.core.util.OaidProvider, outside code, not
// served). There is no device-identifier service here, so the OAID is empty.
package com.qy.sdk.core.util;

import android.content.Context;

public class OaidProvider {
    private static final OaidProvider INSTANCE = new OaidProvider();

    public static OaidProvider getInstance() {
        return INSTANCE;
    }

    public String getOaid(Context context) {
        return "";
    }
}
