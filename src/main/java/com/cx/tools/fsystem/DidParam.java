/*
 * Lazily builds one DeviceParam per process through a double-checked singleton, and returns the
 * Android ID followed by the IMEI as the device id.
 */
package com.cx.tools.fsystem;

import android.content.Context;

/**
 * 获取设备唯一id
 */
public class DidParam {

	private DeviceParam mDeviceParam;
	
	/**
	 * volatile lets the double-checked lock publish a fully built instance to other threads.
	 */
	private static volatile DidParam instance;

	public static DidParam getInstance(Context context){
		if(null == instance){
			synchronized(DidParam.class){
				if(null == instance){
					instance = new DidParam(context);
				}
			}
		}
		return instance;
	}
	
	private DidParam(Context context) {
	    mDeviceParam = DeviceParam.initForTransport(context);
	}
	
	/**
	 * Rebuilds the DeviceParam if it is missing. The id is a plain concatenation, so an empty IMEI
	 * leaves just the Android ID.
	 */
	public String getDid(Context context) {
		if (null == mDeviceParam) {
			mDeviceParam = DeviceParam.initForTransport(context);
		}
		return mDeviceParam.getAndroidID() + mDeviceParam.getImei();
	}
	
}
