/*
 * Checks and requests the storage and camera permissions for an activity. hasAllPermissions stops
 * at the first missing one. requestMissingPermissions asks only for the ones still missing, using
 * request code 1, so the activity must handle that code in its permission result callback.
 */
package com.allelin.hiarengine.health.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    /**
     * Checked in this order by both methods. Adding an entry here adds it to both the check and
     * the request.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Static and shared across calls. It is cleared at the start of each request so earlier
     * results do not carry over.
     */
    private static List<String> deniedPermissions = new ArrayList<>();
    private static final String TAG = PermissionUtil.class.getSimpleName();

    public static boolean hasAllPermissions(Activity activity) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestMissingPermissions(Activity activity) {
        deniedPermissions.clear();
        for (String permission : REQUIRED_PERMISSIONS) {
            int permissionResult = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        String[] permissionArr = deniedPermissions.toArray(new String[deniedPermissions.size()]);
        Logger.logDebug(TAG, "checkRequiredPermission: " + Arrays.toString(permissionArr));
        // When nothing is missing the array is empty, and the call is made with it anyway.
        ActivityCompat.requestPermissions(activity, permissionArr, 1);
    }

}
