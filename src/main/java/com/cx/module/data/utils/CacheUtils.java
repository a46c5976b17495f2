/*
 * Keeps string, int and boolean values in one private SharedPreferences file through a single
 * lazily created instance. Every write commits synchronously and returns whether it was saved.
 * Each getter falls back to a default given by the caller or, in the one-argument forms, to a
 * fixed one.
 */
package com.cx.module.data.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 说明:缓存工具类
 */
public class CacheUtils {
    //根据实际需求定义key
    public static final String UPDATE_CACHE = "updateCache";//应用更新相关信息
    public static final String GROUP_CACHE = "groupCache";//群组相关信息缓存

    private static final String PREFERENCE_NAME = "cache"; //preference文件名

    private final SharedPreferences mPreference;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CacheUtils _instance = null;

    public static CacheUtils getInstance(Context context) {
        if (_instance == null) {
            synchronized (CacheUtils.class) {
                if (_instance == null) {
                    _instance = new CacheUtils(context);
                }
            }
        }
        return _instance;
    }

    private CacheUtils(Context context) {
        // Only the application context is used, so an activity passed to the first getInstance
        // call is not held by the singleton.
        mPreference = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public boolean putString(String key, String value) {
        // commit writes before returning, unlike apply, so calling it on the main thread blocks
        // until the file is written.
        return mPreference.edit().putString(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return mPreference.edit().putInt(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return mPreference.edit().putBoolean(key, value).commit();
    }

    public String getString(String key){
        return getString(key,"");
    }

    public String getString(String key, String defaultValue) {
        return mPreference.getString(key, defaultValue);
    }

    public int getInt(String key){
        return getInt(key,0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreference.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key){
        return getBoolean(key,false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreference.getBoolean(key, defaultValue);
    }
}
