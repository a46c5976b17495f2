package com.cx.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import com.cx.tools.conf.CXToolsConfig;
import com.cx.tools.policy.CXPolicyHelper;
import com.cx.tools.policy.CXShortCutControl;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 桌面（launcher）相关：已装应用、当前桌面、桌面设置的 authority、快捷方式开关与标记
 */
public class LaunPackUtil {

	public static final String TIDY_MASTER_PKG = "com.cx.tidy";

	/**
	 * Keys of the policy group "shortCuts"; each value is 1 for on.
	 */
	public static final String KEY_SHORTCUTS = "shortCuts";
	public static final String KEY_MAIN_CREATE_ICON = "main_create_icon";
	public static final String KEY_CREATE_GAME = "create_game";
	public static final String KEY_CREATE_MYDATA = "create_mydata";
	public static final String KEY_CREATE_PHOTOS = "create_photos";
	public static final String KEY_CREATE_ADDPLAN = "create_addplan";
	public static final String KEY_CREATE_HUANJI = "create_huanji";
	public static final String KEY_CREATE_TIDY = "create_tidy";
	public static final String KEY_CREATE_DISCOUNTBUY = "create_discountbuy";

	private static final String READ_SETTINGS_SUFFIX = ".permission.READ_SETTINGS";

	public static boolean isAppInstalled(String packageName, Context context) {
		return CXPackageManagerUtil.checkApkExist(context, packageName);
	}

	/**
	 * The shortcut switches of the policy; all off when the policy has no "shortCuts" group.
	 */
	public static CXShortCutControl readShorCutJson(Context context) {
		CXShortCutControl control = new CXShortCutControl();
		JSONObject json = CXPolicyHelper.getConfByKey(context, KEY_SHORTCUTS);
		if (json == null)
			return control;
		control.setMainCreateAppIcon(json.optInt(KEY_MAIN_CREATE_ICON) == 1);
		control.setCreateGame(json.optInt(KEY_CREATE_GAME) == 1);
		control.setCreateMyData(json.optInt(KEY_CREATE_MYDATA) == 1);
		control.setCreatePhotos(json.optInt(KEY_CREATE_PHOTOS) == 1);
		control.setCreateAddPlan(json.optInt(KEY_CREATE_ADDPLAN) == 1);
		control.setCreateHuanJi(json.optInt(KEY_CREATE_HUANJI) == 1);
		control.setCreateHuanjiTidy(json.optInt(KEY_CREATE_TIDY) == 1);
		control.setCreateDiscountbuy(json.optInt(KEY_CREATE_DISCOUNTBUY) == 1);
		return control;
	}

	/**
	 * The marker file of a created shortcut, under /huanji/launcher/. SHORTCUT_TYPE_MY_PHONE and
	 * its manual and from-report variants (saved as MY_PHONE) share CXStorageUtil.getShortCutFile,
	 * which ShortCutUtil.deleteShortCutJson deletes.
	 */
	private static File getShortCutMarker(Context context, byte type) {
		if (type == ShortCutUtil.SHORTCUT_TYPE_MY_PHONE || type == ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_MANUALLY
				|| type == ShortCutUtil.SHORTCUT_TYPE_MY_PHONE_FROMREPORT)
			return CXStorageUtil.getShortCutFile(context, type);
		return new File(CXStorageUtil.getDirInCache(context, CXToolsConfig.LAUNCHER_BASE_PATH),
				".shortcut_" + context.getPackageName() + "_" + type);
	}

	public static void saveShortCutToSdCard(Context context, byte type) {
		try {
			getShortCutMarker(context, type).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean readShortCutToSdCard(Context context, byte type) {
		return getShortCutMarker(context, type).exists();
	}

	/**
	 * The package of the default home app; "android" when no default is set (the chooser).
	 */
	public static String getCurrentLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
		if (res == null || res.activityInfo == null || res.activityInfo.packageName == null)
			return "android";
		return res.activityInfo.packageName;
	}

	/**
	 * The authority of the first provider whose read or write permission is permission, or ends
	 * with it when endsWith is true; null when none.
	 */
	public static String getAuthorityFromPermission(Context context, String permission, boolean endsWith) {
		if (permission == null)
			return null;
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packs == null)
			return null;
		for (PackageInfo pack : packs) {
			if (pack.providers == null)
				continue;
			for (ProviderInfo provider : pack.providers) {
				if (matches(provider.readPermission, permission, endsWith)
						|| matches(provider.writePermission, permission, endsWith))
					return provider.authority;
			}
		}
		return null;
	}

	private static boolean matches(String value, String permission, boolean endsWith) {
		return value != null && (endsWith ? value.endsWith(permission) : value.equals(permission));
	}

	/**
	 * The provider of com.android.launcher.permission.READ_SETTINGS; with endsWith, else the first
	 * provider of any "*.permission.READ_SETTINGS" (launcher2, launcher3, vendor launchers).
	 */
	public static String getAuthorityFromPermissionDefault(Context context, boolean endsWith) {
		String authority = getAuthorityFromPermission(context, "com.android.launcher" + READ_SETTINGS_SUFFIX, false);
		if (authority == null && endsWith)
			authority = getAuthorityFromPermission(context, READ_SETTINGS_SUFFIX, true);
		return authority;
	}

	/**
	 * This app and its sibling apps, whose shortcuts count as this app's own.
	 */
	public static List<String> getPakName() {
		return new ArrayList<String>(Arrays.asList("com.jalmevel.magicbox", "com.cx.huanji",
				"com.cx.huanjisdk", "com.cx.photo", "com.cx.photosdk", TIDY_MASTER_PKG));
	}
}
