/*
 * Decides which of two storage volumes the app works on, the primary one or the second one, and
 * maps sizes, paths and states to that choice. Most per-volume getters call isSystemSdcard, which
 * answers true for the primary volume. A single-card phone always gets the primary volume.
 * Otherwise a cached choice is kept while its transfer folder still exists, and if not,
 * isAutoChooseSdcard picks a volume by which folder exists and writes that choice to the default
 * SharedPreferences. The In/Out getters instead sort the two volumes by whether the primary one is
 * removable, and a static field holds the choice read from preferences so later calls skip the
 * lookup.
 */
package com.cx.tools.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 该类主要用于支持双卡手机中外置卡和内置卡的识别
 */
public class SdcardExtendUtil {
	/**
	 * Preference key holding the chosen volume as CHOOSE_INSIDE or CHOOSE_OUTSIDE; when the key is
	 * absent it reads as -1.
	 */
	private static final String mSDCARD_STATE_KEY = "sdcard_state_key";

	public static final int CHOOSE_INSIDE = 0;
	public static final int CHOOSE_OUTSIDE = 1;

	/**
	 * Process-wide cache of the chosen volume; -1 means not yet loaded, and it stays -1 while the
	 * preference is absent.
	 */
	private static int mIsChooseState = -1;
	public static final String SDCARD_HUANJI_FOLDER = "sdcard_huanji_folder";

	/**
	 * 获取用户选定的是内存卡还是外置卡
	 */
	public static int getCurrentChooseState(Context context) {
		// Loads only while the cache is -1; once a stored value has been read it is returned
		// unchanged, even after setCacheChooseState writes a new preference.
		if (mIsChooseState == -1) {
			mIsChooseState = getCacheChooseState(context);
		}
		return mIsChooseState;
	}

	public static String version;

	public static int readSharedInt32(Context context, String key, int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt(key, value);
	}

	public static void saveSharedInt32(Context context, String key, int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right after this sees the new value.
		editor.apply();
	}

	public static int getCacheChooseState(Context context) {
		return readSharedInt32(context, mSDCARD_STATE_KEY, -1);
	}

	public static void setCacheChooseState(Context context, int state) {
		// Only 0 and 1 are stored as given; any other value, such as -1, is replaced by this
		// phone's default, which is inside when the primary volume is not removable and outside
		// otherwise.
		if (state == CHOOSE_INSIDE || state == CHOOSE_OUTSIDE) {
			saveSharedInt32(context, mSDCARD_STATE_KEY, state);
		} else {
			if (systemSdcardIsInternal()) {
				saveSharedInt32(context, mSDCARD_STATE_KEY, CHOOSE_INSIDE);
			} else {
				saveSharedInt32(context, mSDCARD_STATE_KEY, CHOOSE_OUTSIDE);
			}
		}
	}

	/**
	 * 获取系统默认的SDcard
	 */
	public static int getDefaultChooseState() {
		if (systemSdcardIsInternal()) {
			return CHOOSE_INSIDE;
		} else {
			return CHOOSE_OUTSIDE;
		}
	}

	/**
	 * 判断手机是否采用了双卡机制(两个分区卡可能都是虚拟的)
	 */
	public static boolean isExsitsApp2sd() {
		if (!SdcardUtil.isExsitsSdcard2())
			return false;
		// When the second volume reports the same size as the internal one, the phone counts as
		// single-card.
		return getSdcardSizeIn() != getSdcardSizeOut();
	}

	public static String getSdcardInfo() {
		StringBuilder sb = new StringBuilder();
		// The internal path is listed first, so when the primary volume is removable the primary
		// and second paths swap places; in single-card mode the absent side reads 不存在.
		if (isExsitsApp2sd()) {
			if (systemSdcardIsInternal()) {
				sb.append("双卡状态").append("\n");
				sb.append("内卡路径：").append(SdcardUtil.getSdcardPath()).append("\n");
				sb.append("外卡路径：").append(SdcardUtil.getSdcard2Path());

			} else {
				sb.append("双卡状态").append("\n");
				sb.append("内卡路径：").append(SdcardUtil.getSdcard2Path()).append("\n");
				sb.append("外卡路径：").append(SdcardUtil.getSdcardPath());
			}
		} else {
			if (systemSdcardIsInternal()) {
				sb.append("单卡状态").append("\n");
				sb.append("内卡路径：").append(SdcardUtil.getSdcardPath()).append("\n");
				sb.append("外卡路径：").append("不存在");
			} else {
				sb.append("单卡状态").append("\n");
				sb.append("内卡路径：").append("不存在").append("\n");
				sb.append("外卡路径：").append(SdcardUtil.getSdcardPath());
			}
		}
		return sb.toString();
	}

	private static boolean isSystemSdcard(Context context) {
		// true selects the primary volume and false the second; with no dual-card setup only the
		// primary can be chosen.
		if (!isExsitsApp2sd()) {
			return true;
		}

		// 缓存的选择与实际存在的换机目录一致时，沿用缓存的选择
		if (getCurrentChooseState(context) == CHOOSE_INSIDE && isFileExists(SdcardUtil.getSdcardHuanJiPathNoSlash())) {
			return true;
		}
		if (getCurrentChooseState(context) == CHOOSE_OUTSIDE && isFileExists(SdcardUtil.getSdcard2HuanJiPathNoSlash())) {
			return false;
		}

		// Reached when the cached choice's folder is gone or nothing is cached (-1); the choice is
		// then made afresh and stored by isAutoChooseSdcard.
		return isAutoChooseSdcard(context);
	}

	/**
	 * 判断系统指定的SDcard是不是内置卡
	 */
	private static boolean systemSdcardIsInternal() {
		// Internal here means the primary volume is not removable, as SdcardUtil reports it.
		if (SdcardUtil.isSdcardStorageRemovable()) {
			return false;
		} else {
			return true;
		}
	}

	public static String isAutoIsInternalSdcard(Context context) {
		// Turns the auto choice into a label. For example, if auto picks the primary volume (true)
		// and that volume is removable, the result is 外卡. On a phone with a second volume this
		// also stores the choice as a side effect.
		if (isAutoChooseSdcard(context)) {
			if (systemSdcardIsInternal()) {
				return "内卡";
			} else {
				return "外卡";
			}
		} else {
			if (systemSdcardIsInternal()) {
				return "外卡";
			} else {
				return "内卡";
			}
		}

	}

	/**
	 * 自动识别是内置卡还是外置卡
	 */
	private static boolean isAutoChooseSdcard(Context context) {
		// Without a second volume the primary is used and nothing is stored.
		if (!SdcardUtil.isExsitsSdcard2())
			return true;
		// The second volume's folder is checked first, so when both folders exist the second
		// volume wins.
		if (isFileExists(SdcardUtil.getSdcard2HuanJiPathNoSlash())) {
			setCacheChooseState(context, CHOOSE_OUTSIDE);
			return false;
		}

		if (isFileExists(SdcardUtil.getSdcardHuanJiPathNoSlash())) {
			setCacheChooseState(context, CHOOSE_INSIDE);
			return true;
		}

		// With neither folder present, the second volume is picked and stored.
		setCacheChooseState(context, CHOOSE_OUTSIDE);
		return false;
	}

	/**
	 * 判断目录是否存在且可读写
	 */
	private static boolean isFileExists(String name) {
		File file = new File(name);
		// A plain file, or a directory that cannot be both read and written, counts as missing.
		return file.exists() && file.isDirectory() && file.canRead() && file.canWrite();
	}

	/**
	 * 判断手机是否插入SD卡
	 */
	public static boolean isExsitsSdcard(Context context) {
		// Checks whichever volume isSystemSdcard selects, so this call may also store an auto
		// choice.
		if (isSystemSdcard(context)) {
			return SdcardUtil.isExsitsSdcard();
		}

		return SdcardUtil.isExsitsSdcard2();
	}

	public static String readSharedString(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, value);
	}

	public static void saveSharedString(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * 获取换机目录的路径，已保存且存在的目录优先
	 */
	public static String getSdcardHuanJiPath(Context context) {
		// A saved folder only has to exist; it is not checked with isFileExists.
		String valLocate = readSharedString(context, SDCARD_HUANJI_FOLDER, null);
		if (valLocate != null) {
			boolean isExists = (new File(valLocate)).exists();
			if (isExists) {
				return valLocate;
			}
		}
		// Putting null removes the key, so a saved folder that no longer exists is dropped before
		// the volume is chosen again.
		saveSharedString(context, SDCARD_HUANJI_FOLDER, null);
		if (isSystemSdcard(context))
			return SdcardUtil.getSdcardHuanJiPath();
		return SdcardUtil.getSdcard2HuanJiPath();
	}

	/**
	 * 获取换机目录的路径，不带分隔符结尾
	 */
	public static String getSdcardHuanJiPathNoSlash(Context context) {
		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardHuanJiPathNoSlash();
		} else {
			return SdcardUtil.getSdcard2HuanJiPathNoSlash();
		}
	}

	/**
	 * 获取SD卡的路径
	 */
	public static String getSdcardPath(Context context) {
		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardPath();
		} else {
			return SdcardUtil.getSdcard2Path();
		}
	}

	/**
	 * 获取SD卡的路径，不带分隔符结尾
	 */
	public static String getSdcardPathNoSlash(Context context) {
		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardPathNoSlash();
		} else {
			return SdcardUtil.getSdcard2PathNoSlash();
		}
	}

	/**
	 * 获取SDCard存储情况
	 */
	public static String getExternalStorageState(Context context) {
		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardState();
		} else {
			return SdcardUtil.getSdcard2State();
		}
	}

	/**
	 * 获取SD卡容量
	 */
	public static long getSdcardSize(Context context) {
		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardSize();
		} else {
			return SdcardUtil.getSdcard2Size();
		}
	}

	/**
	 * 获取内卡的大小
	 */
	public static long getSdcardSizeIn() {
		// Sorts the volumes by removability rather than by the stored choice: when the primary
		// volume is not removable it is the internal one, else the second volume is.
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardSize();
		} else {
			return SdcardUtil.getSdcard2Size();
		}
	}

	public static long getSdcardSizeOut() {
		// The external volume is whichever one getSdcardSizeIn does not pick; the other Out
		// getters use the same rule.
		if (!systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardSize();
		} else {
			return SdcardUtil.getSdcard2Size();
		}
	}

	/**
	 * 获取内卡在换机中的路径
	 */
	public static String getSdcardHuanJiPathIn() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardHuanJiPath();
		} else {
			return SdcardUtil.getSdcard2HuanJiPath();
		}
	}

	/**
	 * 获取外卡在换机中的路径
	 */
	public static String getSdcardHuanJiPathOut() {
		if (!systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardHuanJiPath();
		} else {
			return SdcardUtil.getSdcard2HuanJiPath();
		}
	}

	/**
	 * 获取内卡的可用空间大小
	 */
	public static long getSdcardAvailableSizeIn() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardAvailableSize();
		} else {
			return SdcardUtil.getSdcard2AvailableSize();
		}
	}

	/**
	 * 获取外卡的可用空间大小
	 */
	public static long getSdcardAvailableSizeOut() {
		if (!systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardAvailableSize();
		} else {
			return SdcardUtil.getSdcard2AvailableSize();
		}
	}

	/**
	 * 获取Sdcard可用空间大小
	 */
	public static long getSdcardAvailableSize(Context context) {
		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardAvailableSize();
		} else {
			return SdcardUtil.getSdcard2AvailableSize();
		}
	}

	/**
	 * 获取系统总内存
	 */
	public static long getTotalMemory() {
		// Stays 0 when /proc/meminfo cannot be opened or read.
		long total = 0;
		String[] lines = {};
		try {
			BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(
					"/proc/meminfo"), "UTF-8"), 8 * 1024);
			String readLine = localBufferedReader.readLine();
			if (!CXUtil.isEmpty(readLine)) {
				// Splits the first line on runs of whitespace, e.g. "MemTotal:   3891212 kB" gives
				// ["MemTotal:", "3891212", "kB"].
				lines = readLine.split("\\s+");
			}
			// The kB figure times 1024 gives bytes; 1024L makes the product a long, so 3891212 kB
			// becomes 3984601088 bytes without int overflow.
			total = Integer.parseInt(lines[1]) * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return total;
	}

	/**
	 * 获取系统可用内存
	 */
	public static long getAvailMemory(Context context) {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is the available memory in bytes, as filled in by getMemoryInfo.
		return mi.availMem;
	}

}
