/*
 * Static logging entry points named by level (e, d, v, i, w), plus sysOut and sysErr, which the
 * other classes call. Every public method here has an empty body, so these calls produce no
 * output.
 */
package com.cx.tools.loglocal;

public final class CXLog {

    /**
     * Joins each argument's string form with no separator and ends with one "-". For example,
     * ("a", 3) gives "a3-", an empty array gives "-", and a null array gives the fixed no-message
     * text with no dash.
     */
    private static String getInfo(Object... args) {
        StringBuilder stringBuilder = new StringBuilder();
        if (args == null) {
            stringBuilder.append("no mesage.");
        } else {
            for (Object arg : args) {
                stringBuilder.append(arg);
            }
            stringBuilder.append("-");
        }
        return stringBuilder.toString();
    }

    public static void e(final String tag, Object... args) {
    }

    public static void e(final String tag, final String msg) {
    }

    public static void e(final String tag, final String msg, final Throwable e) {
    }

    public static void d(String tag, Object... args) {
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String tag, Object... args) {
    }

    public static void i(String tag, Object... args) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, Object... args) {
    }

    public static void w(String tag, String msg) {
    }

    public static void sysOut(Object msg) {
    }

    public static void sysErr(Object msg) {
    }
}
