package com.jalmevel.magicbox.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cx.tools.utils.CXUtil;
import com.jalmevel.news.utils.CXPackageManagerUtil;

/**
 * The device fields that the VIP portal's requests carry (ApiClient).
 */
public class SystemInfoUtil {

    public static class MultiImei {
        public String imei1;
    }

    public static MultiImei getMultiImei(Context context) {
        MultiImei imei = new MultiImei();
        imei.imei1 = CXUtil.getPhoneImeiID(context);
        return imei;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getPublishChannel(Context context) {
        return CXPackageManagerUtil.getCXHZClientChannel(context);
    }
}
