/*
 * Builds a flat JSONObject from parallel key and value arrays, and uses it to produce the initial
 * log payload string: version code, channel, package name, cached UUID and a fixed encrypt entry.
 */
package com.cx.base.utils;

import android.content.Context;
import android.util.Log;

import com.cx.tools.fsystem.UserParam;
import com.cx.tools.utils.CXPackageManagerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CXJSONUtil {
	private static final String TAG = "JSONUtil";

	public static JSONObject getJSONData(String[] key, String[] value) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The loop runs over key.length, so value must be at least as long. A put that throws
			// JSONException ends the loop, and the pairs added so far are returned.
			for (int i = 0; i < key.length; i++) {
				jsonObject.put(key[i], value[i]);
			}
		} catch (JSONException ex) {
			Log.e(TAG, "JSONUtil debugKeyValue" + ex.getMessage());
		}
		return jsonObject;
	}

	public static String getInitLogData(Context context) {
		int verCode = CXPackageManagerUtil.getPackageVersionCode(context);
		String channel = CXPackageManagerUtil.getChannel(context);

		String BKEY = "encrypt";
        String BVALUE = "aes";
		String[] key = { "versionCode", "umeng-channel", "pkg", "cache-uuid",
				BKEY };
		String[] value = { String.valueOf(verCode), channel,
				context.getPackageName(), UserParam.cacheUUID, BVALUE };
		return getJSONData(key, value).toString();
	}

}
