/*
 * Reports whether the GPS location provider is enabled, answering false whenever that cannot be
 * determined.
 */
package com.cx.tools.utils;

import android.content.Context;
import android.location.LocationManager;

public class CXGpsUtil {
    /**
     * 判断GPS定位是否开启
     * @param context 上下文
     * @return GPS是否可用
     */

    public static boolean isGpsEnable(Context context) {
        // A missing LocationManager or any exception thrown while checking gives false.
        try {
            LocationManager locationManager =
                    (LocationManager) context
                             .getSystemService(Context.LOCATION_SERVICE);
            boolean enable = false;
            if(locationManager !=null){
                enable =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            return enable;
        } catch (Exception e) {

        }
        return false;
    }
}
