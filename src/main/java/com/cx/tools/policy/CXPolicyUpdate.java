/*
 * Refreshes the policy in two steps: it asks a version endpoint, then fetches the full policy only
 * if the server's version is newer. start records the current versionCode from
 * CXPolicyHelper.getPolicy and requests POLICY_VERSION_URL. mVersionListener compares the reply's
 * "code" value with it and, if strictly greater, requests POLICY_FILE_URL. mPolicyListener saves
 * that reply, reports through callBack, and after a successful save passes it to
 * ImgSimpleChecked.init; every error or not-newer branch calls callBack(false, null).
 */
package com.cx.tools.policy;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cx.tools.check.ImgSimpleChecked;
import com.cx.tools.conf.CXToolsURLConf;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.VolleyDataReturnListener;
import com.cx.tools.utils.VolleyNetUtils;

import org.json.JSONObject;

public class CXPolicyUpdate {
	private static String TAG = CXPolicyUpdate.class.getSimpleName();
	
	private Context mContext;
	
	private int mOldVersion = 0 ;
	
	public CXPolicyUpdate(Context context){
		mContext =context ;
	}
	
	public JSONObject start(){
		JSONObject policy = CXPolicyHelper.getPolicy(mContext);
		// The local version comes from the policy's "versionCode" key, while the server reply is
		// compared under "code" (KEY_REQ_VERSION).
		mOldVersion = CXPolicyHelper.getPolicyVersion(policy, mOldVersion);
		checkUpdate();
		return policy;
	}
	
	
	private boolean isUpdate(JSONObject json){
		if(json ==null){
			return false;
		}
		// Example: stored versionCode 3 with reply code 4 fetches the full policy; a reply code of
		// 3 or a missing code does not.
		int newVersion = json.optInt(CXPolicyUpdate.KEY_REQ_VERSION, 0);
		CXLog.d(TAG, "Test-Policy newVersion="+newVersion+", mOldVersion="+mOldVersion);
		return (newVersion > mOldVersion);
	}
	
	
	private static final String KEY_REQ_VERSION = "code" ;
	
	private VolleyDataReturnListener mVersionListener = new VolleyDataReturnListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			callBack(false , null);
		}
		
		@Override
		public void onResponse(JSONObject jsonObject) {
			CXLog.d(TAG, "Test-Policy mVersionListener jsonObject="+jsonObject);
			if(isUpdate(jsonObject)){
				getNetPolicy();
			}else{
				callBack(false , null);
			}
		}
	};
	
	private void checkUpdate() {
		String postUrl = addParams(CXToolsURLConf.POLICY_VERSION_URL);
		VolleyNetUtils.request(mContext, null, postUrl, mVersionListener);
	};
	
	
	private VolleyDataReturnListener mPolicyListener = new VolleyDataReturnListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			callBack(false , null);
		}
		
		@Override
		public void onResponse(JSONObject jsonObject) {
			CXLog.d(TAG, "Test-Policy mPolicyListener jsonObject="+jsonObject);
			// The save result decides both the ok flag passed to callBack and whether
			// ImgSimpleChecked is initialised; callBack runs first.
			boolean saveOk = CXPolicyHelper.savePolicy(mContext, jsonObject);
			callBack(saveOk,jsonObject);
			if(saveOk){
				if(jsonObject!=null){
					initChecked(jsonObject);
				}
			}
		}
	};
	
	private void getNetPolicy() {
		String postUrl = addParams(CXToolsURLConf.POLICY_FILE_URL);
		VolleyNetUtils.request(mContext, null, postUrl, mPolicyListener);
	}
	
	/**
	 * Both the version request and the policy request carry the same pkg, ver and grp parameters.
	 */
	private String addParams(String url){
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		urlBuilder.append("?");
		urlBuilder.append("pkg="+mContext.getPackageName());
		urlBuilder.append("&");
		urlBuilder.append("ver="+CXPackageManagerUtil.getPackageVersionCode(mContext));
		urlBuilder.append("&");
		urlBuilder.append("grp="+CXPackageManagerUtil.getChannel(mContext));
		return urlBuilder.toString();
	}
	
	
	public synchronized void  initChecked(JSONObject jsonObject){
		if(jsonObject!=null){
			ImgSimpleChecked.init(jsonObject);
		}
	}
	
	
	/**
	 * 
	 * @param ok	响应的结果
	 * @param json	如果isUpdate为false,则为null。
	 */
	protected void callBack(boolean ok , JSONObject json){
		
	}
}
