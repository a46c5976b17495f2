/*
 * Resolves and creates the app's working files and folders under a "huanji" tree. Most getters
 * build on getDirInCache, which places a relative path under getHjCacheParent. That parent is the
 * external storage root when it is mounted, otherwise the app's private cache directory, so the
 * same layout lands in one of two places depending on storage state at call time. Directory
 * getters create missing folders as a side effect. Several file getters only build a path, while
 * getFieInCache also creates an empty file. Some subfolders are split per package name.
 */
package com.cx.tools.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.io.IOException;

/**
 * 存储工具，目录管理
 */
public class CXStorageUtil {
	public static final String TAG = "CXStorageUtil";

	/**
	 * Returns the absolute path of the external storage root, or null for any state other than
	 * mounted (for example removed or read-only), so callers must check for null.
	 */
	public static String getExternalStorageDirectoryPath() {
		String sdStatus = Environment.getExternalStorageState(); // 判断sd卡是否存在
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			return sdDir.getAbsolutePath();
		}
		return null;
	}

	public static File getDirDownload(Context context) {
		// The folder is returned even when mkdirs fails, so a failure only shows up when a caller
		// writes into it.
		File download = getDirInCache(context, "/huanji/download/");
		if (!download.exists())
			download.mkdirs();
		return download;
	}

	public static File getExternalStorageDirectory() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory();
		} else {
			return null;
		}
	}

	/**
	 * Falls back to the internal cache directory, so this never returns null; a change in storage
	 * state between calls moves every derived path.
	 */
	public static File getHjCacheParent(Context context) {
		File sdCard = getExternalStorageDirectory();
		if (sdCard == null)
			sdCard = context.getCacheDir();
		return sdCard;
	}
	public static File getHjCacheRoot(Context context) {
		return getDirInCache(context, "/huanji/");
	}
	/**
	 * Adds a trailing separator so a file name can be appended directly, e.g. "<root>/huanji"
	 * becomes "<root>/huanji/".
	 */
	public static String getHjCacheRootPath(Context context) {
		String path = getHjCacheRoot(context).getPath();
		if (!TextUtils.isEmpty(path) && !path.endsWith(File.separator)) {
			path += File.separator;
		}
		return path;
	}
	public static File getDirInCache(Context context, String relativePath) {
		// The leading slash in relativePath is resolved under the parent by File(File, String),
		// not treated as an absolute path.
		File dir = new File(getHjCacheParent(context), relativePath);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Creates missing parent folders and an empty file. An IOException is only logged and the File
	 * is returned either way, so it may not exist.
	 */
	public static File getFieInCache(Context context, String relativePath) {
		File file = new File(getHjCacheParent(context), relativePath);
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				CXLog.e(TAG,"getHjCacheParent(context):"+getHjCacheParent(context).toString(),e);
			}
		return file;
	}

	/**
	 * Only the shared .policy folder is created; the per-package subfolder and the file under it
	 * are not.
	 */
	public static File getPolicyFile(Context context, String file) {
		File dir = getDirInCache(context, "/huanji/.policy/");
		String pkgName = context.getApplicationInfo().packageName;
		return new File(dir, pkgName + File.separator + file);
	}

	public static File getDirBackup(Context context) {
		return getDirInCache(context, "/huanji/.backup/");
	}

	/**
	 * The per-package log folder is returned without being created, unlike getDirDataLog below.
	 */
	public static File getDirLog(Context context) {
		File dir = getDirInCache(context, "/huanji/.log/");
		String pkgName = context.getApplicationInfo().packageName;
		return new File(dir, pkgName);
	}

	public static File getLocDeviceFile(Context context) {
		return getFieInCache(context, ("/huanji/.device.dat"));
	}

	public static File getDirApkIcon(Context context) {
		return getDirInCache(context, ("/huanji/.apk_icon/"));
	}

	public static File getF2FDeviceIcon(Context context) {
		return getDirInCache(context, ("/huanji/.f2f_icon/"));
	}
	public static File getF2FDevicePhoto(Context context) {
		return getDirInCache(context, ("/huanji/f2f_photo/"));
	}
	
	/**
	 * The path is huanji/<name>/.oldDevice.json; nothing is created here, so both the name folder
	 * and the file may be missing.
	 */
	public static File getOldDeviceFile(Context context, String name) {
		return new File(getHjCacheRoot(context), name + File.separatorChar
				+ ".oldDevice.json");
	}

	public static File getOldInstallFile(Context context, String name) {
		return new File(getHjCacheRoot(context), name + File.separatorChar
				+ ".oldInstall.json");
	}

	public static File getDirDataLog(Context context) {
		File dir = getDirInCache(context, "/huanji/.cachelog/");
		String pkgName = context.getApplicationInfo().packageName;
		File pkgDir = new File(dir, pkgName);
		if (!pkgDir.exists())
			pkgDir.mkdirs();
		return pkgDir;
	}

	/** 获取传输固化文件目录 */
	public static File getDirTransportReport(Context context) {
		// Per-package subfolder of .transport, created if missing, so callers can write into it
		// directly.
		File dir = getDirInCache(context, "/huanji/.transport/");
		String pkgName = context.getApplicationInfo().packageName;
		File pkgDir = new File(dir, pkgName);
		if (!pkgDir.exists())
			pkgDir.mkdirs();
		return pkgDir;
	}
	/**获取快捷方式数据的缓存路径*/
	public static File getShortCutFile(Context context) {
		File dir = getDirInCache(context, "/huanji/launcher/");
		if (!dir.exists())
			dir.mkdirs();
		// Resolves to huanji/launcher/.shortcut.data; the file itself is not created.
		return new File(dir, File.separatorChar + ".shortcut.data");
	}

	public static File getDevicesJson(Context context) {
		File dir = getDirInCache(context, "/huanji/launcher/");
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, File.separatorChar + ".devices.json");
	}
	/**获取快捷方式数据的缓存路径，文件名按手机类型和当前包名区分*/
	public static File getShortCutFile(Context context,int shortcutType) {
		// -1 marks a package that is neither of the two known ones, which leaves fileName unset
		// below.
		int cxPhoneType = -1;
		String pkgName = context.getApplicationContext().getPackageName();

		if(pkgName.equals("com.cx.huanji")){
			cxPhoneType = 1;
		}else if(pkgName.equals("com.cx.huanjisdk")){
			cxPhoneType = 2;
		}
		File dir = getDirInCache(context, "/huanji/launcher/");
		if (!dir.exists())
			dir.mkdirs();
		// 其他快捷方式类型不设置文件名，保持为null
		String fileName = null;
		// Only the three "my phone" shortcut types get a file name, chosen by package. For
		// example, com.cx.huanji with SHORTCUT_TYPE_MY_PHONE_MANUALLY gives
		// huanji/launcher/.shortcutcx.json.
		switch (shortcutType) {
		case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE:
		case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY:
		case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_FROMREPORT:
			switch (cxPhoneType) {
			case 1:
				fileName = ".shortcutcx.json";
				break;
			case 2:
				fileName = ".shortcutsdk.json";
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		return new File(dir, File.separatorChar + fileName);
	}

}
