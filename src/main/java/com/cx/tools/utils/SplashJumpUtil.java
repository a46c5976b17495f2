/*
 * Builds Intents that open other packages or in-app screens for a jump direction code.
 * toJumpIntent asks PackageManager, through getLaucnchIntent, for a package's launch Intent,
 * copies the caller's Bundle into it and adds a marker extra carrying the code. For a non-zero
 * source it also adds the JD and JS extras. chooseIntentActivity reads a shortcut type byte from
 * an incoming Intent, checks that the target package is installed and calls toJumpIntent, while
 * getJumpIntent targets classes looked up in a caller-supplied map. Two directions take their
 * package name from the cardConf policy config.
 */
package com.cx.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.policy.CXPolicyHelper;

import java.util.Map;

import org.json.JSONObject;

public final class SplashJumpUtil {
	private static final String TAG = "SplashJumpUtil";

	/**
	 * Zero means no jump source in toJumpIntent and no shortcut type in chooseIntentActivity.
	 */
	public static final byte DEFAULT_VALUE = 0x00;
	public static final int DIRCION_Full_TIDY = 0x01;
	public static final int DIRCION_Full_HUANJI = 0x02;
	public static final int DIRCION_FULL_MYPHONE_DATA = 0x03;
	public static final int DIRCION_FULL_MYGAME = 0x04;
	public static final int DIRCION_FULL_MYPLAN = 0x05;
	public static final int DIRCION_FULL_PHOTOS_MAIN = 0x06;// 图片主界面
	public static final int DIRCION_FULL_PHOTOS = 0x07;
	public static final int DIRCION_SDK_PHOTOS = 0x08;

	/**
	 * Extra keys under which toJumpIntent records the jump source and the direction.
	 */
	public static final String INTEN_JUMPSOURCE = "JS";
	public static final String INTEN_JUMPDIRECTION = "JD";
	public static final int DIRCION_HUANJI_TIDY = 0x09;
	public static final int DIRCION_HUANJI_PHONE = 0x0A;
	public static final int DIRCION_PHOTO_FULL_PHONE = 0x0B;
	public static final int DISCOUNT_BUY_PACKAGENAME = 0x0C;
	public static final int MAIN_DYNAMIC_PACKAGENAME = 0x0D;

	/**
	 * @param context
	 * @param jumpDirection
	 *            跳转方向
	 * @param jumpSource
	 *            跳转来源（为0时不添加来源信息）
	 * @param bundle
	 *            传入参数
	 * @return Intent
	 */
	public static Intent toJumpIntent(Context context, int jumpDirection, int jumpSource, Bundle bundle) {
		Intent intent = null;
		// Each case launches a fixed or configured package and adds a marker extra. The marker is
		// put after the Bundle, so it overrides a same-named key from the Bundle. An unknown
		// direction, or a package with no launch Intent, gives null.
		switch (jumpDirection) {
		case DIRCION_Full_TIDY:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanji", DIRCION_Full_TIDY);
			}
			break;

		case DIRCION_Full_HUANJI:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanji", DIRCION_Full_HUANJI);
			}
			break;
		case DIRCION_FULL_MYPHONE_DATA:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanji", DIRCION_FULL_MYPHONE_DATA);
			}
			break;

		case DIRCION_FULL_MYGAME:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanji", DIRCION_FULL_MYGAME);
			}
			break;

		case DIRCION_FULL_PHOTOS_MAIN:
			intent = getLaucnchIntent(context, "com.cx.photo");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tophotos", DIRCION_FULL_PHOTOS_MAIN);
			}
			break;

		case DIRCION_FULL_PHOTOS:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanjiphotos", DIRCION_FULL_PHOTOS);
			}
			break;

		case DIRCION_SDK_PHOTOS:
			intent = getLaucnchIntent(context, "com.cx.photosdk");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanjisdkphotos", DIRCION_SDK_PHOTOS);
			}
			break;

		case DIRCION_FULL_MYPLAN:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanji", DIRCION_FULL_MYPLAN);
			}
			break;

		case DIRCION_HUANJI_TIDY:
			intent = getLaucnchIntent(context, LaunPackUtil.TIDY_MASTER_PKG);
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("toTidy", DIRCION_HUANJI_TIDY);
			}
			break;
		case DIRCION_HUANJI_PHONE:
			intent = getLaucnchIntent(context, "com.cx.huanji");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tohuanji", DIRCION_HUANJI_PHONE);
			}
			break;
		case DIRCION_PHOTO_FULL_PHONE:
			intent = getLaucnchIntent(context, "com.cx.photo");
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("tophotos", DIRCION_PHOTO_FULL_PHONE);
			}
			break;
		case DISCOUNT_BUY_PACKAGENAME:
			// The package name comes from the pkg field of the pho_tidy_manual_dynamic entry in
			// cardConf, and the marker key is built from it; for example, package a.b gives key
			// toa.b.
			String disCountPackName = getPackageName(context, "pho_tidy_manual_dynamic");
			intent = getLaucnchIntent(context, disCountPackName);
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("to" + disCountPackName, DISCOUNT_BUY_PACKAGENAME);
			}
			break;
		case MAIN_DYNAMIC_PACKAGENAME:
			String pho_main_manual_dynamic_Name = getPackageName(context, "pho_main_manual_dynamic");
			intent = getLaucnchIntent(context, pho_main_manual_dynamic_Name);
			if (intent != null) {
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("to" + pho_main_manual_dynamic_Name, MAIN_DYNAMIC_PACKAGENAME);
			}
			break;
		default:
			break;
		}
		// 添加跳转来源
		if (intent != null && jumpSource != DEFAULT_VALUE) {
			// Example: chooseIntentActivity passing DIRCION_FULL_MYPHONE_DATA with source 100 adds
			// JD=3 and JS=100; a source of 0 adds neither.
			intent.putExtra(INTEN_JUMPDIRECTION, jumpDirection);
			intent.putExtra(INTEN_JUMPSOURCE, jumpSource);
		}
		return intent;
	}

	/**
	 * @param context
	 * @param jumpDirection
	 *            跳转方向
	 * @param extra
	 *            传入参数
	 * @return Intent
	 */
	public static Intent getJumpIntent(Context context, int jumpDirection, Bundle extra, Map<Byte, Class<?>> map) {
		// Without a class map no Intent can be built, so null is returned.
		if (map == null) {
			return null;
		}
		Intent intent = null;
		Class<?> cls = null;
		// Map keys do not follow the direction codes: direction 1 uses key 0x08, direction 2 uses
		// 0x01 and direction 9 uses 0x10. DIRCION_FULL_PHOTOS_MAIN ignores the map and launches
		// com.cx.photo, and other directions give null.
		switch (jumpDirection) {
		case DIRCION_Full_TIDY:
			cls = map.get((byte) 0x08);
			intent = new Intent(context, cls);
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;

		case DIRCION_Full_HUANJI:
			cls = map.get((byte) 0x01);
			intent = new Intent(context, cls);
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
				// This case marks the Intent with DIRCION_Full_TIDY rather than its own code, and
				// puts it after the extras, so the marker wins over a tohuanji in extra.
				intent.putExtra("tohuanji", DIRCION_Full_TIDY);
				intent.putExtra("fromMyPhoneData", false);
			}
			break;
		case DIRCION_FULL_MYPHONE_DATA:
			cls = map.get((byte) 0x02);
			intent = new Intent(context, cls);
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;

		case DIRCION_FULL_MYGAME:
			cls = map.get((byte) 0x03);
			intent = new Intent(context, cls);
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;

		case DIRCION_FULL_PHOTOS_MAIN:
			intent = getLaucnchIntent(context, "com.cx.photo");
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;

		case DIRCION_FULL_PHOTOS:
			cls = map.get((byte) 0x05);
			intent = new Intent(context, cls);
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;

		case DIRCION_FULL_MYPLAN:
			cls = map.get((byte) 0x04);
			intent = new Intent(context, cls);
			if (intent != null) {
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;

		case DIRCION_HUANJI_TIDY:
			cls = map.get((byte) 0x10);
			intent = new Intent(context, cls);
			if (intent != null) {
				// Here the marker is put before the extras, so a tohuanji in extra replaces it.
				intent.putExtra("tohuanji", DIRCION_Full_TIDY);
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			break;
		default:
			break;
		}
		return intent;
	}

	public static Intent getLaucnchIntent(Context context, String pkgName) {
		// An empty package name gives null before PackageManager is asked.
		if (CXUtil.isEmpty(pkgName)) {
			return null;
		}
		Intent intent = null;
		try {
			PackageManager pm = context.getPackageManager();
			// getLaunchIntentForPackage returns null for a package that is missing or has no
			// launcher activity; setFlags then throws, the catch logs it, and null is returned.
			intent = pm.getLaunchIntentForPackage(pkgName);
			// NEW_TASK lets the Intent start from a non-Activity Context, CLEAR_TOP removes
			// activities above an existing instance of the target, and RESET_TASK_IF_NEEDED resets
			// the task when it is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		} catch (Exception e) {
			CXLog.i(TAG, "getLaucnchIntent,packageName=", pkgName, "ex:", e);
		}

		return intent;
	}

	public static Intent chooseIntentActivity(Context context, Intent paramIntent) {
		Intent intent = null;
		// Reset first because the field outlives each call, and the nested cases below overwrite
		// it with their own package checks.
		isInstalled = false;
		if (!context.getPackageName().equals(LaunPackUtil.TIDY_MASTER_PKG)
				&& !context.getPackageName().equals("com.cx.photo")
				&& !context.getPackageName().equals("com.cx.photosdk")) {
			isInstalled = LaunPackUtil.isAppInstalled("com.cx.huanji", context);
		}

		// The shortcut type is the byte extra ShortcutUtil; an Intent without it reads
		// DEFAULT_VALUE.
		byte shortCutNum = paramIntent.getByteExtra("ShortcutUtil", DEFAULT_VALUE);
		switch (shortCutNum) {

		// The outer cases other than SHORTCUT_PHOTOS need com.cx.huanji installed and pass source
		// 100, so their Intents also carry JD and JS and are set to ACTION_VIEW.
		case ShortCutUtil.SHORTCUT_TYPE_MAIN:
			if (isInstalled) {
				intent = toJumpIntent(context, SplashJumpUtil.DIRCION_Full_HUANJI, 100, null);
				if (intent != null)
					intent.setAction(Intent.ACTION_VIEW);
			}
			break;

		case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE:
		case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY:
		case ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_FROMREPORT:
			if (isInstalled) {
				intent = toJumpIntent(context, SplashJumpUtil.DIRCION_FULL_MYPHONE_DATA, 100, null);
				if (intent != null)
					intent.setAction(Intent.ACTION_VIEW);
			}
			break;

		case ShortCutUtil.SHORTCUT_TYPE_MY_GAME:
			if (isInstalled) {
				intent = toJumpIntent(context, SplashJumpUtil.DIRCION_FULL_MYGAME, 100, null);
				if (intent != null)
					intent.setAction(Intent.ACTION_VIEW);
			}
			break;

		case ShortCutUtil.SHORTCUT_ADDPLAN:
			if (isInstalled) {
				intent = toJumpIntent(context, SplashJumpUtil.DIRCION_FULL_MYPLAN, 100, null);
				if (intent != null)
					intent.setAction(Intent.ACTION_VIEW);
			}
			break;

		case ShortCutUtil.SHORTCUT_PHOTOS:
			// A separate com.cx.photo app takes priority over the photo screen inside
			// com.cx.huanji; its Intent keeps the launch action instead of ACTION_VIEW.
			if (CXPackageManagerUtil.checkApkExist(context, "com.cx.photo")) {
				intent = toJumpIntent(context, SplashJumpUtil.DIRCION_FULL_PHOTOS_MAIN, 100, null);
			} else if (isInstalled) {
				intent = toJumpIntent(context, SplashJumpUtil.DIRCION_FULL_PHOTOS, 100, null);
				if (intent != null)
					intent.setAction(Intent.ACTION_VIEW);
			}

			break;

		default:
			// Each nested case checks its own target package, overwriting isInstalled, and passes
			// source 0, so no JD or JS extras are added.
			switch (shortCutNum) {
			case ShortCutUtil.SHORTCUT_TYPE_HUANJI_TIDY:
				isInstalled = LaunPackUtil.isAppInstalled(LaunPackUtil.TIDY_MASTER_PKG, context);
				if (isInstalled) {
					intent = SplashJumpUtil.toJumpIntent(context, SplashJumpUtil.DIRCION_HUANJI_TIDY, 0, null);
					if (intent != null)
						intent.setAction(Intent.ACTION_VIEW);
				}
				break;

			case ShortCutUtil.SHORTCUT_TYPE_PHOTO_FULL_TIDY:
				isInstalled = LaunPackUtil.isAppInstalled("com.cx.photo", context);
				if (isInstalled) {
					intent = SplashJumpUtil.toJumpIntent(context, SplashJumpUtil.DIRCION_PHOTO_FULL_PHONE, 0, null);
					if (intent != null)
						intent.setAction(Intent.ACTION_VIEW);
				}
				break;

			case ShortCutUtil.SHORTCUT_TYPE_PHONE_GENUES_TIDY:
				isInstalled = LaunPackUtil.isAppInstalled("com.cx.huanji", context);
				if (isInstalled) {
					intent = SplashJumpUtil.toJumpIntent(context, SplashJumpUtil.DIRCION_Full_HUANJI, 0, null);
					if (intent != null)
						intent.setAction(Intent.ACTION_VIEW);
				}
				break;

			case ShortCutUtil.SHORTCUT_TYPE_DYNAMIC_RECOMM:
				// The installed check and toJumpIntent each look up this package name from
				// cardConf on their own.
				String disCountPackName = getPackageName(context, "pho_tidy_manual_dynamic");
				isInstalled = LaunPackUtil.isAppInstalled(disCountPackName, context);
				if (isInstalled) {
					intent = SplashJumpUtil.toJumpIntent(context, SplashJumpUtil.DISCOUNT_BUY_PACKAGENAME, 0, null);
					if (intent != null)
						intent.setAction(Intent.ACTION_VIEW);
				}
				break;

			case ShortCutUtil.SHORTCUT_MAIN_DYNAMIC_RECOMM:
				String pho_main_manual_dynamic_Name = getPackageName(context, "pho_main_manual_dynamic");
				isInstalled = LaunPackUtil.isAppInstalled(pho_main_manual_dynamic_Name, context);
				if (isInstalled) {
					intent = SplashJumpUtil.toJumpIntent(context, SplashJumpUtil.MAIN_DYNAMIC_PACKAGENAME, 0, null);
					if (intent != null)
						intent.setAction(Intent.ACTION_VIEW);
				}
				break;

			default:
				// Unmatched types are only logged, and the method returns null.
				CXLog.d(TAG, "tag === " + shortCutNum);
				break;
			}
			break;
		}

		return intent;
	}

	/**
	 * Shared across calls. When this app's own package is com.cx.photo, com.cx.photosdk or the
	 * tidy master package, shortcuts 1–5 see false, as each call resets it first.
	 */
	private static boolean isInstalled = false;

	/**
	 * Returns null unless cardConf is available, tagKey is non-empty, the entry at tagKey is a
	 * JSON object and its pkg string is non-empty by CXUtil.isEmpty; optString gives an empty
	 * string when pkg is absent.
	 */
	private static String getPackageName(Context context, String tagKey) {
		String packageName = null;
		JSONObject confByKey = CXPolicyHelper.getConfByKey(context, "cardConf");
		if (confByKey != null && !CXUtil.isEmpty(tagKey)) {
			JSONObject object = confByKey.optJSONObject(tagKey);
			if (null != object) {
				String optString = object.optString("pkg");
				if (!CXUtil.isEmpty(optString)) {
					packageName = optString;
				}
			}
		}
		return packageName;
	}

}
