package com.cx.base.conf;

import android.content.Context;

import com.cx.base.fsystem.model.LoadCache;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.tools.policy.CXPolicyHelper;

import org.json.JSONObject;

/**
 * The "loadCache" part of the policy: which data categories (app, doc, image, music, video and
 * their _inbox areas) are to be written to the cache log once. A category marked finished is not
 * asked for again.
 */
public class PolicyCacheConfig {

    private static final String KEY_FINISHED = "loadCache_finished_";

    private static PolicyCacheConfig sInstance;
    private final Context mContext;
    private final LoadCache mLoadCache = new LoadCache();

    private PolicyCacheConfig(Context context) {
        mContext = context.getApplicationContext();
        JSONObject conf = CXPolicyHelper.getConfByKey(mContext, LoadCache.KEY_NAME);
        if (conf != null) {
            mLoadCache.json2Arr(conf);
        }
    }

    public static synchronized PolicyCacheConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PolicyCacheConfig(context);
        }
        return sInstance;
    }

    public boolean isNeedCache(String category) {
        Integer value = mLoadCache.mIntMap.get(category);
        return value != null && value == 1
                && !CXPreferencesHelper.readBoolean(mContext, KEY_FINISHED + category, false);
    }

    public void hasCacheFinished(String category) {
        CXPreferencesHelper.saveBoolean(mContext, KEY_FINISHED + category, true);
    }
}
