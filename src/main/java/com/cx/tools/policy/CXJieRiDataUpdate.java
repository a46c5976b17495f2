/*
 * Fetches newer jieRi data from the server and saves it when its verCode beats the current one.
 * start reads the current data through CXJieRiDataHelper.getPolicy, records its version, and
 * issues one Volley request whose URL carries that version plus package name, app version code and
 * channel. The listener stamps the check time on every successful response, saves only strictly
 * newer data, and reports through callBack, which subclasses override. start returns the current
 * data at once, before any response arrives.
 */
package com.cx.tools.policy;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;
import com.cx.tools.utils.VolleyDataReturnListener;
import com.cx.tools.utils.VolleyNetUtils;

import org.json.JSONObject;

/**
 * 节日数据更新
 *
 */
public class CXJieRiDataUpdate {
	private static String TAG = CXJieRiDataUpdate.class.getSimpleName();
	
	private Context mContext;
	
	private int mOldVersion = 0 ;
	
	
	public CXJieRiDataUpdate(Context context){
		mContext = context ;
	}
	
	public JSONObject start(){
		JSONObject jieRiJson = CXJieRiDataHelper.getPolicy(mContext);
		CXLog.d(TAG, "Test-Policy CXJieRiDataUpdate start jieRiJson="+jieRiJson);
		// mOldVersion starts at 0, so when no data exists at all any positive server verCode
		// counts as newer.
		mOldVersion = CXJieRiDataHelper.getPolicyVersion(jieRiJson, mOldVersion);
		checkUpdate();
		return jieRiJson;
	}
	
	private boolean isUpdate(JSONObject json){
		if(json ==null){
			return false;
		}
		int newVersion = json.optInt(CXJieRiDataHelper.KEY_VERSION, 0);
		CXLog.d(TAG, "Test-Policy jiri newVersion="+newVersion+", mOldVersion="+mOldVersion);
		return (newVersion > mOldVersion);
	}
	
	
	
	private VolleyDataReturnListener mJiRiListener = new VolleyDataReturnListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			callBack(false , null);
		}
		
		@Override
		public void onResponse(JSONObject jsonObject) {
			CXLog.d(TAG, "Test-Policy mJiRiListener jsonObject="+jsonObject);
			long nowTime = System.currentTimeMillis()/1000L;
			// Stamped even when nothing new is saved, so cycleJieRiDataChecked waits a full cycle
			// after any successful reply; an error response leaves the stamp unchanged.
			CXUtil.saveLong(mContext, CXJieRiDataHelper.KEY_JIERIDATA_OPTCYCLE_TIME, nowTime) ;
			boolean saveOk = false ;
			if(isUpdate(jsonObject)){
				saveOk = CXJieRiDataHelper.savePolicy(mContext, jsonObject);
			}
			// saveOk is false both when the reply is not newer and when writing fails; the
			// received JSON is passed in either case.
			callBack(saveOk,jsonObject);
		}
	};

	private void checkUpdate() {
		String postUrl = addParams("http://api.example/photo/listAll/", mOldVersion);
		VolleyNetUtils.request(mContext, null, postUrl, mJiRiListener);
	};
	
	private String addParams(String url , int oldVersion){
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		urlBuilder.append("?");
		// Example: a current version of 4 yields
		// "...listAll/?verCode=4&pkg=<package>&ver=<code>&grp=<channel>".
		urlBuilder.append(CXJieRiDataHelper.KEY_VERSION+"="+oldVersion);
		urlBuilder.append("&");
		urlBuilder.append("pkg="+mContext.getPackageName());
		urlBuilder.append("&");
		urlBuilder.append("ver="+CXPackageManagerUtil.getPackageVersionCode(mContext));
		urlBuilder.append("&");
		urlBuilder.append("grp="+CXPackageManagerUtil.getChannel(mContext));
		String request = urlBuilder.toString();
		CXLog.d(TAG, "addParams request="+request);
		return request;
	}
	/**
	 * 
	 * @param ok	响应的结果
	 * @param json	响应的数据，请求出错时为null。
	 */
	protected void callBack(boolean ok , JSONObject json){
		
	}
}
