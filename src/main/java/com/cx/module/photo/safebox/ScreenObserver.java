/*
 * Forwards the system's screen-on and screen-off broadcasts to one listener, and separately asks
 * ActivityManager whether this app has a foreground process. requestScreenStateUpdate stores the
 * listener and registers the receiver; stopScreenStateUpdate clears the listener and unregisters,
 * so the two are called in that order.
 */
package com.cx.module.photo.safebox;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * 监听屏幕亮灭，并判断应用是否已切到后台
 */
public class ScreenObserver {

    private final Context mContext;
    private ScreenStateListener mScreenStateListener;
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the listener has been cleared are dropped.
            if (mScreenStateListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mScreenStateListener.onScreenOff();
            }
        }
    };

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public void stopScreenStateUpdate() {
        // The listener doubles as the registered flag: stop without an earlier request does
        // nothing, rather than unregistering a receiver that was never registered.
        if (mScreenStateListener != null) {
            mScreenStateListener = null;
            mContext.unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * 本应用没有任何进程处于前台时返回 true
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A missing process list is treated as being in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name is matched; any other process of
            // the app that runs under its own name is not.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
