/*
 * Obtains a device location and saves it to the "pref_location" preferences as the provider plus
 * string coordinates. It then announces the Location in a LocalBroadcastManager broadcast.
 * onCreate publishes the last known fix from the best enabled provider. Each onStartCommand
 * replaces the GPS and network listeners and requests fresh updates. A listener's first fix
 * unregisters that listener. The fix is published if it is the service's first fix or comes from
 * GPS. The fix also schedules stopSelf ten seconds after the latest fix, so the service ends
 * shortly after readings arrive.
 */
package com.cx.base.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.cx.base.CXService;
import com.cx.tools.loglocal.CXLog;

/**
 * 本服务主要是用来做GPS定位信息读取
 *
 *
 */
@Deprecated
public class CXLocationServiceUnable extends CXService {

    private LocationManager locationManager; // 位置管理器
    private Handler handler;
    private MyLocationListener gpsListener;
    private MyLocationListener networkListener;
    /**
     * Holds the first fix received from either listener; once it is set, only GPS fixes are
     * published. onDestroy resets it to null.
     */
    private Location lstLocation;
    public static final String LOCATION_PREF = "pref_location";
    public static final String PROVIDER = "provider";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * One editor from onCreate is reused for every save; each save ends with commit, so the write
     * is synchronous.
     */
    private SharedPreferences.Editor editor;

    /**
     * Action of the local broadcast; receivers read the Location parcelable under the extra key
     * LOCATION_BROADCAST_P.
     */
    public static final String LOCATION_BROADCAST = "com.cx.base.services.CXLocationService.location_notify"; // 位置信息通知广播
    public static final String LOCATION_BROADCAST_P = "location";
    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread in onCreate, so the delayed stopSelf runs on the main looper.
        handler = new Handler();
        CXLog.v("fan", TAG + "--> onCreate() ");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 获得LocationManager对象
        if (locationManager == null) {
            CXLog.e("fan", TAG + "--> onCreate() ", null);
            stopSelf();
        }

        SharedPreferences sp = getSharedPreferences(LOCATION_PREF, Context.MODE_PRIVATE);
        editor = sp.edit();
        // Criteria for getBestProvider: fine accuracy, low power, cost allowed, and no altitude or
        // bearing; passing true limits the choice to enabled providers.
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_FINE);// 最大精度
        cri.setAltitudeRequired(false); // 是否要求海拔高度
        cri.setBearingRequired(false); // 是否要求方向
        cri.setCostAllowed(true); // 是否花费
        cri.setPowerRequirement(Criteria.POWER_LOW); // 电力需求
        String bestLocProvider = locationManager.getBestProvider(cri, true);
        // getLastKnownLocation can return null when no fix is cached; notifyWithLoc then returns
        // without saving or broadcasting.
        Location lastLoc = locationManager.getLastKnownLocation(bestLocProvider);
        notifyWithLoc(lastLoc);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CXLog.v("fan", TAG + "--> onStartCommand() ");
        // Listeners from an earlier start are unregistered before new ones replace them, so
        // repeated starts leave at most one GPS and one network listener registered.
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        gpsListener = new MyLocationListener();
        networkListener = new MyLocationListener();

        // A provider is requested only if the device has it; getProvider returns null otherwise.
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            // GPS updates come at most every 1000 ms and 50 m; network updates use 10 ms and 1 m.
            // Either way, each listener unregisters itself on its first fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
                    50, gpsListener); // 绑定GPS位置监听器
        }
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 1,
                    networkListener); // 绑定网络位置监听器
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CXLog.v("fan", TAG + "--> onDestroy() ");
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        locationManager = null;
        networkListener = null;
        gpsListener = null;
        editor = null;
        lstLocation = null;
    }

    /**
     * Coordinates are stored as strings built by concatenation, e.g. latitude 31.23 becomes
     * "31.23", so reading them back needs parsing to a double.
     */
    private void saveLocationPref(Location loc){
        editor.putString(PROVIDER, loc.getProvider());
        editor.putString(LATITUDE, loc.getLatitude()+"");
        editor.putString(LONGITUDE, loc.getLongitude()+"");
        editor.commit();
    }
    /**
     * Saves before broadcasting, so a receiver that reads the preferences when the broadcast
     * arrives sees the new values.
     */
    private void notifyWithLoc(Location location){
        if(location == null){ return; }
        CXLog.v("fan", TAG + "--> notifyWithLoc()=" +
                location.getLatitude() + "," + location.getLongitude());
        saveLocationPref(location); // 保存位置信息
        Intent intent = new Intent(LOCATION_BROADCAST) ;
        intent.putExtra(LOCATION_BROADCAST_P, location);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Each listener stops after one fix; the other listener may still deliver its own fix.
            locationManager.removeUpdates(this); // 移除定位服务
            // Clears any stop scheduled by the other listener's earlier fix, so the ten-second
            // window restarts from this fix.
            handler.removeCallbacksAndMessages(null); // 清除所有定时器
            if(location != null){
                // Example: a network fix first is published and kept in lstLocation, and a later
                // GPS fix is published too, overwriting the saved values. If GPS arrives first, a
                // later network fix is dropped.
                if(lstLocation == null){ // 第1次获得的信息
                    lstLocation = location;
                    notifyWithLoc(location);
                } else if("gps".equals(location.getProvider())){
                    notifyWithLoc(location);
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CXLog.v("fan", TAG + "--> destroy()");
                    stopSelf();
                }
            }, 10000);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only logs the cached location of a newly enabled provider; nothing is saved or
            // broadcast.
            Location loc = locationManager.getLastKnownLocation(provider);
            CXLog.v("fan", "location=" + (loc==null ? "null" : loc.toString()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
