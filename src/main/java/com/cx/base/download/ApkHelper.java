/*
 * Starts app install, uninstall and launch through system activities from one process-wide
 * instance, and tracks which packages are pending. An install request first checks the APK, then
 * records the package name and posts a message to a main-looper Handler. That handler clears the
 * record and opens the system installer; uninstall follows the same pattern with the delete
 * screen. A package broadcast receiver, registered in the constructor, clears the records again
 * and notifies listeners that are held through weak references. A failed APK check stops the
 * download task and notifies a separate set of check listeners.
 */
package com.cx.base.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cx.base.model.BaseFileModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ApkHelper {

    private static final String TAG = "ApkHelper";
    /**
     * Listeners are held only weakly, so registering does not keep them alive. A caller must hold
     * its own strong reference, or its callbacks quietly stop.
     */
    private ConcurrentLinkedQueue<WeakReference<InstallListener>> installListeners;// 安装监听
    private ConcurrentLinkedQueue<WeakReference<UnInstallListener>> unInstallListeners;// 卸载监听
    private ConcurrentLinkedQueue<WeakReference<ApkInstallCheckListener>> apkInstallCheckListeners;// 安装前检查监听
    private AppInstalledReceiver appInstalledReceiver;
    private Context mContext;
    /**
     * Both lists hold package names. They are synchronized lists because callers' threads write
     * them as well as the main thread.
     */
    private List<String> mInstallingList;
    private List<String> mUnInstallingList;

    /**
     * These are the message what codes. The handler casts obj to a String, which is an APK path
     * for installs and a package name for uninstalls.
     */
    private static final int MSG_WHAT_INSTALL_NORMAL = 1;
    private static final int MSG_WHAT_UNINSTALL_NORMAL = 2;
    private static final int MSG_WHAT_SILENCE_INSTALLING = 3;
    private static final int MSG_WHAT_SILENCE_UNINSTALLING = 4;

    /**
     * Bound to the main looper, so the activity starts and listener callbacks below run on the
     * main thread, whatever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            String path = (String) msg.obj;
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (msg.what) {
                case MSG_WHAT_INSTALL_NORMAL: {
                    // 安装的正常流程
                    Bundle bun = msg.getData();
                    String packageName = bun.getString("packageName");
                    // The package leaves the installing list as soon as the installer opens. So
                    // isInstalling is true only from installApp until this point, or until a
                    // package broadcast clears it first.
                    mInstallingList.remove(packageName);
                    intent.setAction(Intent.ACTION_VIEW);
                    // Without this grant the installer could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the app's package name plus ".fileprovider", e.g.
                    // com.example.app.fileprovider. getUriForFile throws IllegalArgumentException
                    // if no provider with that authority covers the file's directory.
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path)),
                            "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                }
                break;
                case MSG_WHAT_SILENCE_INSTALLING: {
                    // ConcurrentLinkedQueue iterators are weakly consistent, so registering or
                    // removing a listener during dispatch does not throw. Cleared references are
                    // skipped.
                    for (Iterator<WeakReference<InstallListener>> iterator = installListeners
                            .iterator(); iterator.hasNext(); ) {
                        WeakReference<InstallListener> reference = iterator.next();
                        InstallListener listener = reference.get();
                        if (listener != null) {
                            listener.onAppSilenceInstalling(path);
                        }
                    }
                }
                break;
                case MSG_WHAT_UNINSTALL_NORMAL: {
                    // 卸载的正常流程
                    mUnInstallingList.remove(path);
                    intent.setAction(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + path));
                    mContext.startActivity(intent);
                }
                break;
                case MSG_WHAT_SILENCE_UNINSTALLING: {
                    for (Iterator<WeakReference<UnInstallListener>> iterator = unInstallListeners
                            .iterator(); iterator.hasNext(); ) {
                        WeakReference<UnInstallListener> reference = iterator.next();
                        UnInstallListener listener = reference.get();
                        if (listener != null) {
                            listener.onAppSilenceUnInstalling(path);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile ApkHelper instance;

    /**
     * Later calls ignore their context; the instance keeps the first caller's application context
     * for the life of the process.
     */
    public static ApkHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkHelper.class) {
                if (instance == null) {
                    instance = new ApkHelper(context);
                }
            }
        }
        return instance;
    }

    private ApkHelper(Context context) {
        mInstallingList = Collections
                .synchronizedList(new ArrayList<String>());
        mUnInstallingList = Collections
                .synchronizedList(new ArrayList<String>());
        installListeners = new ConcurrentLinkedQueue<WeakReference<InstallListener>>();
        unInstallListeners = new ConcurrentLinkedQueue<WeakReference<UnInstallListener>>();
        apkInstallCheckListeners = new ConcurrentLinkedQueue<WeakReference<ApkInstallCheckListener>>();
        // Keeping the application context stops the singleton from holding on to an activity.
        mContext = context.getApplicationContext();
        appInstalledReceiver = new AppInstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. A filter with data schemes matches only
        // intents whose scheme is listed, so without this line no broadcast would arrive.
        filter.addDataScheme("package");
        mContext.registerReceiver(appInstalledReceiver, filter);

        CXLog.d(TAG, "ApkHelper2 instance init");
    }

    /**
     * 注册apk安装前检查监听
     */
    public void registInstallCheckListener(ApkInstallCheckListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are found by identity (==), so registering the same object twice keeps a
        // single entry. A cleared reference never matches.
        for (Iterator<WeakReference<ApkInstallCheckListener>> iterator = apkInstallCheckListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<ApkInstallCheckListener> reference = iterator.next();
            ApkInstallCheckListener temp = reference.get();
            if (listener == temp) {
                return;
            }
        }
        apkInstallCheckListeners.add(new WeakReference<ApkInstallCheckListener>(
                listener));
    }

    /**
     * 反注册apk安装前检查监听
     */
    public void removeInstallCheckListener(ApkInstallCheckListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<ApkInstallCheckListener>> iterator = apkInstallCheckListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<ApkInstallCheckListener> reference = iterator.next();
            ApkInstallCheckListener temp = reference.get();
            if (listener == temp) {
                // This removes the wrapper that was found, because the queue stores WeakReference
                // objects, not the listeners themselves.
                apkInstallCheckListeners.remove(reference);
                return;
            }
        }
    }

    /**
     * 发送安装前检查回调
     */
    private void sendApkParseErrorCallBack(BaseFileModel bean) {
        // Unlike the handler-driven callbacks, these run on whatever thread called installApp.
        for (Iterator<WeakReference<ApkInstallCheckListener>> iterator = apkInstallCheckListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<ApkInstallCheckListener> reference = iterator.next();
            ApkInstallCheckListener listener = reference.get();
            if (listener != null) {
                listener.onAppInstallCheckError(bean);
            }
        }
    }

    /**
     * 获取当前安装中app列表
     */
    public List<String> getInstallingList() {
        // Returns the live synchronized list. Callers that iterate it must synchronize on it, as
        // isInstalling does.
        return mInstallingList;
    }

    /**
     * 获取当前卸载中app列表
     */
    public List<String> getUninstallingList() {
        return mUnInstallingList;
    }

    /**
     * 安装
     *
     * @param path 安装包路径
     */
    public void installApp(String path, boolean isSilence, String packageName) {
        CXLog.d(TAG, "installapp  path---->" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Empty paths return before this point, so only accepted requests are recorded. Recording
        // before posting makes isInstalling answer true at once.
        mInstallingList.add(packageName);
        sendInstallMessage(path, packageName);
    }

    /**
     * 安装
     */
    public void installApp(DownloadTask<? extends BaseFileModel> task, BaseFileModel bean) {
        if (task == null || bean == null) {
            return;
        }

        // On failure, the task's progress is reset to 0 and the task is stopped before check
        // listeners are told, so they see it already halted.
        if (CXPackageManagerUtil.checkApkPath(task.getFilePath(), mContext)) {
            installApp(task.getFilePath(), true, bean.packageName);
        } else {
            // 安装包检查失败
            task.setProgress(0);
            task.stopTask();
            sendApkParseErrorCallBack(bean);
        }
    }

    // 卸载
    public void uninstallAppByPackageName(String packageName, boolean isSilence) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Marked before the message is posted, so isUinstalling returns true at once for this
        // package.
        mUnInstallingList.add(packageName);
        mHandler.obtainMessage(MSG_WHAT_UNINSTALL_NORMAL, packageName).sendToTarget();
    }

    /**
     * 打开app
     */
    public boolean openApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Stays false when there is no launch intent (package not installed or no launcher
        // activity) or when startActivity throws.
        boolean isSupport = false;
        try {
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                isSupport = true;
            }
        } catch (Exception e) {
            CXLog.e(TAG, TAG + "--openApp--->" + "Exception:" + e.getMessage());
        }
        return isSupport;
    }

    private void sendInstallMessage(String path, String packageName) {
        // The path goes in obj and the package name in a Bundle under "packageName", which is the
        // key the handler reads back.
        android.os.Message msg = mHandler.obtainMessage(MSG_WHAT_INSTALL_NORMAL, path);
        Bundle bun = new Bundle();
        bun.putString("packageName", packageName);
        msg.setData(bun);
        msg.sendToTarget();
    }

    private class AppInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For data package:com.example.app, getSchemeSpecificPart yields com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            CXLog.d(TAG, "Action --->" + action + ",packageName---->" + packageName);
            // A replaced package counts as installed, so updates also clear the installing record
            // and call onAppInstalled.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

                mInstallingList.remove(packageName);
                for (Iterator<WeakReference<InstallListener>> iterator = installListeners
                        .iterator(); iterator.hasNext(); ) {
                    WeakReference<InstallListener> reference = iterator.next();
                    InstallListener listener = reference.get();
                    if (listener != null) {
                        listener.onAppInstalled(packageName);
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                mUnInstallingList.remove(packageName);
                for (Iterator<WeakReference<UnInstallListener>> iterator = unInstallListeners
                        .iterator(); iterator.hasNext(); ) {
                    WeakReference<UnInstallListener> reference = iterator.next();
                    UnInstallListener listener = reference.get();
                    if (listener != null) {
                        listener.onAppUnInstalled(packageName);
                    }
                }
            }
        }
    }

    /**
     * Deduplicates by identity, the same way as the install-check listeners.
     */
    public void registListener(InstallListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<InstallListener>> iterator = installListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<InstallListener> reference = iterator.next();
            InstallListener temp = reference.get();
            if (listener == temp) {
                return;
            }
        }
        installListeners.add(new WeakReference<InstallListener>(listener));
    }

    public void removeListener(InstallListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<InstallListener>> iterator = installListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<InstallListener> reference = iterator.next();
            InstallListener temp = reference.get();
            if (listener == temp) {
                installListeners.remove(reference);
                return;
            }
        }
    }

    /**
     * Same identity check as registListener, but for the uninstall listener queue.
     */
    public void registUninstallListener(UnInstallListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<UnInstallListener>> iterator = unInstallListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<UnInstallListener> reference = iterator.next();
            UnInstallListener temp = reference.get();
            if (listener == temp) {
                return;
            }
        }
        unInstallListeners
                .add(new WeakReference<UnInstallListener>(listener));
    }

    public void removeUninstallListener(UnInstallListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<UnInstallListener>> iterator = unInstallListeners
                .iterator(); iterator.hasNext(); ) {
            WeakReference<UnInstallListener> reference = iterator.next();
            UnInstallListener temp = reference.get();
            if (listener == temp) {
                unInstallListeners.remove(reference);
                return;
            }
        }
    }


    /**
     * onAppInstalled receives a package name from the receiver; onAppSilenceInstalling receives an
     * APK path.
     */
    public interface InstallListener {
        public void onAppInstalled(String packageName);

        public void onAppSilenceInstalling(final String apkPath);
    }


    public interface UnInstallListener {

        void onAppUnInstalled(String packageName);

        void onAppSilenceUnInstalling(final String packageName);
    }

    public boolean isInstalling(String packageName) {
        if (packageName == null) {
            return false;
        }
        // Iterating a synchronized list needs its lock held by hand; otherwise a concurrent add or
        // remove could throw ConcurrentModificationException.
        synchronized (mInstallingList) {
            for (String pName : mInstallingList) {
                if (packageName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUinstalling(String packageName) {
        if (packageName == null) {
            return false;
        }
        // Same manual locking as isInstalling, applied to the uninstalling list.
        synchronized (mUnInstallingList) {
            for (String pName : mUnInstallingList) {
                if (packageName.equals(pName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * APK安装可行性检查监听
     */
    public interface ApkInstallCheckListener {
        void onAppInstallCheckError(BaseFileModel bean);
    }
}
