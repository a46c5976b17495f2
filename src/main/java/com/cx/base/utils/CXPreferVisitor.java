/*
 * Process-wide singleton that reads and writes SharedPreferences files by name. It holds the
 * application context, so the Activity passed to getInstance is not retained. Each call opens the
 * file by name with MODE_PRIVATE, so one instance serves any number of files.
 */
package com.cx.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of a named SharedPreferences file, e.g. "updateCache".
 */
public class CXPreferVisitor {

    private static CXPreferVisitor sInstance;
    private final Context mContext;

    private CXPreferVisitor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CXPreferVisitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CXPreferVisitor(context);
        }
        return sInstance;
    }

    private SharedPreferences getPrefs(String prefFile) {
        return mContext.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    public String getValue(String prefFile, String key, String defValue) {
        return getPrefs(prefFile).getString(key, defValue);
    }

    public int getValue(String prefFile, String key, int defValue) {
        return getPrefs(prefFile).getInt(key, defValue);
    }

    public boolean getValue(String prefFile, String key, boolean defValue) {
        return getPrefs(prefFile).getBoolean(key, defValue);
    }

    /**
     * The caller must apply or commit this editor; otherwise nothing is saved.
     */
    public SharedPreferences.Editor getEditor(String prefFile) {
        return getPrefs(prefFile).edit();
    }

    public void saveValue(String prefFile, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // failed write is not reported.
        getEditor(prefFile).putString(key, value).apply();
    }
}
