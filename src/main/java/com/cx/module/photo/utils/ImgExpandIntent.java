/*
 * Builds share intents for text and local image files and narrows the list of apps that can
 * receive them before launching. Each public method fills an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent with subject, text and file Uris. It passes the intent through filterExclude, then starts
 * it with the caller's request code. filterExclude asks the PackageManager which activities accept
 * the intent, drops those matching the filter string, and wraps the rest in a chooser. Any
 * exception is logged and returned as false, so true only means the launch call returned.
 */
package com.cx.module.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImgExpandIntent {
	private static final String TAG = "ImgExpandIntent";

	/**
	 * 分享消息和图片
	 *
	 * @param activity
	 * @param title      分享标题
	 * @param subject    分享主题（邮件用）
	 * @param msg
	 * @param imgPath    图片路径
	 * @param requestCode
	 *
	 * @return true成功
	 */
	public static boolean shareMsgAndImage(Activity activity, String title, String subject, String msg, String imgPath, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Only an existing regular file switches the type to image and attaches it; a null or
			// empty path, a missing file or a directory leaves a text-only share.
			if (imgPath != null && !imgPath.equals("")) {
				File f = new File(imgPath);
				if ((f != null) && f.exists() && f.isFile()) {
					intent.setType("image/jpg");
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				} else {
					intent.setType("text/plain");
				}
			} else {
				intent.setType("text/plain");
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// When at least one handler resolves, the intent is replaced by a chooser; all three
			// public methods pass the same filter string.
			intent = filterExclude(activity, intent, title, "com.qihoo");
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (Exception e) {
			CXLog.e(TAG, "shareMsgAndImage,ex:", e);
			return false;
		}
	}

	/**
	 * 分享单张本地图片
	 *
	 * @param activity
	 * @param title      分享标题
	 * @param subject    分享主题（邮件用）
	 * @param msg        分享文本
	 * @param imgPath    图片路径
	 * @param requestCode
	 *
	 * @return true成功
	 */
	public static boolean shareImage(Activity activity, String title, String subject, String msg, String imgPath, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// A null imgPath makes this constructor throw, and the catch below turns that into a
			// false result.
			File f = new File(imgPath);
			if ((f != null) && f.exists() && f.isFile()) {
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
			intent.setType("image/jpg");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent = filterExclude(activity, intent, title, "com.qihoo");
			activity.startActivityForResult(intent, requestCode);

			return true;
		} catch (Exception e) {
			CXLog.e(TAG, "shareImage,ex:", e);
			return false;
		}
	}

	/**
	 * 分享批量图片
	 *
	 * @param activity
	 * @param title      分享标题
	 * @param subject    分享主题（邮件用）
	 * @param msg        分享文本
	 * @param imgPathList   图片路径列表
	 * @param requestCode
	 *
	 * @return true成功
	 */
	public static boolean shareImage(Activity activity, String title, String subject, String msg, ArrayList<String> imgPathList, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);//多图分享
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			// Paths that are not existing regular files are skipped without error, so the Uri list
			// can be shorter than the input or empty; a null list throws and returns false.
			for (String imgP : imgPathList) {
				File f = new File(imgP);
				if ((f != null) && f.exists() && f.isFile()) {
					Uri u = Uri.fromFile(f);
					imageUris.add(u);
				}
			}
			intent.setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent = filterExclude(activity, intent, title, "com.qihoo");
			activity.startActivityForResult(intent, requestCode);

			return true;
		} catch (Exception e) {
			CXLog.e(TAG, "shareImage,ex:", e);
			return false;
		}
	}


	/**
	 * 去除360分享浏览器
	 */
	private static Intent filterExclude(Context context, Intent intent, CharSequence title, String filter) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				ActivityInfo actInfo = info.activityInfo;
				if (actInfo.packageName.contains(filter) ||
						actInfo.name.contains(filter)) {
					continue;
				}
				Intent targetedShare;
				// From API 14, a LabeledIntent carries the handler's own label resource and icon,
				// so the chooser can show each entry as that app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					targetedShare = new LabeledIntent(intent, actInfo.packageName, info.labelRes, info.icon);
				} else {
					targetedShare = new Intent(intent); // copy
				}
				targetedShare.setPackage(actInfo.packageName);
				targetedShare.setClassName(actInfo.packageName, actInfo.name);
				targetedShareIntents.add(targetedShare);
			}
			// The first remaining target becomes the chooser's main intent and the rest go into
			// EXTRA_INITIAL_INTENTS, so every kept handler appears once.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), title);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			return chooserIntent;
		}
		// With no resolving activity, the intent is returned unchanged, and starting it then fails
		// inside the caller's try block, which returns false.
		return intent;
	}

	

}
