/*
 * Answers connectivity questions from the ConnectivityManager's active network: whether it is
 * connected at all, and whether it is Wi-Fi or mobile. Each query reads the active network afresh,
 * and any failure to get it counts as not connected.
 */
package com.cx.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class CXNetHelper {

    /**
     * The active network, or null when there is none or it cannot be read.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            // Catching everything keeps these checks from throwing, for example a
            // SecurityException when the network-state permission is missing.
            return null;
        }
    }

    /**
     * 是否联网
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetConnected(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 是否wifi联网
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connection of another type, such as Ethernet, gives false here and in
        // isMobileConnected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiNet(Context context) {
        return isWifiConnected(context);
    }

    /**
     * 是否移动网络联网
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
