/*
 * String formatting for timestamps, durations, file sizes and download counts. Only
 * getDefaultFormatTime uses the shared mSDF, and it locks that formatter because SimpleDateFormat
 * is not thread-safe. The other date methods build a new formatter on each call. The three
 * file-size methods divide by powers of 1024 and differ in decimal places, trimming and rounding.
 */
package com.cx.base.utils;

import com.cx.base.CXApplication;
import com.cx.base.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CXFormat {
	/**
	 * The formatter is shared and public, so any code that uses it directly should synchronize on
	 * it as getDefaultFormatTime does.
	 */
	public static final SimpleDateFormat mSDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static String getDefaultFormatTime(long time) {
		synchronized (mSDF) {
			return mSDF.format(new Date(time));
		}
	}

	public static String getFormatTime(SimpleDateFormat format, long time) {
		// The caller owns the format and its thread safety, and no lock is taken here.
		return format.format(new Date(time));
	}

	/**
	 * 获取当前时间的日期。
	 * 
	 * @return 返回格式：2014.10.10
	 */
	public static String getDate() {
		// Locale.CHINA fixes the digits and symbols whatever the device locale, while the time
		// zone stays the device default.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
				Locale.CHINA);
		return sdf.format(new Date());
	}
	public static String getMillTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS",
				Locale.CHINA);
		return sdf.format(new Date(time));
	}

	/**
	 * 获取当前时间
	 * 
	 * @return 返回格式： 2014-01-01 01-01-01
	 */
	public static String getDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
				Locale.CHINA);
		return sdf.format(new Date());
	}

	/**
	 * 获取当前时间
	 * 
	 * @return 返回格式：20140101010101
	 */
	public static String getNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		return sdf.format(new Date());
	}

	/**
	 * 格式化时长。格式为：02:40
	 */
	public static String getDuration(long mSecond) {
		if (mSecond > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
			// Formatting the duration as a UTC instant makes the epoch offset zero, so 160000 ms
			// gives 02:40. Durations of an hour or more wrap: 3725000 ms gives 02:05.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(new Date(mSecond));
		} else {
			return CXApplication.mAppContext
					.getString(R.string.format_unkown);
		}
	}

	/**
	 * 转换播放时长，格式为：0:03,0:27
	 */
	public static String getTimeFromInt(int ms) {
		if (ms <= 0) {
			return "0:00";
		}
		int shenyu = 0;
		// Truncates to whole seconds and leaves minutes uncapped, so 3725000 ms gives 62:05 and
		// 9999 ms gives 0:09.
		int second = ms / 1000;
		int minute = second / 60;
		shenyu = second % 60;
		String ss = String.valueOf(minute) + ":";
		if (shenyu < 10) {
			ss = ss + "0" + String.valueOf(shenyu);
		} else {
			ss = ss + String.valueOf(shenyu);
		}
		return ss;
	}

	/**
	 * 格式化文件大小。例如：9KB、1MB、1.5GB
	 */
	public static String formatFileSizeNoDot(long bytes) {
		// The pattern #.0 keeps one decimal and has no leading zero, so 512 bytes give 512.0B. The
		// thresholds of 1000 units below each 1024 boundary make 1000 to 1023 bytes show 1.0KB.
		DecimalFormat df = new DecimalFormat("#.0");
		String size;
		if (bytes == 0)
			size = "0MB";
		else if (bytes < 1024)
			if (bytes < 1000)
				size = df.format((double) bytes) + "B";
			else
				size = "1.0KB";
		else if (bytes < 1048576)
			if (bytes < 1024000) {
				String temp = df.format((double) bytes / 1024);
				// lastIndexOf looks for a period, so in locales with another decimal separator pos
				// is -1 and temp is used as is.
				int pos = temp.lastIndexOf(".");
				String kStr = temp.substring((pos + 1), (temp.length()));
				String mStr = "";
				if (pos > 0) {
					mStr = temp.substring(0, pos);
				}

				// When the integer part has one digit the decimal is dropped (2.7 gives 2KB). With
				// two or more digits the integer part plus one is used (15.3 gives 16KB).
				if (pos == -1)
					size = temp + "KB";
				else if (pos == 1)
					size = mStr + "KB";
				else {
					int m = Integer.parseInt(mStr);
					size = String.valueOf(m + 1) + "KB";
				}

			} else
				size = "1.0MB";
		else if (bytes < 1073741824)
			if (bytes < 1048576000) {
				String temp = df.format((double) bytes / 1048576);
				int pos = temp.lastIndexOf(".");
				String kStr = temp.substring((pos + 1), (temp.length()));
				String mStr = temp;
				if (pos > 0) {
					mStr = temp.substring(0, pos);
				}
				// When the integer part has one digit the full value with its decimal is kept
				// (1.5MB). With longer integer parts the integer part plus one is used (12.4 gives
				// 13MB).
				if (pos == -1)
					size = temp + "MB";
				else if (pos == 1) {
					size = temp + "MB";
				} else {
					int m = Integer.parseInt(mStr);
					size = String.valueOf(m + 1) + "MB";
				}
			} else
				size = "1.0GB";
		else {
			String temp = df.format((double) bytes / 1073741824);
			int pos = temp.lastIndexOf(".");
			String mStr = temp.substring((pos + 1), (temp.length()));
			String gStr = temp;
			if (pos > 0) {
				gStr = temp.substring(0, pos);
			}
			// Keeps the decimal for a one-digit integer part or when no period is found; otherwise
			// the integer part plus one is used (12.4 gives 13GB).
			if (pos == 1|| pos == -1)
				size = temp + "GB";
			else {
				int m = Integer.parseInt(gStr);
				size = String.valueOf(m + 1) + "GB";
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小。例如：9KB、1MB、1.50GB
	 */
	public static String formatFileSize(long bytes) {
		// The pattern #.00 always gives two decimals, and a trailing .00 is removed, so 2048 bytes
		// give 2KB and 1536 bytes give 1.50KB.
		DecimalFormat df = new DecimalFormat("#.00");
		String size;
		if (bytes == 0) {
			size = "0B";
		} else if (bytes < 1024) {
			String temp = df.format((double) bytes);
			if (temp != null && temp.endsWith(".00")) {
				temp = temp.replace(".00", "");
			}
			size = temp + "B";
		} else if (bytes < 1048576) {
			String temp = df.format((double) bytes / 1024);
			if (temp != null && temp.endsWith(".00")) {
				temp = temp.replace(".00", "");
			}
			size = temp + "KB";
		} else if (bytes < 1073741824) {
			String temp = df.format((double) bytes / 1048576);
			if (temp != null && temp.endsWith(".00")) {
				temp = temp.replace(".00", "");
			}
			size = temp + "MB";
		} else {
			String temp = df.format((double) bytes / 1073741824);
			if (temp != null && temp.endsWith(".00")) {
				temp = temp.replace(".00", "");
			}
			size = temp + "GB";
		}

		return size;
	}

	/**
	 * 格式化文件大小，最大单位为MB。例如：9.00KB、1.00MB、1024.00MB
	 */
	public static String formatFileSizeMaxM(long bytes) {
		// Has no trimming and no GB tier, so 2 GiB gives 2048.00MB and 512 bytes give 512.00B.
		DecimalFormat df = new DecimalFormat("#.00");
		String size;
		if (bytes == 0) {
			size = "0B";
		} else if (bytes < 1024) {
			size = df.format((double) bytes) + "B";
		} else if (bytes < 1048576) {
			String temp = df.format((double) bytes / 1024);
			size = temp + "KB";
		} else {
			String temp = df.format((double) bytes / 1048576);
			size = temp + "MB";
		}

		return size;
	}

	public static String fromatDownCount(long cont) {
		String str = "";
		// Exactly 10000 and exactly 100000000 fall through to the last branch and print as plain
		// digits. Between those, integer division truncates, so 25600 gives 2万 and 250000000 gives
		// 2亿.
		if (cont > 10000 && cont < 100000000) {
			str = cont / 10000 + "万";
		} else if (cont > 100000000) {
			str = cont / 100000000 + "亿";
		} else {
			str = cont + "";
		}

		return str;
	}

}
