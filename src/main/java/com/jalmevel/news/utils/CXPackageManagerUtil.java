/*
 * Static helpers over PackageManager and ActivityManager: the app's own package name, version and
 * manifest meta-data, installed packages filtered by the system flag, and the current process
 * name. Most lookups catch failures, print them and return a neutral value such as 0, "", null or
 * an empty list.
 */
package com.jalmevel.news.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CXPackageManagerUtil {

    /**
     * Manifest meta-data key read by getCXHZClientChannel.
     */
    public static final String METADATA_CX_HZ_CLIENT_CHANNEL = "CX_HZ_CLIENT_CHANNEL";

    /**
     * 获得应用的包名
     *
     * @param context
     * @return 应用的包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获得应用的版本号
     *
     * @param mContext
     * @return 应用的版本号
     */
    public static int getPackageVersionCode(Context mContext) {
        // A null context gives 0, and so does a package whose versionName is null, even when
        // versionCode is set.
        if (mContext == null)
            return 0;
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            if (info.versionName != null)
                return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取版本名称
     *
     * @param mContext
     * @return 版本名称
     */
    public static String getPackageVersionName(Context mContext) {
        // Unlike getPackageVersionCode there is no null check, so a null context throws here.
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            if (info.versionName != null)
                return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得用户安装的所有应用程序
     *
     * @param context
     * @return 用户安装的所有应用程序的信息
     */
    public static List<PackageInfo> getInstallApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        //过滤出用户安装的程序
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo info = packageInfos.get(i);

            // A package counts as user-installed when the FLAG_SYSTEM bit is clear; updated system
            // apps keep that bit and are left out.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    /**
     * When the pid is not found in the running list, falls back to the manifest's default process
     * name.
     */
    public static String getCurProcessName(Context mContext) {

        int pid = android.os.Process.myPid();

        String processName = getProcessNameByPid(mContext, pid);
        if (processName == null) {
            processName = mContext.getApplicationInfo().processName;
        }

        return processName;
    }

    public static String getProcessNameByPid(Context context, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();

        // getRunningAppProcesses can return null, which leaves processName null for the caller's
        // fallback.
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (pid == procInfo.pid) {
                    processName = procInfo.processName;
                    break;
                }
            }
        }

        return processName;
    }

    public static String getCXHZClientChannel(Context mContext) {
        return getStringMetaData(mContext, METADATA_CX_HZ_CLIENT_CHANNEL);
    }

    /**
     * Returns "" rather than null when no running process matches the current pid.
     */
    private static String getCurrentProcessName(Context context) {
        String processName = "";

        // ActivityManager
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // get all running processes
        List<ActivityManager.RunningAppProcessInfo> processes = manager
                .getRunningAppProcesses();

        // get current process name
        int pid = android.os.Process.myPid();

        Iterator<ActivityManager.RunningAppProcessInfo> ite = processes
                .iterator();

        while (ite.hasNext()) {

            ActivityManager.RunningAppProcessInfo process = ite.next();

            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }

        return processName;
    }

    /**
     * Returns null for a null context, an empty key, a missing key or a value that is not a
     * string.
     */
    public static String getStringMetaData(Context mContext, String key) {
        String data = null;
        if (mContext == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager == null) {
                return data;
            }
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    // Bundle.getString returns null for a non-string value, so a numeric manifest
                    // value such as 100 is stored as an Integer and yields null here.
                    data = applicationInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Any exception, including an unknown package name, gives null.
     */
    public static PackageInfo getPackageInfo(Context context,
                                             String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * type 0 returns every package, -1 only those without FLAG_SYSTEM, 1 only those with it; any
     * other type returns an empty list.
     */
    public static List<PackageInfo> getInstallApps(Context context, int type) {
        PackageManager mPackageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(0);
        List<PackageInfo> apps = new ArrayList<PackageInfo>();

        if (packageInfos == null || packageInfos.size() == 0) {
            return apps;
        }

        if (type == 0) {
            apps.addAll(packageInfos);
        } else if (type == -1) {
            //过滤出用户安装的程序
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo info = packageInfos.get(i);

                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    apps.add(info);
                }
            }
        } else if (type == 1) {
            //过滤出系统安装的程序
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo info = packageInfos.get(i);

                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    apps.add(info);
                }
            }
        }
        return apps;
    }
}
