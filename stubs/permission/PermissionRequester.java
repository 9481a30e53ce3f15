// Stand-in for the ad SDK's permission request (permission.PermissionRequester, outside code, not served).
package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
