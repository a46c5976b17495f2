/*
 * Forwards to RomUtils; the request method here is named applyMiuiPermission, unlike
 * applyPermission in the other maker classes.
 */
package com.jalmevel.magicbox.util.permission.rom;

import android.content.Context;

/**
 * Overlay permission on Miui's system below Android 6.
 */
public class MiuiUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyMiuiPermission(Context context) {
        RomUtils.openAppSettings(context);
    }
}
