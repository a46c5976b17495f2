/*
 * Fetches gesture configuration from the server on a background thread once the private album key
 * exists. A stored preference flag turns the call into a no-op, and sWaitingForKey keeps at most
 * one thread polling for the key. After the key appears, the flag is released, the device id's MD5
 * is sent in a synchronous request, and a key_list array is taken only from a response with code
 * 200 and result 0, after which GestureConfigManager loads its configs.
 */
package com.cx.module.photo.utils;

import android.content.Context;

import com.cx.album.GestureConfigManager;
import com.cx.base.CXApplication;
import com.cx.base.utils.CXDidUtil;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.GestureUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.VolleyNetUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class GestureUtilsEx {

    /**
     * True while a thread polls for the key; it is reset when the key appears or the wait is
     * interrupted.
     */
    private static final AtomicBoolean sWaitingForKey = new AtomicBoolean(false);

    public static void getServerGestureConfigs() {
        // The no-argument form uses the application context held by CXApplication.
        getServerGestureConfigs(CXApplication.mAppContext);
    }
    public static void getServerGestureConfigs(final Context context) {
        // Once the preference key_get_server_gesture_configs is true, no thread or request is
        // started.
        if (CXPreferencesHelper.readBoolean(context, "key_get_server_gesture_configs", false)) {
            return;
        }

        // A second call while a thread is already polling returns at once instead of starting
        // another one.
        if (!sWaitingForKey.compareAndSet(false, true)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = GestureUtils.getPrivateAlbumKey(context);
                // Polls once a second until the private album key is non-empty, with no time
                // limit. An interrupt ends the wait and the thread.
                while (key.length() == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        sWaitingForKey.set(false);
                        Thread.currentThread().interrupt();
                        return;
                    }
                    key = GestureUtils.getPrivateAlbumKey(context);
                }
                // Released before the network request, so a new call can start another thread
                // while this one is still fetching.
                sWaitingForKey.set(false);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("deviceId", CXDidUtil.getInstance().getDidMD5(context));
                JSONArray list = null;
                try {
                    // Any network or JSON exception is printed and leaves list null, so no configs
                    // are loaded.
                    String data = VolleyNetUtils.requestSync(context, GestureUtils.URL_GET_SERVER_GESTURE_CONFIGS, params);
                    CXLog.i("aba", "get server gesture configs--->" + data);
                    JSONObject object = new JSONObject(data);
                    if (object != null) {
                        int code = object.optInt("code");
                        // Both conditions are required; optInt returns 0 for a missing field, so a
                        // reply with code 200 and no "result" passes, while a missing "data"
                        // object makes getJSONObject throw into the catch below.
                        if (200 == code && object.optInt("result") == 0) {
                            // 请求服务器上的键值对（list）
                            list = object.getJSONObject("data").optJSONArray("key_list");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    // Runs only when the server returned a key_list array.
                    GestureConfigManager.loadConfigs(context);
                    for (int i = 0; i < list.length(); i++) {
                    }
                }
            }
        }).start();
    }
}
