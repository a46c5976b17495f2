/*
 * Queries and requests Android runtime permissions through the support library: a caller checks
 * the grant state, asks for the missing ones in one batch whose answer comes back to the activity
 * under the given request code, and can ask first whether a rationale should be shown.
 */
package com.cx.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限（Android M 及以上）
 */
public class PermissionUtils {

    /**
     * Runtime permissions start at API 23 (M); below it, permissions are granted at install time.
     */
    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean checkSinglePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission is granted.
     */
    public static boolean checkAllPermissions(Activity activity, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (!checkSinglePermission(activity, permission))
                return false;
        }
        return true;
    }

    public static void requestGroupPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Whether the rationale should be shown; false once the user chose "don't ask again".
     */
    public static boolean checkSingleNeedShow(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
