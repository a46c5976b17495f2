/*
 * _analysisApk turns an archive path into an ApkModel. It records file size and modification time
 * first, then package name, versions, label and a saved PNG icon parsed from the archive.
 * _saveApkIcon runs only the icon step. Both lock the service and fetch the package manager
 * lazily, and icons are written to the CXStorageUtil icon directory under the name
 * ApkAnalysisManager.getApkIconName builds.
 */
package com.cx.module.data.apk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.cx.base.CXService;
import com.cx.module.data.model.ApkModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reads an APK archive file without installing it and extracts its label and icon. ApkAnalysisManager
 * binds it and calls it in this process through AnalysisBinder.
 */
public class ApkAnalysisService extends CXService {
	private PackageManager mPackageManager;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Returns null when the file does not exist. When the archive cannot be parsed or parsing
	 * throws, the model carries only what was set before that point, at least path, size and
	 * modification time.
	 */
	protected synchronized ApkModel _analysisApk(String apkPath) {
		if (mPackageManager == null) {
			mPackageManager = getPackageManager();
		}
		ApkModel apkModel = null;
		File file = new File(apkPath);
		if (file.exists()) {
			apkModel = new ApkModel();
			apkModel.setPath(apkPath);
			apkModel.setSize(file.length());
			apkModel.setLastModified(file.lastModified());
			long now = System.currentTimeMillis();
			try {
				PackageInfo info = mPackageManager.getPackageArchiveInfo(
						apkPath, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					// Pointing both source paths at the archive lets the package manager load the
					// label and icon resources from the uninstalled file.
					info.applicationInfo.sourceDir = apkPath;
					info.applicationInfo.publicSourceDir = apkPath;
					apkModel.setPackageName(info.packageName);
					apkModel.setVersionCode(info.versionCode);
					// A missing versionName is replaced by a fixed placeholder string.
					apkModel.setVersionName(info.versionName == null ? "未知"
							: info.versionName);
					apkModel.setFileName(file.getName());
					try {
						String lable = getApkLableByPackageInfo(mPackageManager,
								info);
						// An empty label, or an exception while reading it, falls back to the
						// package name.
						apkModel.setLabel(TextUtils.isEmpty(lable) ? info.packageName
								: lable);
					} catch (Exception e) {
						e.printStackTrace();
						apkModel.setLabel(info.packageName);
					}
					try {
						String iconPath = savaApkIconByPackageInfo(
								mPackageManager, info);
						apkModel.setIconPath(iconPath);
					} catch (Exception e) {
						// A failed icon leaves iconPath unset without losing the rest of the
						// model.
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				CXLog.e(TAG, "_analysisApk,ex:" + ex);
			} catch (Error ex) {
				CXLog.e(TAG, "_analysisApk,ex:" + ex);
			} finally {
				CXLog.i(TAG, "analysisApk:" + apkModel + " used time:"
						+ (System.currentTimeMillis() - now) + "ms");
			}
		}
		return apkModel;
	}

	protected synchronized String _saveApkIcon(String apkPath) {
		if (mPackageManager == null) {
			mPackageManager = getPackageManager();
		}
		File file = new File(apkPath);
		if (file.exists()) {
			try {
				PackageInfo info = mPackageManager.getPackageArchiveInfo(
						apkPath, PackageManager.GET_ACTIVITIES);
				// A null info makes the helper throw, which is caught below, so the result is
				// null.
				return savaApkIconByPackageInfo(mPackageManager, info);
			} catch (Exception ex) {
				CXLog.e(TAG, "_savaApkIcon,ex:" + ex);
			} catch (Error e) {
				CXLog.e(TAG, "_savaApkIcon,ex:" + e);
			}
		}
		return null;
	}

	protected String getApkLableByPackageInfo(PackageManager m,
			PackageInfo info) {

		CharSequence label = m.getText(info.packageName,
				info.applicationInfo.labelRes, info.applicationInfo);
		if (label != null)
			return label.toString().trim();
		CXLog.e(TAG, "getApkLableByPackageInfo, label=null");
		return null;
	}

	/**
	 * Returns an empty string when the archive has no icon drawable, null when writing fails, and
	 * otherwise the absolute PNG path. A drawable other than BitmapDrawable makes the cast throw
	 * to the caller.
	 */
	protected String savaApkIconByPackageInfo(PackageManager m, PackageInfo info) {
		Drawable icon = m.getDrawable(info.packageName,
				info.applicationInfo.icon, info.applicationInfo);
		if (icon == null) {
			CXLog.e(TAG, "savaApkIconByPackageInfo,drawable=null");
			return "";
		}
		BitmapDrawable bd = (BitmapDrawable) icon;
		FileOutputStream os = null;
		String name = ApkAnalysisManager.getApkIconName(info.packageName,
				info.versionCode);
		File dir = CXStorageUtil.getDirApkIcon(ApkAnalysisService.this);
		File icoFile = new File(dir, name);
		try {
			// An existing file for the same package and version is removed first, so re-analysis
			// overwrites it.
			if (icoFile.exists()) {
				icoFile.delete();
			}
			Bitmap bitmap = bd.getBitmap();
			os = new FileOutputStream(icoFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (Exception ex) {
			CXLog.e(TAG, "savaApkIconByPackageInfo,ex:" + ex);
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return icoFile.getAbsolutePath();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AnalysisBinder();
	}

	/**
	 * Hands out the service object directly, which works only for callers in the same process.
	 */
	class AnalysisBinder extends Binder {
		ApkAnalysisService getService() {
			return ApkAnalysisService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
