/*
 * Builds the form parameters sent with server requests: app package, channel, version code, user
 * id, screen size, Android build data and device identifiers. addRecParams adds them to a caller's
 * map, while getPhoneThreeCodes builds a smaller new map.
 */
package com.cx.base.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cx.base.utils.CXDidUtil;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;

import java.util.HashMap;
import java.util.Map;

public class NetRequestParamsUtil {
	
	/**
	 * 添加通用参数
	 */
	public static Map<String, String> 
	addRecParams(Map<String, String> params, Context context){
		// Mutates and returns the caller's map; a null map yields null instead of a new one.
		if (params == null) {
			return null;
		}
		params.put("pkg", context.getPackageName());
		params.put("grp", CXPackageManagerUtil.getChannel(context));
		params.put("ver", String.valueOf(CXPackageManagerUtil.getVersionCode(context, context.getPackageName())));
		params.put("usr", UserParam.userId);
		// Height comes first, so a 1080 by 1920 portrait screen is sent as 1920X1080.
		params.put("resolution",
                context.getResources().getDisplayMetrics().heightPixels
                        + "X"
                        + context.getResources().getDisplayMetrics().widthPixels);
		params.put("imei", CXUtil.getPhoneImeiID(context));
		params.put("imsi", CXUtil.getPhoneSubscriberId(context));
		// os_version and version_release both carry the SDK level, e.g. "28".
		params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		params.put("version_release", String.valueOf(Build.VERSION.SDK_INT));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("mac", CXUtil.getMacAddress(context));
        params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("device_id", CXDidUtil.getInstance().getDidMD5(context));
        return params;
	}

	/**
	 * Unlike addRecParams, always starts from a fresh map and uses getPackageName and
	 * getPackageVersionCode for pkg and ver.
	 */
	public static HashMap<String, String> getPhoneThreeCodes(Context context) {
		HashMap<String, String> paramsMap = new HashMap<>();

		paramsMap.put("imei",CXUtil.getPhoneImeiID(context));
		String imsi = CXUtil.getPhoneSubscriberId(context);
		// A null or empty IMSI is replaced by the IMEI value; every other key is stored as
		// returned.
		if(imsi == null || imsi.equals("")){
			imsi = CXUtil.getPhoneImeiID(context);
		}
		paramsMap.put("imsi", imsi);
		paramsMap.put("mac", CXUtil.getMacAddress(context));
		paramsMap.put("pkg", CXPackageManagerUtil.getPackageName(context));
		paramsMap.put("grp", CXPackageManagerUtil.getChannel(context));
		paramsMap.put("ver", CXPackageManagerUtil.getPackageVersionCode(context) + "");

		return paramsMap;
	}
	
}
