/*
 * Caches the user id and a per-package cache uuid in static fields, loaded from the user file
 * under the cache root. getUserId and isActivated load the file lazily while userId is null.
 * refreshCacheUUID replaces the cache uuid with the current time in milliseconds and writes it
 * back to the same file.
 */
package com.cx.tools.fsystem;

import android.content.Context;

import com.cx.tools.conf.CXToolsConfig;
import com.cx.tools.logupload.ParamsFileWriter;
import com.cx.tools.utils.CXStorageUtil;

public class UserParam {

	private static final String TAG = "UserParam";

	public static final String KEY_USER = "user_id";

	public static final String KEY_CACHE_UUID_SUFFIX = "_cache_uuid";

	public static String cacheUUID;
	public static String userId;

	public static void loadParamFromFile(Context context) {
		ParamsFileWriter writer = ParamsFileWriter.getWriter();
		String path = CXStorageUtil.getHjCacheRootPath(context) + CXToolsConfig.USER_ID_FILE_NAME;
		userId = writer.getInfo(path, KEY_USER);
		// The key is prefixed with the package name, so each app that shares the file keeps its
		// own cache uuid.
		cacheUUID = writer.getInfo(path, context.getPackageName() + KEY_CACHE_UUID_SUFFIX);
	}

	public static String getUserId(Context context) {
		if (userId == null)
			loadParamFromFile(context);
		return userId;
	}

	/**
	 * While no id is stored, userId stays null, so every call reads the file again until an id
	 * appears.
	 */
	public static boolean isActivated(Context context) {
		if (userId == null)
			loadParamFromFile(context);
		return userId != null;
	}

	public static void refreshCacheUUID(Context context) {
		// The uuid is the current time in milliseconds as a decimal string, so two refreshes
		// within the same millisecond give the same value.
		cacheUUID = "" + System.currentTimeMillis();
		String path = CXStorageUtil.getHjCacheRootPath(context) + CXToolsConfig.USER_ID_FILE_NAME;
		ParamsFileWriter.getWriter().writeInfo(path, context.getPackageName() + KEY_CACHE_UUID_SUFFIX, cacheUUID);
	}

}
