/*
 * Static getters and setters over one SharedPreferences file, named by SPName and opened afresh on
 * each call with MODE_MULTI_PROCESS, which makes Android re-check the file for changes even when
 * it is already loaded. Every save goes through apply, which returns at once and writes to disk in
 * the background, while remove uses commit and reports whether the write succeeded.
 */
package com.jalmevel.news.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("InlinedApi")
public final class PreferencesHelper {

    /**
     * Every key shares this file, including CXDidUtil's stored device ID, so renaming it leaves
     * existing values behind.
     */
    public static final String SPName = "NewsFeed";

    /**
     * The Boolean is unboxed by putBoolean, so a null value throws NullPointerException.
     */
    public static void saveBoolean(Context context, String paramsName, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(paramsName, value);
        editor.apply();
    }

    /**
     * The default is unboxed too, and reading a key saved under another type throws
     * ClassCastException.
     */
    public static Boolean readBoolean(Context context, String paramsName, Boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(paramsName, defaultValue);
    }

    public static void saveInt(Context context, String paramsName, int value) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(paramsName, value);
        editor.apply();
    }

    public static int readInt(Context context, String paramsName, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getInt(paramsName, defaultValue);
    }

    public static void saveLong(Context context, String paramsName, long value) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(paramsName, value);
        editor.apply();
    }

    public static float readFloat(Context context, String paramsName, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getFloat(paramsName, defaultValue);
    }

    public static void saveFloat(Context context, String paramsName, float value) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(paramsName, value);
        editor.apply();
    }

    public static long readLong(Context context, String paramsName, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getLong(paramsName, defaultValue);
    }

    /**
     * apply updates the in-memory copy at once, so a read in the same process right after this
     * sees the new value.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(SPName, Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String readString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                SPName, Context.MODE_MULTI_PROCESS);
        return preferences.getString(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns true only if the change reached disk.
     */
    public static boolean remove(Context mContext, String key) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SPName, Context.MODE_MULTI_PROCESS);
        return preferences.edit().remove(key).commit();
    }
}
