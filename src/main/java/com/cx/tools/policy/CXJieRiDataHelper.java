/*
 * Loads, versions and stores the jieRi.json data and decides when a refresh is due. getPolicy uses
 * the downloaded copy only when its verCode is strictly higher than the bundled asset's, and
 * otherwise returns the asset. savePolicy writes to the same storage file that getPolicy reads.
 * cycleJieRiDataChecked compares the time stored under KEY_JIERIDATA_OPTCYCLE_TIME with now and
 * starts a CXJieRiDataUpdate, which records the new time itself when a response arrives.
 */
package com.cx.tools.policy;

import android.content.Context;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXFileHelper;
import com.cx.tools.utils.CXNetHelper;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;

import org.json.JSONObject;

public class CXJieRiDataHelper {
	private static final String TAG = "CXJieRiDataHelper";
	
	public static final String DATAFILENAME = "jieRi.json";
	
	public static final String KEY_VERSION = "verCode" ;
	
	public static final String KEY_JIERIDATA_OPTCYCLE_TIME = "key_cycle_jieridata_time";
	
	public static JSONObject getPolicy(Context context){
		JSONObject jsonObj = null ;
		File policyFile = CXStorageUtil.getPolicyFile(context, DATAFILENAME);
		if(policyFile.exists()){
			jsonObj = CXFileHelper.readFile2Json(policyFile);
		}
		JSONObject jsonObjAssets = CXFileHelper.readFileJSONAsset(context, DATAFILENAME);
		int policyVersion = getPolicyVersion(jsonObj, 0);
		int assetsPolicyVersion = getPolicyVersion(jsonObjAssets, 0);
		// Example: stored verCode 5 and asset verCode 3 return the stored copy; equal versions, or
		// a missing or unreadable stored file, return the asset, which can itself be null.
		if(jsonObj != null && policyVersion > assetsPolicyVersion){
			return jsonObj;
		}else{
			return jsonObjAssets;
		}
	}
	
	public static int getPolicyVersion(JSONObject json , int defVersion){
		if(json == null){
			return defVersion;
		}
		// optInt gives defVersion when the key is missing or its value is not numeric.
		return json.optInt(KEY_VERSION, defVersion); 
	}
	
	
	public static boolean savePolicy(Context context , JSONObject policyJson){
		return CXFileHelper.writeJson2File(CXStorageUtil.getPolicyFile(context, DATAFILENAME), policyJson);
	}
	
	
	/**
	 * 定时检查数据更新。
	 * 如果过了更新周期，则主动检查更新
	 * @param context
	 * @param cycleTime 单位：秒
	 */
	public synchronized static void cycleJieRiDataChecked(Context context , int cycleTime){
		if (!CXNetHelper.isNetworkConnected(context)) {
			CXLog.d(TAG, "cycleJieRiDataChecked has no networkConnected.");
			return;
		}
		long nowTime = System.currentTimeMillis()/1000L;
		// 0 when no check has ever been recorded, so diffTime then equals the current epoch
		// seconds and the first check runs for any realistic cycleTime. Example: cycleTime 3600
		// with a stamp 1000 seconds old skips the update.
		long preTime = CXUtil.readLong(context, KEY_JIERIDATA_OPTCYCLE_TIME, 0L) ;
		long diffTime = nowTime - preTime ;
		if(diffTime >= cycleTime){
			CXLog.d(TAG, "cycleJieRiDataChecked has to cycle.");
			// No stamp is saved here; only a successful response in CXJieRiDataUpdate saves it, so
			// a failed request is tried again on the next call.
			new CXJieRiDataUpdate(context).start();
		}else{
			CXLog.d(TAG, "cycleJieRiDataChecked no to cycle.");
		}
	}
	
}
