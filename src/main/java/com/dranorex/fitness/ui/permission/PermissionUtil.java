package com.dranorex.fitness.ui.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dranorex.fitness.utill.AppLog;

/**
 * Static helpers for runtime permission checks; not meant to be instantiated.
 */
public final class PermissionUtil {


    private PermissionUtil() {
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // Any single denial fails the whole set, so callers can only tell that something was
            // refused, not which permission.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the Activity has access to all given permissions.
     * Always returns true on platforms below M, because permissions are all granted at install
     * time.
     *
     * @param context     The target context
     * @param permissions The permission or permissions to check for.
     * @return True if all permissions are granted or if the device is running on a platform below M.
     */
    public static boolean hasPermissions(Context context, @NonNull String... permissions) {
        // Verify that all required permissions have been granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // AppLog drops all output while its PRINT flag is false, so this warning is normally
            // silent.
            AppLog.w("PermissionUtil", "hasPermissions: API version < M, returning true by default");
            // pre-M, permissions are all granted on install
            return true;
        }

        // With no permissions passed on M and above, the loop never runs and the method returns
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
