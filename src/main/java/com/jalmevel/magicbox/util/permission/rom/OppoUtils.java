/*
 * Same shape as the other maker classes: the check and the request both forward to the shared
 * RomUtils helpers.
 */
package com.jalmevel.magicbox.util.permission.rom;

import android.content.Context;

/**
 * Overlay permission on Oppo's system below Android 6.
 */
public class OppoUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        RomUtils.openAppSettings(context);
    }
}
