/*
 * Builds absolute paths inside the app's private storage: named directories, the files directory,
 * the internal cache and the external cache. The three path getters share getAbsoluteFilePath. The
 * constructor is package-private, so instances can only be created within this package.
 */
package com.yc.cbaselib.utils.file;

import android.content.Context;

import cn.pelvanor.clog.LogFacade;

public class InternalFileUtil extends FileUtilBase {
	
	private static final String TAG = InternalFileUtil.class.getSimpleName();
	
	private Context mContext = null;
	
	InternalFileUtil(Context c) {
		mContext = c;
	}

	@Override
	public String createDir(String dirName) {
		// getDir creates the directory if it is absent and opens it in private mode.
		String fullPath = mContext.getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath();
		LogFacade.verbose(TAG, fullPath);
		return fullPath;
	}
	
	@Override
	public String getFullPath(String subDir, String fileName) {
		return getAbsoluteFilePath(mContext.getFilesDir().getAbsolutePath(), subDir, fileName);
	}
	
	/**
	 * @return absolute file path in /data/data/PackageName/cache/subDir
	 */
	public String getInternalCacheFilePath(String subDir, String fileName) {
		return getAbsoluteFilePath(mContext.getCacheDir().getAbsolutePath(), subDir, fileName);
	}
	
	/**
	 * @return absolute file path in /sdcard/android/data/PackageName/cache/subDir
	 */
	public String getExternalCacheFilePath(String subDir, String fileName) {
		return getAbsoluteFilePath(mContext.getExternalCacheDir().getAbsolutePath(), subDir, fileName);
	}
	
	/**
	 * subDir must not be null. It is appended directly to basePath, so it needs its own leading
	 * slash. With base "/d/files", subDir "/img" and fileName "a.png", the result is
	 * "/d/files/img/a.png". A subDir that already starts with basePath is used without the base. A
	 * null fileName yields the directory path ending in "/".
	 */
	private String getAbsoluteFilePath(String basePath, String subDir, String fileName) {
		String endSub = "";
		if (!subDir.endsWith("/")) {
			endSub = "/";
		}
		return (subDir.startsWith(basePath) ? "" : basePath) + subDir + endSub + (fileName == null ? "" : fileName);
	}
}
