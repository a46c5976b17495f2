/*
 * Registers the device with the server once, then reports it active at most once per calendar day.
 * checkActiveOnly builds a GET URL from app and device parameters. On a non-empty user id it
 * writes the id to the user file and to the static UserParam.userId. checkActivation calls it
 * first, so the daily report goes out only for an activated device and carries that id. The
 * reported day is saved only when the server answers code 1, so a failed report is retried on the
 * next call that day. Both calls block on the network.
 */
package com.cx.tools.activation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cx.tools.conf.CXToolsConfig;
import com.cx.tools.conf.CXToolsURLConf;
import com.cx.tools.fsystem.DeviceParam;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.logupload.ParamsFileWriter;
import com.cx.tools.net.CXSimpleHttpClient;
import com.cx.tools.utils.CXNetHelper;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 设备激活与日活上报。
 * 激活：GET URL_FOR_USER_ACTIVE 带设备信息，回复 {"code":1,"user_id":"..."}，user_id 存入 .user.dat。
 * 日活：每天一次 GET URL_FOR_USER_DAY_ACTIVE 带 usr，回复 {"code":1}。
 */
public class ClientActivation {
	private static final String TAG = "ClientActivation";

	/**
	 * Preference key holding the yyyyMMdd string of the last day whose report the server accepted.
	 */
	private static final String KEY_DAY_ACTIVE_DATE = "cx_day_active_date";

	private Context mContext;

	public ClientActivation(Context context) {
		mContext = context;
	}

	/**
	 * Registers the device when it has no user id yet. Returns whether it is activated afterwards;
	 * false without a network or when the server gives no user id.
	 */
	public boolean checkActiveOnly() {
		if (UserParam.isActivated(mContext))
			return true;
		if (!CXNetHelper.isNetworkConnected(mContext))
			return false;
		DeviceParam device = DeviceParam.initForTransport(mContext);
		StringBuilder url = new StringBuilder(CXToolsURLConf.URL_FOR_USER_ACTIVE);
		appendAppParams(url);
		append(url, DeviceParam.KEY_UUID, device.getUUID());
		append(url, DeviceParam.KEY_IMEI, device.getImei());
		append(url, DeviceParam.KEY_MAC, device.getMac());
		append(url, DeviceParam.KEY_ANDROID_ID, device.getAndroidID());
		append(url, DeviceParam.KEY_NET_TYPE, device.getNetType());
		append(url, DeviceParam.KEY_DISPLAY_W, "" + device.getDisplayW());
		append(url, DeviceParam.KEY_DISPLAY_H, "" + device.getDisplayH());
		append(url, DeviceParam.KEY_DPI, "" + device.getDensityDpi());
		append(url, DeviceParam.KEY_ROOTED, device.getIsRooted());
		append(url, "model", Build.MODEL);
		append(url, "sdk", "" + Build.VERSION.SDK_INT);
		JSONObject reply = CXSimpleHttpClient.getNetJSON(url.toString());
		// optString with a null fallback gives null when the key is missing, and a null reply
		// gives null too. Either makes the method return false without writing anything.
		String userId = reply == null ? null : reply.optString(UserParam.KEY_USER, null);
		CXLog.d(TAG, "checkActiveOnly reply=" + reply);
		if (TextUtils.isEmpty(userId))
			return false;
		String path = CXStorageUtil.getHjCacheRootPath(mContext) + CXToolsConfig.USER_ID_FILE_NAME;
		ParamsFileWriter.getWriter().writeInfo(path, UserParam.KEY_USER, userId);
		UserParam.userId = userId;
		return true;
	}

	/**
	 * Activation first, then the day's active report, sent once per calendar day.
	 */
	public void checkActivation() {
		if (!checkActiveOnly())
			return;
		// Locale.US keeps the digits ASCII whatever the device locale, so the stored date compares
		// equal after a locale change.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(CXUtil.readString(mContext, KEY_DAY_ACTIVE_DATE, null)))
			return;
		StringBuilder url = new StringBuilder(CXToolsURLConf.URL_FOR_USER_DAY_ACTIVE);
		appendAppParams(url);
		append(url, "usr", UserParam.userId);
		append(url, "date", today);
		JSONObject reply = CXSimpleHttpClient.getNetJSON(url.toString());
		if (reply != null && reply.optInt("code") == 1)
			CXUtil.saveString(mContext, KEY_DAY_ACTIVE_DATE, today);
	}

	private void appendAppParams(StringBuilder url) {
		append(url, "pkg", mContext.getPackageName());
		append(url, "ver", "" + CXPackageManagerUtil.getPackageVersionCode(mContext));
		append(url, "grp", CXPackageManagerUtil.getChannel(mContext));
	}

	/**
	 * The URLs end with "?", so the first pair follows it directly. A null value is sent as "".
	 */
	private static void append(StringBuilder url, String key, String value) {
		// Example: after the URL's trailing "?", pkg gives "...?pkg=x", and then ver gives
		// "...?pkg=x&ver=3".
		if (!url.toString().endsWith("?"))
			url.append('&');
		try {
			url.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
