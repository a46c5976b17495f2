/*
 * Runs the runtime-permission flow for Android M and later. requestPermission either reports that
 * all permissions are granted, asks the callback to show a rationale, or starts a system request
 * with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. The system's reply is turned into a map by
 * getDealGrantResult. A list of permissions marked "do not remind" is stored as numeric keys by
 * saveUnRemindPermissions, and requestPermission reads it back through getUnRemindPermission to
 * choose between rationale and request. Other helpers open settings screens and build a readable
 * permission tip.
 */
package com.cx.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.cx.base.R;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;
import com.cx.tools.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.cx.base.permission.PermissionCallback.*;

/**
 * The class calls M-level APIs such as Settings.System.canWrite, which checkSystemPermission
 * guards with an isAndroidM check.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CXPermissionChecker {
	private static final String TAG = CXPermissionChecker.class.getSimpleName();

	private static volatile CXPermissionChecker sInstance;

	private CXPermissionChecker() {

	}

	/**
	 * Double-checked locking: the volatile field makes sure a thread that sees a non-null instance
	 * sees a fully built one, and the lock is taken only on first creation.
	 */
	public static CXPermissionChecker getsInstance() {
		if (sInstance == null) {
			synchronized (CXPermissionChecker.class) {
				if (sInstance == null) {
					sInstance = new CXPermissionChecker();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Does nothing unless every argument is non-null and needPermissions is non-empty. Outcome is
	 * one of: all granted, a rationale callback, or a system request.
	 */
	public void requestPermission(Activity activity, List<String> needPermissions, PermissionCallback listener) {
		if (activity != null && needPermissions != null && needPermissions.size() != 0 && listener != null) {
			// SETTING_WRITE is a settings intent action, not a runtime permission, so it is
			// dropped from the caller's own list and handled by checkSystemPermission instead. The
			// caller's list is changed in place.
			if (needPermissions.contains(SETTING_WRITE))
				needPermissions.remove(SETTING_WRITE);
			// The array is sized after the removal so toArray fills it exactly, and it is reused
			// below as the key set for the all-granted map.
			String[] permissions = new String[needPermissions.size()];
			boolean all = PermissionUtils.checkAllPermissions(activity, needPermissions.toArray(permissions));
			if (all) {
				Map<String, Boolean> map = new HashMap<String, Boolean>();
				for (String str : permissions) {
					map.put(str, true);
				}
				listener.onPermissionResult(REQUEST_PEMISSION_ALL_OK, map);
			} else {
				List<String> deniedList = new ArrayList<>();
				int paramSize = needPermissions.size();
				boolean onceAsk = false;
				// Read once before the loop. If any denied permission is in this stored list, the
				// user gets a rationale instead of a direct system prompt.
				List<String> needShowList = getUnRemindPermission(activity);
				for (int i = 0; i < paramSize; i++) {
					String permission = needPermissions.get(i);
					boolean checkSingle = PermissionUtils.checkSinglePermission(activity, permission);
					if (!checkSingle) {
						deniedList.add(permission);
						CXLog.d(TAG, "name:" + permission + "," + ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
						if (needShowList.contains(permission)) {
							onceAsk = true;
						}
					}
				}
				CXLog.d(TAG, "requestPermission=>needShowList:" + needShowList.size() + ",deniedList:" + deniedList
						.size() + "," + CXPackageManagerUtil.getPackageVersionCode(activity));
				// On the rationale path no system request is made; the callback gets the full
				// denied list and decides what to do.
				if (onceAsk) { // 显示提示框
					listener.onShowPermissionRationale(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, deniedList);
				} else {
					// Only the denied permissions are requested. The reply comes back to the
					// activity with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS and should then be
					// passed to getDealGrantResult.
					PermissionUtils.requestGroupPermission(activity, deniedList.toArray(new String[deniedList.size()])
							, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				}
			}
		}
	}

	private boolean checkTianYiPlugin(Context context) {
		String channel = CXPackageManagerUtil.getChannel(context);
		String packageName = context.getPackageName();
		CXLog.d(TAG, "checkTianYiPlugin==>" + channel + "," + packageName);
		return false;
	}

	/**
	 * Each call replaces the stored list. A null or empty list writes nothing, so the earlier
	 * value stays.
	 */
	public void saveUnRemindPermissions(Context context, List<String> needShowList) {
		JSONArray array = new JSONArray();
		if (needShowList != null && needShowList.size() > 0) {
			int size = needShowList.size();
			for (int i = 0; i < size; i++) {
				JSONObject object = new JSONObject();
				String permission = needShowList.get(i);
				// A permission not in the five known ones keeps key 0. For example, [READ_SMS,
				// CAMERA] is stored as [{"permissionKey":4},{"permissionKey":0}].
				int key = 0;
				if (permission.equals(ACCESS_LOCATION)) {
					key = KEY_ACCESS_LOCATION;
				} else if (permission.equals(READ_EXTERNAL_STORAGE)) {
					key = KEY_READ_EXTERNAL_STORAGE;
				} else if (permission.equals(READ_CONTACTS)) {
					key = KEY_READ_CONTACTS;
				} else if (permission.equals(READ_PHONE_STATE)) {
					key = KEY_READ_PHONE_STATE;
				} else if (permission.equals(READ_SMS)) {
					key = KEY_READ_SMS;
				}
				try {
					object.put("permissionKey", key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				array.put(object);
			}
			CXLog.d(TAG, "saveUnRemindPermissions==>" + array.toString());
			CXUtil.saveString(context, "unRemindPermission", array.toString());
		}
	}

	/**
	 * Reverses saveUnRemindPermissions. It returns an empty list when nothing is stored, and never
	 * returns null.
	 */
	public List<String> getUnRemindPermission(Context context) {
		List<String> list = new ArrayList<>();
		String unRemindPermission = CXUtil.readString(context, "unRemindPermission", "");
		if (!CXUtil.isEmpty(unRemindPermission)) {
			try {
				JSONArray array = new JSONArray(unRemindPermission);
				int length = array.length();
				String permission = "";
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					int key = object.getInt("permissionKey");
					switch (key) {
						case KEY_ACCESS_LOCATION:
							permission = ACCESS_LOCATION;
							break;
						case KEY_READ_EXTERNAL_STORAGE:
							permission = READ_EXTERNAL_STORAGE;
							break;
						case KEY_READ_CONTACTS:
							permission = READ_CONTACTS;
							break;
						case KEY_READ_PHONE_STATE:
							permission = READ_PHONE_STATE;
							break;
						case KEY_READ_SMS:
							permission = READ_SMS;
							break;
						// Unknown keys, including 0, are skipped, so the stored
						// [{"permissionKey":4},{"permissionKey":0}] reads back as just [READ_SMS].
						default:
							continue;
					}
					list.add(permission);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 去除List中的重复数据
	 *
	 * @param list
	 */
	private <T> void removeDuplicate(List<T> list) {
		// The list is rebuilt from a HashSet, so duplicates go away, but the original order is not
		// kept.
		HashSet<T> h = new HashSet<T>(list);
		list.clear();
		list.addAll(h);
	}


	/**
	 * Returns null only when permissions is null. For the single-permission code or an unknown
	 * code, the map comes back empty.
	 */
	public Map<String, Boolean> getDealGrantResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
		if (permissions == null)
			return null;
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		int length = permissions.length;
		switch (requestCode) {
			case REQUEST_CODE_ASK_SINGLE_PERMISSION:
				break;
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
				CXLog.d(TAG, "dealGrantResult-->" + length);
				for (int i = 0; i < length; i++) {
					boolean granted;
					// Assumes grantResults is at least as long as permissions, with entries
					// matched by index.
					granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
					map.put(permissions[i], granted);
				}
				break;
			// After a return from the settings screen there are no grant results, so each
			// permission is checked again directly.
			case REQUEST_APP_PERMISSION_SETTING: {
				for (int i = 0; i < length; i++) {
					map.put(permissions[i], PermissionUtils.checkSinglePermission(context, permissions[i]));
				}
			}
			break;
			default:
				break;
		}
		return map;
	}


	/**
	 * Below M nothing happens. On M and later, if the app cannot write system settings, this opens
	 * the system screen for this package so the user can allow it.
	 */
	public void checkSystemPermission(Context context) {
		if (PermissionUtils.isAndroidM())
			if (!Settings.System.canWrite(context)) {
				Uri uri = Uri.parse("package:" + context.getPackageName());
				Intent intent = new Intent(SETTING_WRITE, uri);
				context.startActivity(intent);
			}
	}

	/**
	 * Opens this package's system details screen, where the user can turn on permissions that were
	 * denied earlier.
	 */
	public void gotoAppPermissionSetting(Context context) {
		Uri uri = Uri.parse("package:" + context.getPackageName());
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		context.startActivity(intent);
	}

	/**
	 * Joins the label strings with no separator, in list order. Permissions outside the five known
	 * ones add nothing, and a null or empty list gives "".
	 */
	public String getPermissionTips(Context context, List<String> list) {
		if (list != null && list.size() > 0) {
			String temp = "";
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String permission = list.get(i);
				/*定位、存储、电话、通讯录、信息*/
				if (ACCESS_LOCATION.equals(permission)) {
					temp += context.getString(R.string.permission_location);
				} else if (READ_EXTERNAL_STORAGE.equals(permission)) {
					temp += context.getString(R.string.permission_storage);
				} else if (READ_PHONE_STATE.equals(permission)) {
					temp += context.getString(R.string.permission_phone);
				} else if (READ_SMS.equals(permission)) {
					temp += context.getString(R.string.permission_sms);
				} else if (READ_CONTACTS.equals(permission)) {
					temp += context.getString(R.string.permission_tel);
				}
			}
			return temp;
		}
		return "";
	}
}
