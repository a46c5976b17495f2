/*
 * Routes install-result broadcasts to listeners. onReceive reads the package, the result (false
 * when the extra is missing) and a plugin-install flag. A plugin install for a non-empty package
 * goes to that package's entry in pendingCallbacks. Every other result goes to the single static
 * callback that setCallback replaces.
 */
package com.jalmevel.magicbox.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PluginInstallReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every receiver instance until setCallback swaps it; while it
     * is null, such results are dropped.
     */
    private static InstallCallback callback;
    private static Map<String, InstallCallback> pendingCallbacks = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String pkg = intent.getStringExtra("pkg");
        boolean result = intent.getBooleanExtra("result", false);
        boolean pluginInstall = intent.getBooleanExtra("pluginInstall", false);
        if (TextUtils.isEmpty(pkg) || pendingCallbacks == null || !pluginInstall) {
            if (callback != null) {
                callback.onResult(pkg, result);
            }
        } else {
            // A plugin install for a package with no pending entry goes to the global callback.
            InstallCallback value = pendingCallbacks.get(pkg);
            if (value != null) {
                value.onResult(pkg, result);
                // Each pending entry fires once and is then dropped.
                pendingCallbacks.remove(pkg);
            } else if (callback != null) {
                callback.onResult(pkg, result);
            }
        }
    }

    public static void setCallback(InstallCallback callback) {
        PluginInstallReceiver.callback = callback;
    }

    public interface InstallCallback {
        void onResult(String pkg, boolean result);
    }
}
