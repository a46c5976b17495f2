/*
 * Two string checks: whether a path contains the word screenshot in any case, and whether a
 * package name is one of three fixed names.
 */
package com.cx.module.data.utils;

import android.content.Context;

import java.util.Locale;

public class DataModuleUtils {

    public static boolean isScreenshotImage(Context application, String lowPath) {
        return lowPath.toLowerCase(Locale.getDefault()).contains("screenshot");
    }

    public static boolean filterHuanjiApp(String packageName){
        return "com.cx.huanji".equals(packageName) || "com.gf.huanji".equals(packageName) || "com.inter.huanji".equals(packageName);
    }
}
