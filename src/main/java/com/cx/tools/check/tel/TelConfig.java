/*
 * Keeps the application Context from the first getInstance call in a static field, created once
 * under double-checked locking. getContext returns null until that first call, and contexts passed
 * in later calls are ignored.
 */
package com.cx.tools.check.tel;

import android.content.Context;

public class TelConfig {
    private static Object lock = new Object();

    public static volatile TelConfig mInstance;
    public static Context mContext;

    private TelConfig(Context context) {
        mContext = context.getApplicationContext();
    }

    public static TelConfig getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new TelConfig(context);
                }
            }
        }
        return mInstance;
    }

    public static Context getContext() {
        return mContext;
    }

}
