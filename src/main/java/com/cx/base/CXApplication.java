/*
 * Application base that checks memory and storage, records process, version and channel details,
 * and starts background initialization. onCreate stores the context and runs preInit. When a check
 * fails it sets canRunStatus and returns early. Otherwise a worker thread builds AESKEY, loads
 * user parameters, starts the two services in the main process and calls the subclass's
 * asyncInitData, while the main thread continues with log, data-report and storage utility setup.
 * Static fields expose the results to the rest of the app.
 */
package com.cx.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.cx.base.services.CXActService;
import com.cx.base.services.CXLogService;
import com.cx.base.utils.CXDataReport;
import com.cx.base.utils.CXPolicyUtil;
import com.cx.base.utils.CXRSAUtil;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;
import com.cx.tools.utils.SdcardExtendUtil;
import com.cx.tools.utils.SdcardUtil;

import org.xutils.x;

public abstract class CXApplication extends Application {

    protected static final String TAG = "CXApplication";

    /**
     * Set at the very start of onCreate, before preInit, so it is available even when onCreate
     * returns early.
     */
    public static Context mAppContext;

    public static boolean isMainProcess = true;
    /**
     * These keep "" and -1 until printMsg runs, which happens only after both resource checks
     * pass.
     */
    public static String mChannel = "";
    public static int mVersionCode = -1;
    /**
     * AES密钥，由证书公钥字符串中固定位置的字符组合而成
     */
    public static String AESKEY;

    public enum APPEnum {
        HUANJI, TIDY
    }

    public static APPEnum mEnumAPP = APPEnum.HUANJI;

    /**
     * 0 when the startup checks pass, 1 when the memory check fails, 2 when the storage check
     * fails.
     */
    public static int canRunStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        // 默认初始化
        mAppContext = getApplicationContext();

        // 初始化
        x.Ext.init(this);
        try {
            // Loading the class here runs its static initializer on the main thread, before any
            // worker thread can touch it.
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CXLog.d("Test-Data", "TestAsyncTask " + "cxapplication.");
        preInit();
        isMainProcess = isMainProcess();
        CXLog.i(TAG, "onCreate,isMainProcess=", isMainProcess);

        // 判断可用内存是否足够
        if (!CXUtil.checkSysMemoryAvalible(mAppContext)) {
            canRunStatus = 1;
            return;
        }

        // SD卡和内部存储根目录可用性判断
        if (!CXUtil.checkSysStorageAvalible()) {
            canRunStatus = 2;
            return;
        }

        printMsg();

        // 在线程中开始初始化程序
        Thread initDataThread = new Thread(new LoadInitDataTask());
        initDataThread.start();

        // 主进程中初始化本地日志和数据上报
        if (isMainProcess) {
            // 在开启本地日志记录的情况下初始化MyLog
            if (CXPolicyUtil.isLogOn(mAppContext)) {
                CXMyLog.init(this);
            }
            CXDataReport.init(this);
            CXLog.i(TAG, "onCreate,MyLog init!");
        }

        // Any package name containing "tidy" switches the app type; otherwise it stays HUANJI.
        if (this.getPackageName().contains("tidy")){
            mEnumAPP = APPEnum.TIDY;
        }

        // 工具类初始化
        SdcardUtil.initInstance(getApplicationContext());
        SdcardExtendUtil.getExternalStorageState(getApplicationContext());

    }

    private void printMsg() {
        String curProcessName = CXPackageManagerUtil.getCurProcessName(mAppContext);
        mVersionCode = CXPackageManagerUtil.getPackageVersionCode(mAppContext);
        mChannel = CXPackageManagerUtil.getChannel(mAppContext);
        CXLog.i(TAG, "onCreate,curProcessName=", curProcessName, ",curPid=", Process.myPid(),
                ",versionCode=", mVersionCode, ",channel=", mChannel);
    }

    /**
     * 判断是否是当前应用的主进程
     */
    protected boolean isMainProcess() {
        // 当前进程名字
        String curProcessName = CXPackageManagerUtil.getCurProcessName(mAppContext);
        return CXPackageManagerUtil.isMainProcess(mAppContext, curProcessName);
    }

    /**
     * 默认配置文件名为cx_sdk.cer
     * 从配置文件的公钥信息中生成AESKEY
     */
    private void initAESKEY() {
        try {
            // 读取cx_sdk.cer中的公钥字符串
            String certificate = CXRSAUtil.getKeyString(CXRSAUtil.loadPublicKey(mAppContext.getAssets().open("cx_sdk.cer")));
            // 抽取固定位置的字符组合成16位密钥
            AESKEY = "" + certificate.charAt(10) + certificate.charAt(12) + certificate.charAt(15)
                    + certificate.charAt(19) + certificate.charAt(25) + certificate.charAt(29)
                    + certificate.charAt(40) + certificate.charAt(56) + certificate.charAt(70)
                    + certificate.charAt(72) + certificate.charAt(85) + certificate.charAt(90)
                    + certificate.charAt(102) + certificate.charAt(150) + certificate.charAt(184)
                    + certificate.charAt(201);

            CXLog.d(TAG, "initAESKEY done");
        } catch (Exception e) {
            CXLog.e(TAG, "initAESKEY,ex:", e);
        }
    }

    /**
     * 异步初始化数据
     */
    protected abstract void asyncInitData();

    /**
     * APP 启动时、初始化前的预处理
     */
    protected void preInit() {
    }

    private class LoadInitDataTask implements Runnable {
        @Override
        public void run() {
            // 加载公钥
            initAESKEY();
            // 加载用户信息
            if (UserParam.userId == null) {
                UserParam.loadParamFromFile(mAppContext);
            }
            if (UserParam.cacheUUID == null) {
                UserParam.refreshCacheUUID(mAppContext);
            }

            CXLog.d(TAG, "LoadInitDataTask,UserParam.userId=", UserParam.userId + ", UserParam.cacheUUID=" + UserParam.cacheUUID);
            if (isMainProcess) {
                startService(new Intent(mAppContext, CXActService.class));
                startService(new Intent(mAppContext, CXLogService.class));
            }

            // Runs on this worker thread after the services are started, not on the main thread.
            asyncInitData();
        }
    }
}
