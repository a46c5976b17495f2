/*
 * Stores and reads single typed values in one app-wide SharedPreferences file named by SPName,
 * opened private and multi-process on every call. Each save method writes through an Editor and
 * applies it. Each read method returns the caller's default when the key is absent. A key must be
 * read with the same type it was saved with, since SharedPreferences throws a ClassCastException
 * on a type mismatch.
 */
package com.cx.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("InlinedApi")
public final class CXPreferencesHelper {
    /**
     * Name of the shared preferences file that every method below opens; changing it leaves values
     * saved earlier behind in the old file.
     */
    public static final String SPName = "huanji";
    public static final String SP_USER_TOKEN = "user_token";
    public static final String SP_KEY_CARD_INTEGRAL = "integral";
    public static final String SP_KEY_CARD_ALL_JINGYAN = "jingyanall";
    public static final String SP_KEY_ADD_SECRET_NEXT_TIME_HINT = "add_secret_next_time_hint";
    public static final String SP_KEY_JPush_ID = "registrationID";
    public static final String SP_KEY_SAVE_SPACE = "savspace";
    /**
     * 保存布尔变量
     */
    public static void saveBoolean(Context context, String key, Boolean boolValue) {
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SPName,
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
        // A null boolValue throws a NullPointerException when it is unboxed for putBoolean.
        spEditor.putBoolean(key, boolValue);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after returns the new value but a failed disk write is not reported.
        spEditor.apply();
    }

    /**
     * 读取布尔变量
     */
    public static Boolean readBoolean(Context context, String key, Boolean defValue) {

        // defValue is unboxed before the lookup, so passing null throws even when the key exists.
        return context.getSharedPreferences(SPName,
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(key, defValue);
    }

    /**
     * 保存整型变量
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SPName,
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
        spEditor.putInt(key, value);
        spEditor.apply();
    }
    public static int readInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(SPName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt(key, defValue);
    }

    /**
     * Values saved here must be read back with readLong; reading the same key with readInt or
     * readFloat throws.
     */
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SPName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
        spEditor.putLong(key, value);
        spEditor.apply();
    }
    public static float  readFloat(Context context, String key, float defValue){
        return context.getSharedPreferences(SPName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getFloat(key, defValue);

    }
    public static void saveFloat(Context context, String key, float value) {
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SPName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
        spEditor.putFloat(key, value);
        spEditor.apply();
    }
    public static long readLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(SPName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getLong(key, defValue);
    }
    /**
     * 保存字符串
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SPName,
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
        spEditor.putString(key, value);
        spEditor.apply();
    }

    /**
     * 读取字符串
     */
    public static String readString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SPName,
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(key, defValue);
    }
}
