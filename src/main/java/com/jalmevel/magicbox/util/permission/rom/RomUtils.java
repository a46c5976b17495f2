package com.jalmevel.magicbox.util.permission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Which phone maker's system this is, and the overlay-permission check and settings page that
 * those systems use below Android 6, where Settings.canDrawOverlays does not exist.
 */
public class RomUtils {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden in the SDK. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean checkIsMiuiRom() {
        return isMaker("xiaomi");
    }

    public static boolean checkIsMeizuRom() {
        return isMaker("meizu");
    }

    public static boolean checkIsHuaweiRom() {
        return isMaker("huawei");
    }

    public static boolean checkIs360Rom() {
        return isMaker("qiku") || isMaker("360");
    }

    public static boolean checkIsOppoRom() {
        return isMaker("oppo");
    }

    private static boolean isMaker(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains(name);
    }

    /** The system's own answer for the overlay permission; true where it can't be asked. */
    static boolean checkOverlayOp(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    /** Opens the app's page in the system settings, where these systems keep the permission. */
    static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
