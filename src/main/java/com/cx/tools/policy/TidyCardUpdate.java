/*
 * Checks a card-config endpoint for a newer card configuration and saves it through
 * TidyPolicyHelper. start reads the stored config's version into mOldVersion, then initData sends
 * one Volley request with pkg_name and a fixed ver_code of "2". A reply is accepted only when its
 * "code" string is "1" and its "version" is strictly greater than mOldVersion, in which case it is
 * saved and passed to callBack. mListener applies the same version test to CXHttpSimpleObj results
 * tagged REQUEST_CODE_HEAD. getInstance lazily creates one shared instance with double-checked
 * locking on a volatile field.
 */
package com.cx.tools.policy;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.net.CXHttpSimpleObj;
import com.cx.tools.net.MyResponseError;
import com.cx.tools.utils.VolleyDataReturnListener;
import com.cx.tools.utils.VolleyNetUtils;

import org.json.JSONObject;

/**
 * 超级清理大师卡片更新检查
 */
public class TidyCardUpdate {

	private static String TAG = TidyCardUpdate.class.getSimpleName();
	/**
	 * volatile, so a thread that sees the field non-null in the unlocked check also sees a fully
	 * constructed instance.
	 */
	private static volatile TidyCardUpdate tidyCardUpdate;
	private Context mContext;
	/**
	 * Stays 0 until start runs, so a reply handled before then treats any positive version as
	 * newer.
	 */
	private int mOldVersion = 0;

	private static final String KEY_VERSION = "version";

	private static final String KEY_ON = "on";
	private static final String KEY_LIST = "list";

	private static final String KEY_FLAG = "flag";
	private static final String KEY_ICON = "icon";
	private static final String KEY_OPTITLE = "optTitle";
	private static final String KEY_SUBICON = "subicon";

	private static final String KEY_SUBTITLE = "subTitle";
	private static final String KEY_SUBTITLECOLOR = "subTitleColor";
	private static final String KEY_SUBDES = "subDes";
	private static final String KEY_SUBDESCORLOR = "subDesCorlor";
	private static final String KEY_OPTTITLECORLOR = "optTitleCorlor";

	private static final String KEY_CYCLE = "cycle";
	private static final String KEY_SORT = "squenceno";
	private static final String KEY_URL = "url";
	private static final int REQUEST_CODE_HEAD = 1;

	private CXHttpSimpleObj.IResponseListener mListener = new CXHttpSimpleObj.IResponseListener() {

		@Override
		public void parseNetWorkData(boolean ok, JSONObject responseObj, MyResponseError error, int requestCode) {
			CXLog.d(TAG, "responseObj==" + responseObj);
			// ok is false whenever CXHttpSimpleObj's fetch returned null.
			if (!ok) {
				callBack(false, null);
				return;
			}
			// Replies with any other request code are ignored and produce no callBack.
			if (requestCode == REQUEST_CODE_HEAD) {
				if (isUpdate(responseObj)) {
					boolean saveOk = TidyPolicyHelper.savePolicy(mContext, responseObj);
					callBack(saveOk, responseObj);
					CXLog.d(TAG, "isUpdate=");
				} else {
					CXLog.d(TAG, "!!!isUpdate=");
				}
			}
		}
	};

	public TidyCardUpdate(Context context) {
		this.mContext = context;
	}

	public static TidyCardUpdate getInstance(Context context) {
		if (tidyCardUpdate == null) {
			synchronized (TidyCardUpdate.class) {
				if (tidyCardUpdate == null) {
					// The context from the first call is kept for the singleton's lifetime;
					// contexts passed in later calls are ignored.
					tidyCardUpdate = new TidyCardUpdate(context);
				}
			}
		}
		return tidyCardUpdate;
	}

	private boolean isUpdate(JSONObject json) {
		if (json == null) {
			return false;
		}
		int newVersion = json.optInt(KEY_VERSION, 0);
		CXLog.d(TAG, "newVersion=" + newVersion + ", mOldVersion="+ mOldVersion);
		return (newVersion > mOldVersion);
	}

	public JSONObject start() {
		JSONObject policy = TidyPolicyHelper.getPolicy(mContext);
		// mOldVersion must be set before initData so that isUpdate compares the reply against the
		// stored version.
		mOldVersion = TidyPolicyHelper.getPolicyVersion(policy, mOldVersion);
		initData();
		return policy;
	}

	public void initData() {
	    
	    CXLog.d(TAG, "initData=访问首页卡片");
		String postUrl = addParams("http://api.example/card/config/card/", "2");
		VolleyNetUtils.request(mContext, null, postUrl,
				new VolleyDataReturnListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						callBack(false, null);
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						CXLog.i("aba", "initData=访问首页卡片 respond--->"
								+ (jsonObject == null ? "null" : jsonObject
										.toString()));
						// optString turns a numeric 1 into "1", so both {"code":1} and
						// {"code":"1"} pass. Example: code 1, version 5 with stored 4 saves the
						// reply; code 0 calls callBack(false, null).
						if (jsonObject != null
								&& String.valueOf(1).equals(
										jsonObject.optString("code"))) {

							if (isUpdate(jsonObject)) {
								boolean saveOk = TidyPolicyHelper.savePolicy(
										mContext, jsonObject);
								callBack(saveOk, jsonObject);
								CXLog.d(TAG, "isUpdate=");
							} else {
								// A valid but not-newer reply ends here with no callBack, unlike
								// the error and bad-code branches.
								CXLog.d(TAG, "!!!isUpdate=");
							}

						} else {
							callBack(false, null);
						}
					}
				});
	}

	private String addParams(String url, String versionCode) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		urlBuilder.append("?");
		urlBuilder.append("pkg_name=" + mContext.getPackageName());
		urlBuilder.append("&");
		// ver_code is the literal passed by the caller; initData always passes "2", not the app's
		// version.
		urlBuilder.append("ver_code=" + versionCode);
		return urlBuilder.toString();
	}

	/**
	 * 
	 * @param ok
	 *            响应的结果
	 * @param json
	 *            如果isUpdate为false,则为null。
	 */
	protected void callBack(boolean ok, JSONObject json) {

	}
}
