/*
 * Reports paths, mount state and byte sizes for the primary shared storage and for one secondary
 * volume. The secondary root is found by initInstance and kept in a static field that every
 * sdcard2 method reads, so until initInstance runs they report the volume as removed, with empty
 * paths and zero sizes. Paths come with and without a trailing slash, plus a "huanji" subfolder
 * variant.
 */
package com.cx.tools.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;

/**
 * 系统SD卡（sdcard）与第二存储卷（sdcard2）的路径、状态与容量
 */
public class SdcardUtil {

	private static final String HUANJI_DIR = "huanji/";

	/**
	 * Root of the secondary volume, or null when there is none or initInstance was not called.
	 */
	private static File mSdcard2;

	/**
	 * Finds the secondary volume from the app's external files dirs: the part of the path before
	 * "/Android/".
	 */
	public static void initInstance(Context context) {
		// Reset first, so a repeat call that finds no secondary volume clears an earlier result.
		mSdcard2 = null;
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		// Index 0 is the primary storage's dir, so the search starts at 1; an entry is null for a
		// volume that is not available.
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] == null)
				continue;
			String path = dirs[i].getAbsolutePath();
			int index = path.indexOf("/Android/");
			// The first dir whose path holds "/Android/" after its first character wins, e.g.
			// "/storage/1234-ABCD/Android/data/p/files" gives "/storage/1234-ABCD".
			if (index > 0) {
				mSdcard2 = new File(path.substring(0, index));
				return;
			}
		}
	}

	public static boolean isExsitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(getSdcardState());
	}

	public static boolean isExsitsSdcard2() {
		return Environment.MEDIA_MOUNTED.equals(getSdcard2State());
	}

	public static String getSdcardState() {
		return Environment.getExternalStorageState();
	}

	public static String getSdcard2State() {
		return mSdcard2 == null ? Environment.MEDIA_REMOVED : EnvironmentCompat.getStorageState(mSdcard2);
	}

	public static boolean isSdcardStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static String getSdcardPathNoSlash() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * "" when there is no secondary volume.
	 */
	public static String getSdcard2PathNoSlash() {
		return mSdcard2 == null ? "" : mSdcard2.getAbsolutePath();
	}

	public static String getSdcardPath() {
		return getSdcardPathNoSlash() + "/";
	}

	public static String getSdcard2Path() {
		return mSdcard2 == null ? "" : getSdcard2PathNoSlash() + "/";
	}

	public static String getSdcardHuanJiPath() {
		return getSdcardPath() + HUANJI_DIR;
	}

	public static String getSdcard2HuanJiPath() {
		return mSdcard2 == null ? "" : getSdcard2Path() + HUANJI_DIR;
	}

	public static String getSdcardHuanJiPathNoSlash() {
		return getSdcardPath() + "huanji";
	}

	public static String getSdcard2HuanJiPathNoSlash() {
		return mSdcard2 == null ? "" : getSdcard2Path() + "huanji";
	}

	/**
	 * Sizes are in bytes, 0 when the volume is missing or cannot be read.
	 */
	public static long getSdcardSize() {
		return getSize(getSdcardPathNoSlash(), false);
	}

	public static long getSdcard2Size() {
		return getSize(getSdcard2PathNoSlash(), false);
	}

	public static long getSdcardAvailableSize() {
		return getSize(getSdcardPathNoSlash(), true);
	}

	public static long getSdcard2AvailableSize() {
		return getSize(getSdcard2PathNoSlash(), true);
	}

	private static long getSize(String path, boolean available) {
		// An empty path means there is no secondary volume, so StatFs is never built for it.
		if (path.length() == 0)
			return 0;
		try {
			StatFs stat = new StatFs(path);
			// Block count times block size, e.g. 1000 free blocks of 4096 bytes give 4096000
			// bytes; any StatFs failure gives 0.
			long blocks = available ? stat.getAvailableBlocksLong() : stat.getBlockCountLong();
			return blocks * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}
}
