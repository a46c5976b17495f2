/*
 * Static helpers for Android activity and app-state tasks. Several of them query ActivityManager
 * for the front task or the running processes to tell whether this package is on top, in front or
 * in the background. Others open a URL, restart at the launch activity, build a filtered share
 * chooser, hide the soft keyboard and list image-share targets. Several checks read the
 * application context from CommonModule, while the rest use the Context passed in. share builds
 * one ACTION_SEND intent and hands it to filterChooser, which splits it into one explicit intent
 * per resolved activity. The only mutable state is the last-click timestamp read and written by
 * isFastDoubleClick, shared by every caller in the process.
 */
package com.cx.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cx.base.module.common.CommonModule;
import com.cx.tools.loglocal.CXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {
	private final static String TAG = ActivityUtils.class.getSimpleName();
	/**
	 * Packages that, when found on top of the front task, do not count as the user having left the
	 * app; read only by isHomePressed.
	 */
	private static final String[] sIgnorePackageName = new String[]{"com.android.settings",
			"com.android.packageinstaller"};

	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted; it starts at zero,
	 * so the first call sees a huge gap and is accepted.
	 */
	private static long sLastClickTime;//快速点击使用

	/**
	 * Compares only the class name of the front task's top activity with className, so a
	 * same-named class in another package would also match; a null name returns false before any
	 * system call.
	 */
	public static boolean isTopActivity(String className) {
		if (className == null) {
			return false;
		}

		ActivityManager am = (ActivityManager) CommonModule.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the front task, whose topActivity is then read at index 0.
		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
		ComponentName componentName = runningTaskInfoList.get(0).topActivity;
		String pkg = componentName.getPackageName();
		String cls = componentName.getClassName();

		CXLog.i(TAG, "isTopActivity pkg:" + pkg + ";cls:" + cls + ";className:" + className);
		return className.equals(cls);
	}


	/**
	 * The browser application id extra is set to this app's package name. Any exception, such as
	 * no activity handling the URI, is logged and swallowed, so the caller gets no sign of
	 * failure.
	 */
	public static void jumpUrl(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.putExtra("com.android.browser.application_id", CommonModule.getContext().getPackageName());
			context.startActivity(intent);
		} catch (Exception e) {
			CXLog.e(TAG, "jumpUrl was error, url:" + url);
		}
	}

	/**
	 * 判断程序是否在后台运行
	 */
	public static boolean isBackgroundRunning() {
		// Answers from the first process whose name equals this package name: true only when its
		// importance is IMPORTANCE_BACKGROUND. A null process list, or no process with that exact
		// name, gives false.
		ActivityManager activityManager = (ActivityManager) CommonModule.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = CommonModule.getContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 判断Home键(或者Task键)是否按下
	 */
	public static boolean isHomePressed() {
		// True when the front task's top activity is from another package that is not in
		// sIgnorePackageName, read as Home or the task switcher having been pressed. Our own
		// package on top, an ignored package, or any exception gives false.
		try {
			ActivityManager mActivityManager = (ActivityManager) CommonModule.getContext().getSystemService(Context
					.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
			// 获得当前栈顶应用程序的包名
			ComponentName currentActivityComponent = rti.get(0).topActivity;
			String currentPkg = currentActivityComponent.getPackageName();
			String cls = currentActivityComponent.getClassName();
			CXLog.d(TAG, "CheckHomeKeyTask pkg:" + currentPkg);
			CXLog.d(TAG, "CheckHomeKeyTask cls:" + cls);
			// 得到某个包，例如：com.android.launcher2
			if (!currentPkg.equals(CommonModule.getContext().getPackageName())) {
				for (String str : sIgnorePackageName) {
					if (currentPkg.equals(str)) {
						return false;
					}
				}
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	//重启应用，回到首页
	public static void restartApplication(Context context) {
		// Uses the package's launcher intent; CLEAR_TOP brings an existing instance of that
		// activity in the task to the top and finishes the activities above it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	/**
	 * 统一分享方式
	 *
	 * @param msg                       文本消息
	 * @param filePath                  文件路径
	 * @param excludeChooseActivityName 排除选择的activityname
	 */
	public static void share(Context context, String msg, String filePath,
	                         String excludeChooseActivityName, CharSequence subject, CharSequence title) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (!TextUtils.isEmpty(msg)) {
			intent.setType("text/plain"); // 纯文本
		}
		if (!TextUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			if (f.exists() && f.isFile()) {
				intent.setType("image/*");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// NEW_TASK on both the target intent and the chooser lets this start from a non-activity
		// Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooser = filterChooser(context, intent, title, excludeChooseActivityName);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Resolves every activity for intent and makes one explicit copy per target, skipping any
	 * whose package or class name contains excludeChooseActivityName as a substring. Example: with
	 * three targets and one excluded, the first kept copy becomes the chooser's target and the
	 * second goes in EXTRA_INITIAL_INTENTS. When nothing resolves, the plain intent is returned
	 * with no chooser.
	 */
	private static Intent filterChooser(Context context, Intent intent, CharSequence title,
	                                    String excludeChooseActivityName) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> intentList = new ArrayList<Intent>();
			for (ResolveInfo resolveInfo : resInfo) {
				ActivityInfo info = resolveInfo.activityInfo;
				if (info.packageName.contains(excludeChooseActivityName) || info.name.contains(excludeChooseActivityName)) {
					continue;
				}
				Intent targetedShareIntent;
				// From ICE_CREAM_SANDWICH on, each copy is a LabeledIntent carrying the target's
				// label resource and icon; older versions get a plain copy.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					targetedShareIntent = new LabeledIntent(new Intent(intent), info.packageName, resolveInfo
							.labelRes, resolveInfo.icon);
				} else {
					targetedShareIntent = new Intent(intent);
				}
				targetedShareIntent.setPackage(info.packageName);
				targetedShareIntent.setClassName(info.packageName, info.name);
				intentList.add(targetedShareIntent);
			}
			// The first remaining target becomes the chooser's main intent and the rest go in as
			// initial intents; with none left the original intent is used.
			Intent chooserIntent = Intent.createChooser(intentList.isEmpty() ? intent : intentList.remove(0), title);
			// The array is taken after remove(0), so the main target is not repeated among the
			// initial intents.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
			return chooserIntent;
		}
		return intent;
	}


	// 判断应用运行在后台
	public static boolean isAppOnBackground(Context context) {
		// Looks at up to 30 tasks and returns false as soon as one has this package as its base
		// activity with at least one activity, otherwise true; a task of ours behind another app's
		// task still counts as not in the background.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(30);
		for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
			if (taskInfo.baseActivity != null) {
				if (taskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
					if (taskInfo.numActivities > 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// 判断应用运行在前台
	public static boolean isAppForegroud(Context context) {
		// True only when the front task's top activity belongs to this package; an empty task list
		// gives false.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningActivities = manager.getRunningTasks(1);
		if (!runningActivities.isEmpty()) {
			ComponentName componentName = runningActivities.get(0).topActivity;
			// Foreground means the top activity of the front task belongs to this package.
			String topPackageName = componentName.getPackageName();
			if (topPackageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加控制当前点击行为，防止快速点击（只能限制高频次点击，无法阻止长时间自动点击的方式）
	 */
	public static boolean isFastDoubleClick() {
		// A call within 800 ms of the last accepted one returns true and leaves sLastClickTime
		// unchanged, so the window runs from the last accepted click. Example: accepted at 1000,
		// calls at 1500 and 1700 both return true, and a call at 1801 returns false and becomes
		// the new base. A gap of zero or a clock that went back is accepted.
		long time = System.currentTimeMillis();
		long timeD = time - sLastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		sLastClickTime = time;
		return false;
	}


	/**
	 * 关闭键盘,如果键盘弹出就会关上
	 */
	public static void closeSoftKeyboard(View v, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED; the window is found
		// through v's window token.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static List<ResolveInfo> getShareImgApps(Context context) {
		return getShareApps(context, "image/*");
	}

	/**
	 * 获取支持分享的应用列表
	 */
	private static List<ResolveInfo> getShareApps(Context context, String type) {
		// ACTION_SEND with the default category and the given MIME type; each matching activity
		// comes back as a ResolveInfo.
		Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setType(type);
		PackageManager pm = context.getPackageManager();
		return pm.queryIntentActivities(sendIntent, 0);
	}
}
