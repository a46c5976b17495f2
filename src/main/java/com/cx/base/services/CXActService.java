/*
 * Runs a repeating background check cycle. onCreate builds the ClientActivation helper and loads
 * the shared UserParam state if no user id is set yet. The first onStartCommand then starts a
 * Timer whose MyTask fires at once and then every two minutes. Each tick fetches a key, checks
 * activation, and hands the application context to several policy, holiday-data, pre-download and
 * shortcut helpers; some of these run only for certain package names or when the phone-state
 * permission is granted. onDestroy cancels the timer, which stops further ticks.
 */
package com.cx.base.services;

import android.Manifest;
import android.content.Intent;
import android.os.IBinder;

import com.cx.base.CXService;
import com.cx.base.download.PreDownloadResourceMgr;
import com.cx.base.utils.CycleCheckedUtils;
import com.cx.base.utils.GestureUtils;
import com.cx.tools.activation.ClientActivation;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.policy.CXJieRiDataHelper;
import com.cx.tools.policy.CXPolicyHelper;
import com.cx.tools.policy.TidyPolicyHelper;
import com.cx.tools.utils.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 激活服务，激活设备
 *
 */
public class CXActService extends CXService {

    /**
     * Period in milliseconds for Timer.schedule: 1000 * 60 * 2 = 120000 ms, i.e. two minutes.
     */
    private final static long a2MinsLoop = 1000 * 60 * 2;
    ClientActivation clientAct = null;
    private Timer mTimer = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // MyTask reads clientAct on the timer thread, so it must exist before the timer starts;
        // Android runs onCreate before any onStartCommand, which guarantees this.
        clientAct = new ClientActivation(getApplicationContext());
        // userId is static and shared, so it is loaded from file only when no other component has
        // filled it yet.
        if (UserParam.userId == null) {
            UserParam.loadParamFromFile(getApplicationContext());
        }
        CXLog.i("info", TAG + " ---> onCreate() user id = " + UserParam.userId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CXLog.e("info", TAG + "--> onStartCommand() ", null);
        // The null check stops repeated start requests from scheduling a second timer; later
        // starts only log.
        if (mTimer == null) {
            mTimer = new Timer();
            // A delay of 0 runs the first tick immediately on the Timer's own background thread.
            mTimer.schedule(new MyTask(), 0, a2MinsLoop);
        }
        // With START_NOT_STICKY the system does not recreate the service after the process is
        // killed, so the cycle resumes only on the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) { mTimer.cancel(); }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ticks never overlap, because a java.util.Timer runs its tasks one at a time on a single
     * thread.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            GestureUtils.getServerPrivateAlbumKey();
            clientAct.checkActivation();
            // Only package names containing "tidy" get the Tidy policy cycle; any other package
            // just logs its name.
            if(mContext.getPackageName().contains("tidy")) {
                TidyPolicyHelper.cyclePolicyChecked(getApplicationContext(),600);
                CXLog.d(TAG,"tidy");
            } else {
                CXLog.d(TAG,"!!!tidy" + mContext.getPackageName());
            }
            CXPolicyHelper.cyclePolicyChecked(getApplicationContext(),600);
            CXJieRiDataHelper.cycleJieRiDataChecked(getApplicationContext(),60 * 60);

                // The permission is checked again on every tick, so granting READ_PHONE_STATE
                // later takes effect on the next tick.
                if (PermissionUtils.checkSinglePermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                    PreDownloadResourceMgr.cycleCheckPreDownRes(getApplicationContext());
                }

            // This is an exact match on the package name, unlike the substring test above.
            if ("com.cx.photo".equals(getPackageName())) {
                CycleCheckedUtils.cycleJieRiChecked(mContext, 2 * 60 * 60);//节日
                CycleCheckedUtils.cyclePhotoTidyChecked(mContext, 48 * 60 * 60);
            }
            CycleCheckedUtils.cycleShortCutBroadcast(mContext,false);
        }
    }
}
