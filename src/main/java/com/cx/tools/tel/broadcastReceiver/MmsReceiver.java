/*
 * Receiver whose onReceive does nothing, so any broadcast delivered here has no effect.
 */
package com.cx.tools.tel.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 彩信接收，暂不处理
 */
public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
