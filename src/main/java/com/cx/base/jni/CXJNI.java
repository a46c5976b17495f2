/*
 * Loads the native Verify library once and runs its init check when the singleton is first
 * created, posting a CHECK_SIGNATURE_FAIL event on the default EventBus if the check does not
 * return 1.
 */
package com.cx.base.jni;

import android.content.Context;

import com.cx.base.module.common.event.ModuleEvent;
import com.cx.base.utils.ModuleEventFactory;
import com.cx.tools.loglocal.CXLog;

import org.greenrobot.eventbus.EventBus;

public class CXJNI {

    private static volatile CXJNI mCXJni;
    private static final String TAG = "CXJNI";

    public static synchronized CXJNI getInstance(Context context) {
        if(mCXJni == null) {
            synchronized (CXJNI.class) {
                if (mCXJni == null) {
                    // The library must be loaded before the constructor runs, because the
                    // constructor calls the native init.
                    System.loadLibrary("Verify");
                    mCXJni = new CXJNI(context);
                }
            }
        }
        return mCXJni;
    }

    /**
     * native层回调java层方法
     */
    public void post(int msgId, int arg1, int arg2, String data) {
        // Only logs the values; nothing is forwarded.
        CXLog.d(TAG, "Test-Data CXJNI post" + " msgid="+msgId+", arg1="+arg1+", arg2="+arg2 +", data="+data);
    }

    private CXJNI(Context context) {
        int result = init(context);
        if (result != 1) {
            ModuleEvent moduleEvent = ModuleEventFactory.createNormalNullDataEvent(ModuleEvent.Type.CHECK_SIGNATURE_FAIL);
            EventBus.getDefault().post(moduleEvent);
        }
        CXLog.d(TAG, "Test-Data CXJNI init result="+result);
    }
    private native int init(Context context);
}
