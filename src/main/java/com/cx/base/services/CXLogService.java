/*
 * Drives periodic log-upload checks through ClientLog. onCreate builds the client and loads
 * UserParam if needed. The first onStartCommand schedules MyTask to call cycleCheck at once and
 * then every five minutes on a Timer thread. A start intent with an industry or transport
 * "log_type" also passes that type and its "log_package" to refreshState. onDestroy cancels the
 * timer and stops the TaskManager loop.
 */
package com.cx.base.services;

import android.content.Intent;
import android.os.IBinder;

import com.cx.base.CXService;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.logupload.ClientLog;
import com.cx.tools.logupload.LogUPConfig;
import com.cx.tools.logupload.TaskManager;
import com.cx.tools.utils.CXUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 公有服务
 *
 */
public class CXLogService extends CXService {

    private static final String TAG = "CommonService";
    /**
     * Default log type used when the intent is null or has no "log_type" extra.
     */
    private static final byte SELF_AUTO_TO_CHECK = -1;

    private ClientLog mClientLog = null;
    /**
     * 1000 * 60 * 1 * 5 = 300000 ms. It is read only when the timer is scheduled, so a change
     * after the first start has no effect.
     */
    private static long a5MinsLoop = 1000 * 60 * 1 * 5; // 5分钟

    private Timer mTimer = null;
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            CXLog.sysOut("公共服务中... 5 分钟 轮循...");
            mClientLog.cycleCheck();
        }
    }
    //调式时使用
    private static void initTestData(){
        // Shortens the period to 60000 ms for timers scheduled after this call.
        a5MinsLoop = 1000 * 60 * 1 * 1;// 1分钟
    }
    @Override
    public void onCreate() {
        super.onCreate();
        CXLog.i(TAG, "CommonService --> onCreate()");
        CXUtil.debugTraceLog(getApplicationContext(), "公共服务---》启动. ");
        mClientLog = new ClientLog(getApplicationContext());
        if (UserParam.userId == null) {
            UserParam.loadParamFromFile(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CXLog.i(TAG, "CommonService --> onStartCommand()  ");
        byte logType = SELF_AUTO_TO_CHECK;
        if(intent != null){
            logType = intent.getByteExtra("log_type", SELF_AUTO_TO_CHECK);
            // Only these two log types refresh ClientLog state, and this happens on every start,
            // not just the first.
            if(logType == LogUPConfig.LOG_TYPE_INDUSTRY || logType == LogUPConfig.LOG_TYPE_TRANSPORT){
                String pkg = intent.getStringExtra("log_package");
                mClientLog.refreshState(logType, pkg);
            }
        }
        if (mTimer == null) {
            mTimer = new Timer();
            // Only the first start schedules the timer; later starts still reach refreshState
            // above.
            mTimer.schedule(new MyTask(), 0, a5MinsLoop);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CXLog.e(TAG, " --- onDestroy() ---- ");
        CXUtil.debugTraceLog(getApplicationContext(), "公共服务---》停止. ");
        if (mTimer != null) { mTimer.cancel(); }
        TaskManager.getManager().stopTaskLoop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
