/*
 * Thin wrappers around one SharedPreferences file, "cloud_backup", opened in multi-process mode on
 * every call. Each write is committed synchronously before returning. The saves discard commit's
 * result, while removeSaveValue and clearValue return it. Reads hand back the caller's default
 * when the key is absent.
 */
package com.cx.base.cloud.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/***
 * 
 *@ClassName ✩★✩ CloudLoginUtils ✩★✩
 *@Description :✩★✩ ✩★✩ 保存工具类
 */
public class CloudLoginUtils {
    private static final String TAG = "CloudLoginUtils";
    private static final String CLOUD_PREF_NAME = "cloud_backup";
    /**
     * A value must be read back with the matching typed reader; SharedPreferences throws
     * ClassCastException when, for example, readInt is called on a key stored by saveLong.
     */
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong(key, value);
        // commit writes to disk on the calling thread, so this save blocks, and its false return
        // on failure is ignored.
        editor.commit();
    }

    public static long readLong(Context context, String key, long defValue) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        return p.getLong(key, defValue);
    }
    
    public static void saveString(Context context, String key, String value) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String readString(Context context, String key, String defValue) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        return p.getString(key, defValue);
    }

    public static int readInt(Context context, String key, int defValue) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        return p.getInt(key, defValue);
    }
    
    public static boolean removeSaveValue(Context context, String key) {
        SharedPreferences p = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = p.edit();
        editor.remove(key);
        // True only if the removal was written to storage.
        return editor.commit();
    }
    
    /**
     * Erases every key in "cloud_backup", not only those written by one caller.
     */
    public static boolean clearValue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CLOUD_PREF_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }
    
    /**
     * 验证手机格式
     */
    static public boolean isMobile(String number) {
       // "1", then a digit 3-8, then nine more digits
       return Pattern.compile("^[1][3-8]{1}[0-9]{9}$").matcher(number).matches();
    }
}
