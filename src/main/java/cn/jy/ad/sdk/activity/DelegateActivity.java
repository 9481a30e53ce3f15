/*
 * Shows no layout; it asks for whichever of three runtime permissions are not yet held. It closes
 * as soon as there is nothing to ask or the permission answer arrives.
 */
package cn.jy.ad.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

import permission.PermissionChecker;
import permission.PermissionRequester;

@Deprecated
public class DelegateActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission prompts start at API 23; older versions go straight to finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>();
            // Any result other than PERMISSION_GRANTED counts as not granted. Only the permissions
            // still missing are requested.
            if (PermissionChecker.checkPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.READ_PHONE_STATE");
            }
            if (PermissionChecker.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (PermissionChecker.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.ACCESS_FINE_LOCATION");
            }
            // An empty list means all three are already held, so the activity closes without
            // prompting.
            if (permissionList.size() != 0) {
                String[] permissionArray = new String[permissionList.size()];
                permissionList.toArray(permissionArray);
                // Request code 1024 is not checked when the answer comes back.
                PermissionRequester.requestPermissions(this, permissionArray, 1024);
                return;
            }
            finish();
            return;
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes whatever the user chose; the grant results are not read.
        finish();
    }
}
