// Stand-in for the QY ad SDK's application holder (com.qy.sdk.c.AppHolder, outside code, not served):
// the process's current Application, as the framework's ActivityThread knows it.
package com.qy.sdk.c;

import android.app.Application;

public class AppHolder {
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
