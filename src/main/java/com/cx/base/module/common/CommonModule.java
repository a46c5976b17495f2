/*
 * Process-wide static holder for the application context, process name, version code, channel,
 * debug flag and download observer. init must run first: until then getContext returns null,
 * mVersionCode stays -1 and mChannel stays empty. Callers get the observer through
 * getBaseDownloadObserverSafely, so they never need a null check.
 */
package com.cx.base.module.common;

import android.content.Context;

import com.cx.base.common.observer.IBaseDownloadObserver;
import com.cx.base.model.BaseFileModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;

public class CommonModule extends BaseModule {
    private static final String TAG = CommonModule.class.getSimpleName();
    public static String mChannel = "";
    public static String mCurProcessName = "";
    public static int mVersionCode = -1;

    public static IBaseDownloadObserver baseDownloadObserver;
    /**
     * Keeps the context for later getContext calls, then reads the process name, version code and
     * channel from it. The channel is also saved under the key "channel" so it can be read back
     * from storage.
     */
    public static void init(Context context) {
        sContext = context;
        mCurProcessName = CXPackageManagerUtil.getCurProcessName(sContext);
        mVersionCode = CXPackageManagerUtil.getPackageVersionCode(sContext);
        mChannel = CXPackageManagerUtil
                .getChannel(sContext);
        CXUtil.saveString(sContext,
                "channel", mChannel);
        CXLog.i(TAG, "onCreate,mCurProcessName=", mCurProcessName,
                ",curPid=",android.os.Process.myPid(), ",mVersionCode=",mVersionCode,
                ",mChannel=", mChannel);
    }

    /**
     * Static methods are hidden, not overridden, so BaseModule.getModuleName still returns
     * BaseModule's own name.
     */
    public static String getModuleName() {
        return CommonModule.class.getName();
    }

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * With no registered observer, returns a new do-nothing observer on each call instead of null,
     * so every report call is a no-op.
     */
    public static IBaseDownloadObserver getBaseDownloadObserverSafely() {
        if (baseDownloadObserver == null)
            return new IBaseDownloadObserver() {
                @Override
                public void reportFaildApk(String packageName) {

                }

                @Override
                public void reportSuccess(BaseFileModel model, boolean isVisible) {

                }

                @Override
                public void insertGameApp(BaseFileModel model) {

                }

                @Override
                public void putFile2ApkDataCenter(String apkPath, BaseFileModel model) {

                }
            };
        return baseDownloadObserver;
    }

    /**
     * A null argument is ignored, so an observer that is already set cannot be cleared through
     * this method.
     */
    public static void registerObserver(IBaseDownloadObserver observer){
        if (observer != null)
        baseDownloadObserver = observer;
    }
}
