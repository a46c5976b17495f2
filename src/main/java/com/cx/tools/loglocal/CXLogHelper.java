/*
 * Builds the JSON strings used in local log records, turns a throwable and its causes into text,
 * and decides when a periodic log upload may start. startLogUpload checks, in order: the
 * NEED_UPLOAD_LOG switch, then activation (starting a background activation check and stopping if
 * not activated), then network, then a 600-second cycle. The cycle is measured against the
 * "opt_cycle_time" value stored through CXUtil. When the cycle is due, ClientLog.cycleCheck runs
 * on an AsyncTask. FileAppender uses getInitLogData for each file's header line, and CXMyLog uses
 * getCrashInfo for exception records.
 */
package com.cx.tools.loglocal;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cx.tools.activation.ClientActivation;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.logupload.ClientLog;
import com.cx.tools.utils.CXNetHelper;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CXLogHelper {
    /**
     * 控制Log上传与否
     */
    public static volatile boolean NEED_UPLOAD_LOG = true;

    /**
     * Minimum gap in seconds, because startLogUpload compares it with times already divided by
     * 1000.
     */
    private static final long OPT_CYCLE = 600;
    private static final String TAG = "JSONUtil";

    /**
     * 生成JSONData
     *
     * @param tags 键
     * @param vals 值
     */
    public static JSONObject getJSONData(String[] tags, String[] vals) {
        JSONObject jsonData = new JSONObject();
        try {
            // Pairs are matched by index, so vals must be at least as long as tags. Only
            // JSONException is caught; if one is thrown, the loop stops and the object keeps only
            // the pairs put before it.
            for (int i = 0; i < tags.length; i++) {
                jsonData.put(tags[i], vals[i]);
            }
        } catch (JSONException e) {
            android.util.Log.e(TAG, "JSONUtil debugKeyValue" + e.getMessage());
        }
        return jsonData;
    }

    /**
     * 获取应用版本信息
     */
    public static String getInitLogData(Context c) {
        int versionCode = CXPackageManagerUtil.getPackageVersionCode(c);
        String channel = CXPackageManagerUtil.getChannel(c);
        // Keys and values line up by position, and the version code is stored as a string rather
        // than a number.
        String[] keys = new String[]{"versionCode", "umeng-channel", "pkg"};
        String[] values = new String[]{String.valueOf(versionCode), channel, c.getPackageName()};
        JSONObject jsonData = CXLogHelper.getJSONData(keys, values);
        return jsonData.toString();
    }

    /**
     * 捕获应用程序崩溃信息
     */
    public static String getCrashInfo(Throwable exception) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Throwable.printStackTrace already prints the cause chain as "Caused by" sections, so the
        // loop below adds each cause again as a standalone trace.
        exception.printStackTrace(printWriter);
        Throwable cause = exception.getCause();
        // 循环输出所有异常信息
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes its buffer into the StringWriter before the text is
        // read.
        printWriter.close();
        return result.toString();
    }

    /**
     * 上传数据
     */
    public static synchronized void startLogUpload(final Context context) {
        if (!NEED_UPLOAD_LOG) {
            return;
        }

        if (!UserParam.isActivated(context)) {
            CXLog.d(TAG, "startLogUpload has no activation.");
            // When the app is not activated, only the activation check runs and the saved cycle
            // time is left alone. Once activation succeeds, the next call can upload straight
            // away.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ClientActivation clientActivation = new ClientActivation(context);
                    clientActivation.checkActiveOnly();
                    return null;
                }
            }.execute();
            return;
        }

        if (!CXNetHelper.isNetworkConnected(context)) {
            CXLog.d(TAG, "startLogUpload has no networkConnected.");
            return;
        }

        // Both times are in seconds, and a missing stored value reads as 0, so the first call
        // always qualifies. Example: if the last saved time is 1000, a call at 1500 gives an
        // interval of 500 and skips; a call at 1600 gives 600 and uploads.
        long curTime = System.currentTimeMillis() / 1000;
        long lastTime = CXUtil.readLong(context, "opt_cycle_time", 0L);
        long interval = curTime - lastTime;
        if (interval >= OPT_CYCLE) {
            CXLog.d(TAG, "startLogUpload has to cycle.");
            // 异步上传数据
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ClientLog clientLog = new ClientLog(context);
                    clientLog.cycleCheck();
                    return null;
                }
            }.execute();
            // The time is saved as soon as the task is scheduled, not when it finishes, so a
            // failed cycleCheck still waits a full cycle before the next attempt.
            CXUtil.saveLong(context, "opt_cycle_time", curTime);
        } else {
            CXLog.d(TAG, "startLogUpload no to cycle.");
        }
    }
}
