package com.jalmevel.magicbox.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cx.tools.utils.CXUtil;
import com.jalmevel.news.utils.CXPackageManagerUtil;

/**
 * The device fields that the VIP portal's requests carry (ApiClient); "" for a field the phone
 * doesn't give, since a form field can't be null.
 */
public class SystemInfoUtil {

    public static class MultiImei {
        public String imei1;
    }

    public static MultiImei getMultiImei(Context context) {
        MultiImei imei = new MultiImei();
        imei.imei1 = orEmpty(CXUtil.getPhoneImeiID(context));
        return imei;
    }

    public static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getPublishChannel(Context context) {
        return orEmpty(CXPackageManagerUtil.getCXHZClientChannel(context));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
