/*
 * Static accessors for device details. Each method is a one-line pass-through, so its result,
 * including null or any failure, is whatever the called library or platform call returns.
 */
package com.jalmevel.news.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;
import com.yc.cbaselib.utils.Screen;

import java.io.File;

/**
 * 设备信息：电话、网络与存储交给 com.cx.tools，屏幕尺寸交给 Screen（App 启动时 init）
 */
public class DeviceUtil {

    public static String getPhoneImeiID(Context context) {
        return CXUtil.getPhoneImeiID(context);
    }

    public static String getPhoneImsiID(Context context) {
        return CXUtil.getPhoneSubscriberId(context);
    }

    public static String getMac(Context context) {
        return CXUtil.getMacAddress(context);
    }

    public static String getNetworkType(Context context) {
        return CXUtil.getPhoneNetType(context);
    }

    public static File getDirDownload(Context context) {
        return CXStorageUtil.getDirDownload(context);
    }

    public static String getAndroidId(Context context) {
        // Read from the system secure settings through the content resolver, not from CXUtil like
        // the other identifiers.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getWebUa(Context context) {
        // Gives the user agent a WebView would send, without creating a WebView.
        return WebSettings.getDefaultUserAgent(context);
    }

    public static int getScreenHeight(Context context) {
        return Screen.getHeightPx();
    }

    /**
     * Screen must have been initialised first; the context argument is not passed on.
     */
    public static int getScreenWidth(Context context) {
        return Screen.getWidthPx();
    }

    /**
     * 应用窗口可见区域（不含状态栏）
     */
    public static Rect getAppDisplayRect(Activity activity) {
        Rect rect = new Rect();
        // Fills the rect with the part of the window not covered by system decorations, e.g. top
        // equals the status bar height when the bar is shown.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static int dip2px(Context context, int dp) {
        return Screen.dip2px(dp);
    }
}
