/*
 * Holds static process-wide state for the data module and starts its work. init stores the context
 * and sets up the data manager once. It then runs the two BusinessCenter scans once, but on
 * Android M and later only when external-storage read permission is granted. A single observer is
 * kept, and registering replaces the previous one.
 */
package com.cx.module.data;

import android.Manifest;
import android.content.Context;

import com.cx.base.module.common.BaseModule;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.observer.IDataModuleObserver;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.PermissionUtils;

public class DataModule extends BaseModule {
	private static final String TAG = "OptimizeModule";
	private static Context sContext;
	private static boolean sDebug = false;
	private static IDataModuleObserver sDataModuleObserver;

	private static boolean mIsInitManager = false;
	private static boolean sIsScaned = false;

	public static void init(Context context) {
		sContext = context;
		if (!mIsInitManager) {
			mIsInitManager = true;
			BusinessCenter.initDataManager(sContext);
		}
		// The scan flag is set only when scanning starts, so a later init after permission is
		// granted still triggers it.
		if (PermissionUtils.isAndroidM()) {
			if (PermissionUtils.checkSinglePermission(context,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
				scanData();
			} else {
				CXLog.d(TAG, "Data center init failed,permission denied!");
			}
		} else {
			scanData();
		}
	}

	private static void scanData() {
		if (!sIsScaned) {
			sIsScaned = true;
			CXLog.d(TAG, "Data center init success,start scan data!");
			// 扫描手机
			BusinessCenter.scanInbox(sContext);
			// 扫描Sdcard
			BusinessCenter.scanSdcardExcludeInbox(sContext);
		}
	}

	public static String getModuleName() {
		return DataModule.class.getName();
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setDebug(boolean b) {
		sDebug = b;
	}

	public static boolean isDebug() {
		return sDebug;
	}

	/**
	 * Never returns null: with nothing registered it creates and keeps an empty observer, which a
	 * later registerObserver replaces.
	 */
	public static IDataModuleObserver getObserverSafely() {
		if (sDataModuleObserver == null) {
			sDataModuleObserver = new IDataModuleObserver() {

			};
		}
		return sDataModuleObserver;
	}

	public static void registerObserver(IDataModuleObserver observer) {
		sDataModuleObserver = observer;
	}

}
