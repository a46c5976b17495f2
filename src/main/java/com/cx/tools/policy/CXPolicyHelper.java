/*
 * Gives read access to policy.json, choosing between the downloaded copy and the bundled asset,
 * plus keyed lookups and a periodic update trigger. getPolicy returns the stored file only when
 * its versionCode is strictly greater than the asset's. Every get*ByKey method calls getPolicy
 * afresh, so each lookup reads both sources again. cyclePolicyChecked starts CXPolicyUpdate once
 * the given number of seconds has passed since the last stamp, then saves a new stamp immediately,
 * whatever the request's outcome.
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

public class CXPolicyHelper {
	private static final String TAG = "CXPolicyHelper";
	
	public static final String POLICYFILENAME = "policy.json";
	
	private static final String KEY_VERSION = "versionCode" ;
	
	private static final String KEY_POLICY_OPTCYCLE_TIME = "key_cycle_policy_time";
	
	
	
	
	public static JSONObject getPolicy(Context context){
		JSONObject jsonObj = null ;
		File policyFile = CXStorageUtil.getPolicyFile(context, POLICYFILENAME);
		if(policyFile.exists()){
			jsonObj = CXFileHelper.readFile2Json(policyFile);
		}
		JSONObject jsonObjAssets = CXFileHelper.readFileJSONAsset(context, POLICYFILENAME);
		int policyVersion = getPolicyVersion(jsonObj, 0);
		int assetsPolicyVersion = getPolicyVersion(jsonObjAssets, 0);
		// Example: stored versionCode 7 over asset 6 returns the stored copy; a stored copy at 6
		// or lower, or one that fails to parse, falls back to the asset.
		if(jsonObj != null && policyVersion > assetsPolicyVersion){
			return jsonObj;
		}else{
			return jsonObjAssets;
		}
	}
	
	
	public static boolean savePolicy(Context context , JSONObject policyJson){
		return CXFileHelper.writeJson2File(CXStorageUtil.getPolicyFile(context, POLICYFILENAME), policyJson);
	}
	
	public static int getPolicyVersion(JSONObject json , int defVersion){
		if(json == null){
			return defVersion;
		}
		return json.optInt(KEY_VERSION, defVersion); 
	}
	
	public static JSONObject getConfByKey(Context context , String key){
		JSONObject policyJson = getPolicy(context);
		if(policyJson!=null){
			// Null when the key is absent or its value is not a JSON object, as well as when no
			// policy could be loaded.
			return policyJson.optJSONObject(key);
		}
		return null;
	}
	
	public static int getIntByKey(Context context, String key , int defValue){
		JSONObject policyJson = getPolicy(context);
		if(policyJson!=null){
			// defValue covers a missing policy, a missing key and a non-numeric value alike.
			return policyJson.optInt(key, defValue);
		}
		return defValue ;
	}
	
	public static String getStrByKey(Context context , String key){
		JSONObject policyJson = getPolicy(context);
		if(policyJson!=null){
			// optString gives "" for a missing key, so null here means no policy loaded, while ""
			// means the policy lacks the key.
			return policyJson.optString(key);
		}
		return null ;
	}
	
	
	public static JSONObject getJSONByKey(Context context , String parentKey , String childKey){
		JSONObject policyJson = getPolicy(context);
		if(policyJson!=null){
			// Two-level lookup: null if the parent key is missing or not an object, or if the
			// child is missing or not an object.
			JSONObject parentJSON = policyJson.optJSONObject(parentKey);
			if(parentJSON != null){
				return parentJSON.optJSONObject(childKey);
			}
		}
		return null;
	}
	
	
	public static int getIntByKey(Context context ,String parentKey, String childKey , int defValue){
		JSONObject policyJson = getPolicy(context);
		if(policyJson!=null){
			JSONObject parentJSON = policyJson.optJSONObject(parentKey);
			if(parentJSON != null){
				// defValue is returned when either level is missing or the child value is not
				// numeric.
				return parentJSON.optInt(childKey, defValue);
			}
		}
		return defValue;
	}
	
	public static String getStrByKey(Context context ,String parentKey, String childKey){
		JSONObject policyJson = getPolicy(context);
		if(policyJson!=null){
			JSONObject parentJSON = policyJson.optJSONObject(parentKey);
			if(parentJSON != null){
				// As with the single-key version, "" means a missing child and null means a
				// missing policy or parent.
				return parentJSON.optString(childKey);
			}
		}
		return null;
	}
	
	
	/**
	 * 定时检查策略更新。
	 * 如果过了更新周期，则主动检查更新
	 * @param context
	 * @param cycleTime 单位：秒
	 */
	public synchronized static void cyclePolicyChecked(Context context , int cycleTime){
		if (!CXNetHelper.isNetworkConnected(context)) {
			CXLog.d(TAG, "cyclePolicyChecked has no networkConnected.");
			return;
		}
		long nowTime = System.currentTimeMillis()/1000L;
		// 0 when never stamped, so the first call with a network connection always starts an
		// update.
		long preTime = CXUtil.readLong(context, KEY_POLICY_OPTCYCLE_TIME, 0L) ;
		long diffTime = nowTime - preTime ;
		if(diffTime >= cycleTime){
			CXLog.d(TAG, "cyclePolicyChecked has to cycle.");
			new CXPolicyUpdate(context).start();
			// Saved right after start returns, before the asynchronous requests finish, so a
			// failed update still waits a full cycle before the next attempt.
			CXUtil.saveLong(context, KEY_POLICY_OPTCYCLE_TIME, nowTime) ;
		}else{
			CXLog.d(TAG, "cyclePolicyChecked no to cycle.");
		}
	}
	
}
