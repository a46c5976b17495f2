/*
 * Supplies the cleanup policy as JSON by comparing two copies of tidySortPolicy.json, one cached
 * in policy storage and one bundled in assets, and returning whichever has the strictly higher
 * integer version. The key getters all call getPolicy afresh, so each lookup rereads both files
 * before reading one or two levels into the result. savePolicy writes the cached copy that
 * getPolicy later weighs. cyclePolicyChecked starts a TidyCardUpdate at most once per given
 * interval and keeps the last start time, in seconds, through CXUtil.
 */
package com.cx.tools.policy;

import android.content.Context;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXFileHelper;
import com.cx.tools.utils.CXNetHelper;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 清理大师: 配置辅助类</br>
 * 用于读取tidySortPolicy.json中KEY对应配置信息
 *
 */
public class TidyPolicyHelper {

    private static final String TAG = "TidyPolicyHelper";
    /* json相关 */
    private static final String KEY_VERSION = "version";

    /* 策略更新间隔时间 */
    private static final String KEY_POLICY_TIDY_OPTCYCLE_TIME = "key_cycle_tidy_policy_time";

    /**
     * The same name locates both the cached copy in policy storage and the bundled asset.
     */
    public static final String POLICYFILENAME = "tidySortPolicy.json";
    public static final String FUNC_POLICYFILENAME = "AFuncSortPolicy.json";

    /**
     * 获取策略文件数据内容：缓存版本更高时用缓存，否则用assets中的
     *
     * @param context
     * @return
     */
    public static JSONObject getPolicy(Context context) {
        // This is the cached copy; when the file is absent, json stays null and its version counts
        // as 0.
        File configFile = CXStorageUtil.getPolicyFile(context, POLICYFILENAME);
        JSONObject json;
        if (configFile.exists()) {
            json = CXFileHelper.readFile2Json(configFile);
        } else {
            json = null;
        }
        JSONObject assetJson = CXFileHelper.readFileJSONAsset(context, POLICYFILENAME);
        int versionOnline = getPolicyVersion(json, 0);
        int versionLocal = getPolicyVersion(assetJson, 0);

        // The cache must beat the asset strictly: cached 5 against asset 3 returns the cache,
        // while 3 against 3 returns the asset. If both reads yield null, null is returned.
        if (json != null && versionOnline > versionLocal) {
            return json;
        } else {
            return assetJson;
        }
    }

    /**
     * 获取功能策略，始终使用assets中的内容
     */
    public static JSONObject getFuncPolicy(Context context) {
        File configFile = CXStorageUtil.getPolicyFile(context, FUNC_POLICYFILENAME);
        JSONObject json;
        if (configFile.exists()) {
            json = CXFileHelper.readFile2Json(configFile);
        } else {
            json = null;
        }
        JSONObject assetJson = CXFileHelper.readFileJSONAsset(context, FUNC_POLICYFILENAME);
        getPolicyVersion(json, 0);
        getPolicyVersion(assetJson, 0);
        return assetJson;
    }

    /**
     * Overwrites the cached main policy file, and returns whatever writeJson2File reports.
     * getPolicy uses this file only while its version stays above the asset's.
     */
    public static boolean savePolicy(Context context, final JSONObject json) {
        File configFile = CXStorageUtil.getPolicyFile(context, POLICYFILENAME);
        return CXFileHelper.writeJson2File(configFile, json);
    }

    /**
     * Null input and a missing or non-numeric version both give defaultValue, so an unversioned
     * file ranks as 0 in getPolicy.
     */
    public static int getPolicyVersion(JSONObject json, int defaultValue) {
        if (json == null)
            return defaultValue;

        return json.optInt(KEY_VERSION, defaultValue);
    }

    /**
     * Each getter calls getPolicy and so rereads both files on every call; a missing or non-object
     * key gives null here via optJSONObject.
     */
    public static JSONObject getConfByKey(Context context, String key) {
        JSONObject policy = getPolicy(context);
        if (policy != null) {
            return policy.optJSONObject(key);
        }
        return null;
    }

    public static int getIntByKey(Context context, String key, int defaultValue) {
        JSONObject policy = getPolicy(context);
        if (policy != null) {
            return policy.optInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * optString gives an empty string for a missing key, so null here means no policy could be
     * loaded at all.
     */
    public static String getStrByKey(Context context, String key) {
        JSONObject policy = getPolicy(context);
        if (policy != null) {
            return policy.optString(key);
        }
        return null;
    }

    /**
     * Reads policy[key][subKey], and gives null if the policy, the key object or the sub-object is
     * missing or not an object.
     */
    public static JSONObject getJSONByKey(Context context, String key, String subKey) {
        JSONObject policy = getPolicy(context);
        if (policy != null) {
            JSONObject key_json = policy.optJSONObject(key);
            if (key_json != null) {
                return key_json.optJSONObject(subKey);
            }
        }
        return null;
    }

    /**
     * Follows the same two-level path as getJSONByKey, and falls back to defaultValue at whichever
     * level is missing.
     */
    public static int getIntByKey(Context context, String key, String subKey, int defaultValue) {
        JSONObject policy = getPolicy(context);
        if (policy != null) {
            JSONObject key_json = policy.optJSONObject(key);
            if (key_json != null) {
                return key_json.optInt(subKey, defaultValue);
            }
        }
        return defaultValue;
    }

    public static String getStrByKey(Context context, String key, String subKey) {
        JSONObject policy = getPolicy(context);
        if (policy != null) {
            JSONObject key_json = policy.optJSONObject(key);
            if (key_json != null) {
                return key_json.optString(subKey);
            }
        }
        return null;
    }

    /**
     * 更新策略：
     * 有网络且距上次更新已超过secondes秒时启动更新
     *
     * @param context
     * @param secondes
     */
    public synchronized static void cyclePolicyChecked(Context context, int secondes) {
        // Without a network it returns before reading or saving the timestamp, so the next
        // connected call still sees the old time.
        if (!CXNetHelper.isNetworkConnected(context)) {
            CXLog.d(TAG, "cyclePolicyChecked has no networkConnected.");
            return;
        }

        // The time is in seconds, the same unit as secondes and the stored value. Example: with
        // secondes 3600 and a stored 1000, at 4500 the gap is 3500 and nothing runs; at 4600 the
        // gap is 3600 and an update starts. The stored default of 0 makes the first connected call
        // always run.
        long nowTime = System.currentTimeMillis() / 1000;
        long lastCheck = CXUtil.readLong(context, KEY_POLICY_TIDY_OPTCYCLE_TIME,
                0);

        // Because the method is synchronized on the class, concurrent callers cannot both pass
        // this check against the same stored time.
        if ((nowTime - lastCheck) >= secondes) {
            CXLog.d(TAG, "TidyPolicyHelper cyclePolicyChecked has to cycle.");
            new TidyCardUpdate(context).start();
            // The time is saved when the update is launched, not when it ends, so the interval
            // counts from the launch whatever the update's outcome.
            CXUtil.saveLong(context, KEY_POLICY_TIDY_OPTCYCLE_TIME, nowTime);
        } else {
            CXLog.d(TAG, "cyclePolicyChecked no to cycle.");
        }
    }
}
