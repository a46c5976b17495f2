/*
 * Static helpers that build a compact timestamp string, check for null or empty values while also
 * treating the text "null" as empty, and test whether a package is the default SMS app.
 */
package com.cx.tools.check.tel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TelUtils {
    public static final String IS_SYNCED_CONTACT = "is_synced_contact";
    public static final String IS_RECOVERYED_TEL_DATA = "is_recoveryed_tel_data";

    /**
     * 当前时间的 string，格式为"yyyyMMddHHmmss"
     */
    public static String getNowDate() {
        Date date = new Date();
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the default time zone and locale apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    /**
     * Returns true for null, "", "null" and any object whose toString trims to empty, such as "
     * ".
     */
    public static boolean isNullOrEmpty(Object obj) {
        if (obj == null)
            return true;
        if ("".equals(obj))
            return true;
        if ("null".equals(obj))
            return true;
        if ("".equals(obj.toString().trim()))
            return true;
        return false;
    }

    public static String formatNullStr(String input) {
        if (input != null && !"null".equals(input)) {
            return input;
        } else {
            return "";
        }
    }

    /**
     * 是否默认短信应用
     *
     * @param context
     * @param packageName 要判断的应用包名
     */
    @SuppressLint("NewApi")
    public static boolean isDefaultSMS(Context context, String packageName) {
        // Returns true for a null package, and also before KitKat, where
        // Telephony.Sms.getDefaultSmsPackage does not exist.
        if (packageName == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return packageName.equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
}
