/*
 * Watches package add, replace and remove broadcasts and passes each package name to registered
 * listeners, and starts the system installer, the system uninstaller or an app's launch activity.
 * getInstance builds one shared instance from the application context, and its constructor
 * registers the receiver at once; unRegistReceiver undoes that. Listeners sit in concurrent
 * queues, so the receiver can walk them while other threads add or remove entries. Install and
 * uninstall requests are posted to a Handler on the main looper, which builds the intent and
 * starts the activity, so callers may ask from any thread.
 */
package com.jalmevel.news.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 安装APK帮助类
 */
public class ApkHelper {

    private static final String TAG = ApkHelper.class.getSimpleName();

    /**
     * Called on the main thread for each package added or replaced, with the name taken from the
     * broadcast's data URI.
     */
    public static interface InstallListener {

        void onAppInstalled(String packageName);

    }

    public static interface UnInstallListener {

        void onAppUnInstalled(String packageName);

    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ApkHelper instance;

    private ConcurrentLinkedQueue<InstallListener> installListeners = new ConcurrentLinkedQueue<>();

    private ConcurrentLinkedQueue<UnInstallListener> unInstallListeners = new ConcurrentLinkedQueue<>();

    private Context mContext;

    private AppInstalledReceiver appInstalledReceiver;

    private static final int MSG_WHAT_INSTALL_NORMAL = 1;

    private static final int MSG_WHAT_UNINSTALL_NORMAL = 2;

    /**
     * Only the context from the first call is used; contexts passed later are ignored because the
     * instance already exists.
     */
    public static ApkHelper getInstance(Context context) {

        if (instance == null) {

            synchronized (ApkHelper.class) {
                if (instance == null) {
                    instance = new ApkHelper(
                            context);
                }
            }
        }
        return instance;
    }

    private ApkHelper(
            Context context) {
        // The application context is kept so the long-lived singleton does not keep a caller's
        // activity alive.
        this.mContext = context.getApplicationContext();

        appInstalledReceiver = new AppInstalledReceiver();
        IntentFilter installedFilter = new IntentFilter();
        installedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package:<name> data URI, and a filter without this scheme
        // would not match them.
        installedFilter.addDataScheme("package");
        mContext.registerReceiver(appInstalledReceiver, installedFilter);
    }

    /**
     * Ignores null and any listener already in the queue, compared by identity, so each listener
     * is called once per broadcast however often it is registered.
     */
    public void registListener(
            InstallListener listener) {
        if (listener == null)
            return;

        Iterator<InstallListener> iterator = installListeners
                .iterator();

        while (iterator.hasNext()) {
            InstallListener listener2 = iterator.next();
            if (listener == listener2) {
                return;
            }
        }

        installListeners.add(listener);
    }

    /**
     * Removes the first entry that is the same object; an unknown or null listener leaves the
     * queue unchanged.
     */
    public void removeListener(
            InstallListener listener) {
        if (listener == null)
            return;

        Iterator<InstallListener> iterator = installListeners
                .iterator();

        while (iterator.hasNext()) {
            InstallListener listener2 = iterator.next();
            if (listener == listener2) {
                installListeners.remove(listener2);
                return;
            }
        }

    }

    /**
     * Same duplicate and null rules as registListener, applied to the uninstall queue.
     */
    public void registUninstallListener(
            UnInstallListener listener) {
        if (listener == null)
            return;

        Iterator<UnInstallListener> iterator = unInstallListeners
                .iterator();

        while (iterator.hasNext()) {
            UnInstallListener listener2 = iterator.next();
            if (listener == listener2) {
                return;
            }
        }

        unInstallListeners.add(listener);
    }

    /**
     * After this no listener is notified, and getInstance keeps returning the cached instance
     * without registering the receiver again.
     */
    public void unRegistReceiver() {
        if (appInstalledReceiver != null) {
            mContext.unregisterReceiver(appInstalledReceiver);
        }
    }

    /**
     * Inner class, so it reads the outer instance's listener queues directly.
     */
    private class AppInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();
            // For a data URI of package:com.example.app this yields com.example.app.
            String packageName = data.getSchemeSpecificPart();

            // An update arrives as REPLACED, so install listeners hear about updates as well as
            // fresh installs.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Iterator<InstallListener> iterator = installListeners
                        .iterator();

                while (iterator.hasNext()) {
                    InstallListener listener = iterator.next();
                    listener.onAppInstalled(packageName);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                Iterator<UnInstallListener> iterator = unInstallListeners
                        .iterator();

                while (iterator.hasNext()) {
                    UnInstallListener listener = iterator.next();
                    listener.onAppUnInstalled(packageName);
                }
            }

        }

    }

    /**
     * 安装APK（通过系统安装界面）
     *
     * @param apkAbsolutePath
     * @param previewImgRes
     * @param title
     * @param packageName
     */
    public void installApp(
            String apkAbsolutePath, final int previewImgRes,
            final String title, String packageName) {

        // A null or empty path does nothing; otherwise the request is queued for the main thread.
        if (TextUtils.isEmpty(apkAbsolutePath)) {
            return;
        }

        sendInstallMessage(apkAbsolutePath, packageName);
    }

    /**
     * msg.obj holds the APK path for an install and the package name for an uninstall. NEW_TASK is
     * set because the activity is started from the application context, which has no task of its
     * own.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String path = (String) msg.obj;
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (msg.what) {
                case MSG_WHAT_INSTALL_NORMAL:
                    Bundle bundle = msg.getData();
                    String packageName = bundle.getString("packageName");

                    i.setAction(Intent.ACTION_VIEW);
                    // Below N a plain file: URI is passed to the installer.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    } else {
                        // From N on a file: URI may not leave the app, so the installer gets a content:
                        // URI from the app's FileProvider (external storage and cache) with a read grant.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the app's package name plus ".fileprovider", so it has
                        // to match the provider declared in the manifest. getUriForFile throws
                        // IllegalArgumentException for a file outside that provider's paths.
                        i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
                                new File(path)), "application/vnd.android.package-archive");
                    }
                    mContext.startActivity(i);

                    break;
                case MSG_WHAT_UNINSTALL_NORMAL:
                    i.setAction(Intent.ACTION_DELETE);
                    // The package: URI tells the system uninstall screen which app to offer for
                    // removal.
                    i.setData(Uri.parse("package:" + path));
                    mContext.startActivity(i);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 通过包名卸载
     *
     * @param packageName
     */
    public void uninstallAppByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return;
        // The package name travels in msg.obj and is read as the path field in handleMessage.
        mHandler.obtainMessage(MSG_WHAT_UNINSTALL_NORMAL, packageName)
                .sendToTarget();

        return;
    }

    /**
     * 打开一个APP（通过PackageName）
     *
     * @param packageName
     * @return true 启动成功
     */
    public boolean openApp(String packageName) {
        // Delegates with no extras.
        return openApp(packageName, null);
    }

    /**
     * 打开一个APP（通过PackageName）
     *
     * @param packageName
     * @return true 启动成功
     */
    public boolean openApp(String packageName, Bundle bundle) {
        // Returns false for an empty name, for a package with no launcher activity, or if looking
        // up the launch intent throws. A failure while starting the activity is printed, and
        // false is returned.
        if (TextUtils.isEmpty(packageName))
            return false;
        // CXLog methods have empty bodies, so these calls log nothing.
        CXLog.d("LFL", "ApkHelper openApp packageName == " + packageName);
        try {
            Intent i = mContext.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            CXLog.d("LFL", "ApkHelper openApp Intent == " + i);
            if (i == null) {
                return false;
            } else {
                try {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (bundle != null) {
                        i.putExtras(bundle);
                    }
                    // Put after the caller's bundle, so it overrides a showDialog key in that
                    // bundle: a bundle with showDialog=false still arrives as true.
                    i.putExtra("showDialog", true);
                    mContext.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The path goes in obj and the package name in the message's Bundle under "packageName";
     * handleMessage expects exactly this layout.
     */
    private void sendInstallMessage(String path, String packageName) {
        Message msg = mHandler.obtainMessage(MSG_WHAT_INSTALL_NORMAL, path);
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);

        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 检查某个APP是否有安装
     *
     * @param packageName
     * @return
     */
    public boolean isAppInstalled(String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that or any other exception makes the result false.
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
