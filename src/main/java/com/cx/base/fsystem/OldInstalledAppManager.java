/*
 * Keeps a per-app record, keyed by the NAME field, in JSON files under a cache directory, and
 * reads those records back. The udid constructor fixes one file from CXStorageUtil, and the
 * refresh path merges new app entries into that file. The read path scans every numeric-named
 * subdirectory of "/huanji/" and merges each ".oldInstall.json" it finds into one map. Both paths
 * run in AsyncTask background work. Reading stores its map in mAllOldAppMap and then calls the
 * listener on the main thread, so getAllOldAppMap returns null until a read finishes, unless the
 * map is set directly.
 */
package com.cx.base.fsystem;

import android.content.Context;
import android.os.AsyncTask;

import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXFileHelper;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldInstalledAppManager {
	private static final String TAG = OldInstalledAppManager.class.getSimpleName();

	public static final String KEY_APP_NAME = "NAME";
	public static final String KEY_APP_VERSIONNAME = "VERSIONNAME";
	public static final String KEY_APP_VERSION = "VERSION";
	public static final String KEY_APP_SIZE = "SIZE";
	public static final String KEY_APP_LIST = "APPLIST";

	private Context mContext;
	private File locaFile;
	private HashMap<String, JSONObject> mAllOldAppMap;
	private OldInstallListener mListener; // 回调接口

	public interface OldInstallListener {
		public void notifyReadFinished(boolean success);
	}

	/**
	 * Only this constructor sets locaFile, which the refresh path reads and writes; the parent
	 * directory is created here so the later write has somewhere to go.
	 */
	public OldInstalledAppManager(Context context, String udid) {
		this.mContext = context;
		locaFile = CXStorageUtil.getOldInstallFile(mContext, udid);
		if (!locaFile.getParentFile().exists()) {
			locaFile.getParentFile().mkdirs();
		}

	}

	public OldInstalledAppManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The listener lives in a field, so a second call made before the first read finishes replaces
	 * the listener that both reads will notify.
	 */
	public void asynLoadOldInstall(OldInstallListener listener) {
		mListener = listener;
		new ReadDataTask().execute();
	}

	private HashMap<String, JSONObject> loadAllOldInstall() {
		File baseDir = CXStorageUtil.getDirInCache(mContext, "/huanji/");
		// The pattern accepts names made only of digits that hold at least one non-zero digit:
		// "0120" matches, while "000" and "abc" do not.
		File[] files = baseDir.listFiles(new OldDevicesCache.DirFileFilter(
				"^[0-9]*[1-9][0-9]*$"));
		HashMap<String, JSONObject> all = new HashMap<String, JSONObject>();
		if (files != null) {
			for (File subDir : files) {
				File localFile = new File(subDir, ".oldInstall.json");
				if (localFile.exists()) {
					// All files merge into one map, so an app NAME found in several folders keeps
					// whichever entry is read last, and listFiles does not fix that order.
					loadOldInstall(localFile, all);
					CXLog.d(TAG, "loadAllOldInstall folderName=" + subDir.getName());
				}
			}
		}
		return all;
	}

	private void loadOldInstall(File file, HashMap<String, JSONObject> all) {
		JSONObject obj = CXFileHelper.readFile2Json(file);
		if (obj == null) {
			return;
		}
		try {
			// A file with no APPLIST array throws here and is logged and skipped, leaving the
			// entries already merged in place.
			JSONArray list = obj.getJSONArray(KEY_APP_LIST);
			HashMap<String, JSONObject> apps = getMapFromJsonArray(list);
			all.putAll(apps);
		} catch (JSONException e) {
			CXLog.e(TAG, "", e);
		}

	}

	// 对外提供的刷新文件的入口
	public void asynRegreshOldAppFile(JSONArray newOldApps) {
		new RefreshDataTask(newOldApps).execute();
	}

	private void requestRefreshOldAppFile(JSONArray newOldApps) {
		CXLog.d(TAG, "requestRefreshOldAppFile enter.");
		// Null or empty input returns before the file is read or written.
		if (newOldApps == null || newOldApps.length() == 0)
			return;
		JSONObject obj = CXFileHelper.readFile2Json(locaFile);
		try {
			JSONArray list;
			HashMap<String, JSONObject> oldApps;
			if (obj == null) {
				oldApps = new HashMap<String, JSONObject>();
			} else {
				list = obj.getJSONArray(KEY_APP_LIST);
				oldApps = getMapFromJsonArray(list);
			}

			// New entries replace stored ones with the same NAME: stored {A, B} plus new {B', C}
			// gives {A, B', C}. An entry without NAME throws, which skips the write, so nothing
			// from that call is saved.
			for (int i = 0; i < newOldApps.length(); i++) {
				JSONObject jo = newOldApps.getJSONObject(i);
				oldApps.put(jo.getString(KEY_APP_NAME), jo);
			}
			JSONObject appListJson = getJSONFromAppMap(oldApps);
			CXFileHelper.writeJson2File(locaFile, appListJson);
		} catch (JSONException e) {
			CXLog.e(TAG, "", e);
		}

	}

	/**
	 * An entry that fails to parse or has no NAME is logged and skipped on its own; for duplicate
	 * names the later entry wins.
	 */
	private HashMap<String, JSONObject> getMapFromJsonArray(JSONArray list) {
		HashMap<String, JSONObject> apps = new HashMap<String, JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject app = list.getJSONObject(i);
				apps.put(app.getString(KEY_APP_NAME), app);
			} catch (JSONException e) {
				CXLog.e(TAG, "", e);
			}
		}
		return apps;
	}

	/**
	 * The array order follows HashMap iteration, not the order the entries were added.
	 */
	private JSONObject getJSONFromAppMap(HashMap<String, JSONObject> apps) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();

		for (JSONObject app : apps.values()) {

			array.put(app);
		}
		try {
			obj.put(KEY_APP_LIST, array);
		} catch (JSONException e) {
			CXLog.e(TAG, "", e);
		}
		return obj;
	}

	// 取值
	public HashMap<String, JSONObject> getAllOldAppMap() {
		return mAllOldAppMap;
	}

	// 赋值
	public void setAllOldAppMap(HashMap<String, JSONObject> all) {
		this.mAllOldAppMap = all;
	}

	private class ReadDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Always reports true, so notifyReadFinished never receives false from this task.
			setAllOldAppMap(loadAllOldInstall());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mListener != null) {
				mListener.notifyReadFinished(result);
			}
		}
	}

	private class RefreshDataTask extends AsyncTask<Void, Void, Boolean> {

		private JSONArray mAppArray;

		public RefreshDataTask(JSONArray newOldApps) {
			this.mAppArray = newOldApps;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			requestRefreshOldAppFile(mAppArray);
			return true;
		}

		/**
		 * Does nothing after completion; callers get no signal when the refresh is written.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

		}
	}
}
