/*
 * Forwards the request for overlay window permission and the check of that permission to the
 * PermissionCheckUtil singleton.
 */
package com.jalmevel.magicbox.util;

import android.app.Activity;

import com.jalmevel.magicbox.util.permission.PermissionCheckUtil;

public class PermissionUtil
{
    private static final int REQUEST_OVERLAY = 0x237;
    public static void applyWindowPermission(Activity activity){
        PermissionCheckUtil.getInstance().applyPermission(activity);
    }
    public static boolean canDrawOverlays(Activity activity) {
        return PermissionCheckUtil.getInstance().checkPopPermission();
    }
}
