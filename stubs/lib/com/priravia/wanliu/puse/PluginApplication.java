package com.priravia.wanliu.puse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Plain stand-in of the plugin (virtual-app) engine's application hook; the engine itself is a
 * host that is not rebuilt. It attaches PluginManager to the host and, on start, installs WeChat
 * and QQ into the engine from the phone's own copies when the phone has them.
 */
public class PluginApplication {
    private static final String[] PHONE_APPS = {"com.tencent.mm", "com.tencent.mobileqq"};
    private static final PluginApplication sApp = new PluginApplication();

    private Context mBase;

    public static PluginApplication getApp() {
        return sApp;
    }

    public void attachBaseContext(Context base, String hostPackage) {
        mBase = base;
        PluginManager.attach(base, hostPackage);
    }

    public void onCreate() {
        final Context context = mBase;
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String pkg : PHONE_APPS) {
                    if (PluginManager.isAppInstalled(pkg)) {
                        continue;
                    }
                    try {
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
                        PluginManager.install(context, info.sourceDir, false);
                    } catch (PackageManager.NameNotFoundException e) {
                        // the phone has no copy of this app
                    }
                }
            }
        }, "plugin-phone-apps").start();
    }
}
