package com.cx.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cx.tools.conf.CXToolsConfig;

/**
 * Adds to com.jalmevel.news.utils.CXPackageManagerUtil, whose package name, version and process
 * lookups callers reach through this name too.
 */
public class CXPackageManagerUtil extends com.jalmevel.news.utils.CXPackageManagerUtil {

    /**
     * The UMENG_CHANNEL meta-data of the manifest, or "" when it is missing.
     */
    public static String getChannel(Context context) {
        String channel = getStringMetaData(context, CXToolsConfig.METADATA_UMENG_CHANNEL_NAME);
        return channel == null ? "" : channel;
    }

    /**
     * The versionCode of an installed package, 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isMainProcess(Context context, String processName) {
        return context.getPackageName().equals(processName);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        return packageName != null && getPackageInfo(context, packageName) != null;
    }

    /**
     * Whether the file at apkPath is an apk the package manager can read.
     */
    public static boolean checkApkPath(String apkPath, Context context) {
        PackageManager pm = context.getPackageManager();
        return apkPath != null && pm.getPackageArchiveInfo(apkPath, 0) != null;
    }
}
