/*
 * Shared constants and callback contract for the permission flow in CXPermissionChecker. It holds
 * the permission names, the numeric keys used to store the "do not remind" list, and the request
 * and result codes.
 */
package com.cx.base.permission;

import java.util.List;
import java.util.Map;

public interface PermissionCallback {
	String ACCESS_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
	String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
	String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	String READ_SMS = "android.permission.READ_SMS";
	String READ_CONTACTS = "android.permission.READ_CONTACTS";
	String SETTING_WRITE = "android.settings.action.MANAGE_WRITE_SETTINGS";

	/**
	 * These values are what gets saved to storage, so changing them makes lists that were already
	 * stored decode to other permissions.
	 */
	int KEY_ACCESS_LOCATION = 1;
	int KEY_READ_EXTERNAL_STORAGE = 2;
	int KEY_READ_PHONE_STATE = 3;
	int KEY_READ_SMS = 4;
	int KEY_READ_CONTACTS = 5;

	/**
	 * 110 tells onPermissionResult that every permission was already granted and no system request
	 * was made.
	 */
	int REQUEST_PEMISSION_ALL_OK = 110;
	int REQUEST_CODE_ASK_SINGLE_PERMISSION = 123;
	int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	int REQUEST_APP_PERMISSION_SETTING = 109;


	List<String> getNeedPermissions();

	/**
	 * Called instead of a system request when a denied permission is on the stored "do not remind"
	 * list.
	 */
	void onShowPermissionRationale(int requestCode, List<String> deniedList);

	void onPermissionResult(int requestCode, Map<String, Boolean> result);

	boolean resumeCheckPermission();
}
