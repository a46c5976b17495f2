/*
 * Gives receiver subclasses a log tag equal to their runtime simple class name.
 */
package com.cx.base;

import android.content.BroadcastReceiver;

public abstract class CXBroadcastReceiver extends BroadcastReceiver {
    protected final String TAG = getClass().getSimpleName();
}
