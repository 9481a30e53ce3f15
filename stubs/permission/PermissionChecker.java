// Stand-in for the ad SDK's permission check (permission.PermissionChecker, outside code, not served).
package permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    /** 0 (PERMISSION_GRANTED) when granted. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
