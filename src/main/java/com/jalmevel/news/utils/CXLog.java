/*
 * Logging facade whose methods all have empty bodies, so every call is a no-op apart from
 * evaluating its arguments, whatever LOG_SWITH holds.
 */
package com.jalmevel.news.utils;

import android.content.Context;

/**
 * 日志工具类（日志输出已关闭，所有方法为空实现）
 */
public class CXLog {

    /**
     * 日志开关
     */
    private final static boolean LOG_SWITH = false;

    public static void d(String msgTag, String message) {
    }

    public static void e(String msgTag, String message) {
    }

    public static void i(String msgTag, String message) {
    }

    public static void v(String msgTag, String message) {
    }

    public static void w(String msgTag, String message) {
    }

    public static synchronized void debugTraceLog(Context context, String message) {
    }

    public static synchronized void debugProbLog(Context context, String message) {
    }

}
