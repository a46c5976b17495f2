package com.priravia.wanliu.puse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.priravia.wanliu.puse.notification.MasterNotificationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in of the plugin (virtual-app) engine; the engine itself is a host that is not
 * rebuilt and cannot run an app inside this one. It keeps a real registry of the apps installed
 * into it: a copy of each APK in the files dir ("plugin_apps/<package>.apk"), read back with
 * PackageManager.getPackageArchiveInfo. After each install it sends "android.intent.action.InstallReceiver"
 * (extras pkg, result, pluginInstall) to the host: pluginInstall is true for an install asked for
 * through installPluginApp, false for the engine's own copies of the phone's WeChat/QQ.
 * startPluginApp opens the phone's own copy of the app when there is one.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private static Context sContext;
    private static String sHostPackage;

    static void attach(Context context, String hostPackage) {
        sContext = context;
        sHostPackage = hostPackage;
    }

    private static File appsDir() {
        return sContext == null ? null : new File(sContext.getFilesDir(), "plugin_apps");
    }

    public static PluginResult installPluginApp(Context context, String apkPath) {
        return install(context, apkPath, true);
    }

    static synchronized PluginResult install(Context context, String apkPath, boolean pluginInstall) {
        if (sContext == null) {
            attach(context.getApplicationContext(), context.getPackageName());
        }
        PluginResult result = new PluginResult();
        PackageInfo info = apkPath == null ? null : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            result.errorCode = -1;
            return result;
        }
        result.packageName = info.packageName;
        File dir = appsDir();
        File target = new File(dir, info.packageName + ".apk");
        try {
            dir.mkdirs();
            copy(new File(apkPath), target);
            result.isSuccess = true;
        } catch (IOException e) {
            Log.e(TAG, "install " + apkPath, e);
            target.delete();
            result.errorCode = -2;
        }
        Intent intent = new Intent("android.intent.action.InstallReceiver");
        intent.setPackage(sHostPackage);
        intent.putExtra("pkg", info.packageName);
        intent.putExtra("result", result.isSuccess);
        intent.putExtra("pluginInstall", pluginInstall);
        sContext.sendBroadcast(intent);
        return result;
    }

    private static void copy(File from, File to) throws IOException {
        File part = new File(to.getPath() + ".part");
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!part.renameTo(to)) {
            part.delete();
            throw new IOException("cannot rename " + part);
        }
    }

    public static boolean isAppInstalled(String packageName) {
        File dir = appsDir();
        return dir != null && new File(dir, packageName + ".apk").isFile();
    }

    public static synchronized List<AppModel> getAllApps() {
        List<AppModel> apps = new ArrayList<>();
        File dir = appsDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return apps;
        }
        PackageManager pm = sContext.getPackageManager();
        for (File file : files) {
            if (!file.getName().endsWith(".apk")) {
                continue;
            }
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info == null) {
                continue;
            }
            AppModel app = new AppModel();
            app.packageName = info.packageName;
            app.path = file.getPath();
            app.versionName = info.versionName;
            app.versionCode = info.versionCode;
            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo != null) {
                appInfo.sourceDir = appInfo.publicSourceDir = file.getPath();
                app.name = String.valueOf(pm.getApplicationLabel(appInfo));
                app.icon = pm.getApplicationIcon(appInfo);
            } else {
                app.name = info.packageName;
            }
            apps.add(app);
        }
        return apps;
    }

    public static void startPluginApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            Log.w(TAG, "no launcher for " + packageName + " outside the engine");
        }
    }

    public static synchronized void uninstallApp(String packageName) {
        File dir = appsDir();
        if (dir != null) {
            new File(dir, packageName + ".apk").delete();
        }
    }

    /**
     * Registers the host's listener for notifications of the apps the engine runs. This stand-in
     * runs no app, so it never has one to pass on.
     */
    public static void Notification(MasterNotificationListener listener) {
    }
}
