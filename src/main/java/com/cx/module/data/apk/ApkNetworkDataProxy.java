/*
 * Merges apk data returned by ApkNetworkUtil into the caller's models and passes the result to
 * registered listeners. One lazily created instance registers itself with its own ApkNetworkUtil.
 * requestApkGroup and requestApkUpgrade start requests, and the util later calls
 * onResponseGroupData, onResponseUpdateData or onError. Each data callback matches entries by
 * package name, copies version and display fields, marks signature mismatches as not official,
 * then hands the result to the group or the upgrade listeners. Listeners are held weakly in two
 * synchronized lists, so a listener nothing else references stops receiving calls.
 */
package com.cx.module.data.apk;

import android.content.Context;
import android.text.TextUtils;

import com.cx.module.data.model.ApkModel;
import com.cx.module.data.model.ApkModelGroup;
import com.cx.tools.loglocal.CXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 *  每个人所有apk列表从服务器得到后，通过此类进行版本号升级数据补充
 *
 */
public class ApkNetworkDataProxy implements ApkNetworkUtil.IResponseDataListener {

	private static final String TAG = "ApkNetworkDataProxy";

	public interface IResponseGroupListener {

		public void onError(List<ApkModel> unselectApps);

		public void onResponseGroupData(List<ApkModelGroup> groups, List<ApkModel> unofficials);
	}

	public interface IResponseUpgradableListener {

		public void onError(List<ApkModel> unselectApps);

		public void onResponseUpgradables(List<ApkModel> upgradableApps, List<ApkModel> unofficials);
	}

	private final Context mContext;

	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ApkNetworkDataProxy _instance = null;

	private ApkNetworkUtil mNetworkUtil = null;

	private final List<WeakReference<IResponseGroupListener>> mGroupListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseGroupListener>>());

	private final List<WeakReference<IResponseUpgradableListener>> mUpgradeListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseUpgradableListener>>());

	private ApkNetworkDataProxy(final Context context) {
		// Only the application context is kept, so the singleton does not hold an activity alive,
		// though the util below is built from the context as passed.
		this.mContext = context.getApplicationContext();
		mNetworkUtil = new ApkNetworkUtil(context);
		mNetworkUtil.register(this);
	}

	/**
	 * Double-checked locking: the second null test inside the lock stops two threads that both
	 * passed the first test from building two instances. The first call's context wins and later
	 * context arguments are ignored.
	 */
	public static ApkNetworkDataProxy getInstance(Context context) {
		if (_instance == null) {
			synchronized (ApkNetworkUtil.class) {
				if (_instance == null) {
					_instance = new ApkNetworkDataProxy(context);
				}
			}
		}
		return _instance;
	}

	public void requestApkGroup(List<ApkModel> selApps) {
		mNetworkUtil.requestApkGroup(selApps);
	}

	public void requestApkUpgrade(List<ApkModel> selApps) {
		mNetworkUtil.requestApkUpdate(selApps);
	}

	public void updateOneModelAfterDownloadApk(ApkModel model) {

	}

	@Override
	public void onResponseGroupData(List<ApkModelGroup> groups, List<ApkModel> models) {
		// 暂时将非官方的直接返回
		List<ApkModel> unofficials = new ArrayList<ApkModel>();
		// Keyed by package name, so if the flat list holds the same package twice, the later entry
		// replaces the earlier one.
		HashMap<String, ApkModel> sModels = new HashMap<String, ApkModel>();
		for (ApkModel sModel : models) {
			sModels.put(sModel.getPackageName(), sModel);
		}

		for (ApkModelGroup group : groups) {
			List<ApkModel> appModels = group.getAppModes();
			for (ApkModel appModel : appModels) {
				ApkModel sModel = sModels.get(appModel.getPackageName());
				if (sModel != null) {
					appModel.setId(sModel.getId());
					appModel.setVersionCode(sModel.getVersionCode());
					appModel.setVersionName(sModel.getVersionName());
					// For the two host package names listed, the entry keeps its own icon path,
					// and any other host takes the icon path from the matched model.
					if (mContext.getPackageName().equals("com.cx.photosdk") || mContext.getPackageName().equals("com.cx.photo")) {
					} else {
						appModel.setIconPath(sModel.getIconPath());
					}
					appModel.setPath(sModel.getPath());
					// Size is copied only for entries not flagged upgradable, so an upgradable
					// entry keeps the size it already carries.
					if (!appModel.isUpgradable()) {
						appModel.setSize(sModel.getSize());
					}
					
					if (appModel.getGroupId() == 0) {
						appModel.setLabel(sModel.getLable());
					}
					// With either signature empty there is nothing to compare, and both flags stay
					// as they were. Example: values "a" and "b" mark both models not official and
					// add the matched model to unofficials, once for each group entry that matches
					// it.
					if (TextUtils.isEmpty(appModel.getSignmd5()) || TextUtils.isEmpty(sModel.getSignmd5())) {
						// local or server md5 is empty
					} else {
						// 签名不一致视为非官方
						if (!appModel.getSignmd5().equals(sModel.getSignmd5())) {
							sModel.setNotOfficial(true);
							appModel.setNotOfficial(true);
							unofficials.add(sModel);
						}
					}
				}
			}
		}
		// Group listeners receive nothing when groups is empty, even if unofficials is not.
		sendOnGroupData(groups, unofficials);
	}

	@Override
	public void onResponseUpdateData(List<ApkModel> models, List<ApkModel> updatableApps) {
		CXLog.d(TAG, "size---->" + models.size());
		// Keyed by package name; models with no entry here keep their version, label and official
		// flag unchanged.
		HashMap<String, ApkModel> sModels = new HashMap<String, ApkModel>();
		for (ApkModel sModel : updatableApps) {
			sModels.put(sModel.getPackageName(), sModel);
		}

		for (ApkModel localModel : models) {
			ApkModel sModel = sModels.get(localModel.getPackageName());
			if (sModel != null) {
				localModel.setVersionCode(sModel.getVersionCode());
				localModel.setVersionName(sModel.getVersionName());
				if (mContext.getPackageName().equals("com.cx.photosdk") || mContext.getPackageName().equals("com.cx.photo")) {
				} else {
					localModel.setIconPath(sModel.getIconPath());
				}

				// A label from the response only fills an empty local label, and a non-empty one
				// is kept.
				if (TextUtils.isEmpty(localModel.getLable())) {
					localModel.setLabel(sModel.getLable());
				}

				// Unlike the group path, the flag is reset on every match, so a model marked not
				// official earlier is cleared when the signatures now agree or either one is
				// empty.
				if (TextUtils.isEmpty(localModel.getSignmd5()) || TextUtils.isEmpty(sModel.getSignmd5())) {
					// local or server md5 is empty
					localModel.setNotOfficial(false);
				} else {
					// 签名不一致视为非官方
					if (!localModel.getSignmd5().equals(sModel.getSignmd5())) {
						localModel.setNotOfficial(true);
					} else {
						localModel.setNotOfficial(false);
					}
				}
			}
		}
		List<ApkModel> upgradables = new ArrayList<ApkModel>();
		List<ApkModel> unofficials = new ArrayList<ApkModel>();
		// Second pass over all models, matched or not. Example: a model with server state
		// UnInstall that is upgradable and official goes to upgradables, while one marked not
		// official never does and goes to unofficials unless its package is the host app's own.
		for (ApkModel model : models) {
			if (model.getServerState() == ApkStatus.UnInstall && model.isUpgradable() && !model.isNotOfficial()) {
				upgradables.add(model);
			}
			//如果是非官方的应用并且不是本应用
			if (model.isNotOfficial() && !model.getPackageName().equals(mContext.getPackageName())) {
				unofficials.add(model);
			}
		}
		sendOnUpdateData(upgradables, unofficials);
	}

	@Override
	public void onError(int type, List<ApkModel> apps) {
		// Group request errors go to group listeners and update request errors to upgrade
		// listeners. Any other value is dropped.
		if (type == ApkNetworkUtil.GROUP_REQUEST) {
			sendOnGroupError(type, apps);
		} else if (type == ApkNetworkUtil.UPDATE_REQUEST) {
			sendOnUpgradeError(apps);
		}
	}

	public void destroy() {
		mNetworkUtil.unregister(this);
	}

	/**
	 * Listeners are called on the caller's thread while the list lock is held, and cleared
	 * references are skipped but stay in the list.
	 */
	public void sendOnGroupData(List<ApkModelGroup> groups, List<ApkModel> unofficials) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		CXLog.d(TAG, "sendOnGroupDataToUI");
		synchronized (mGroupListeners) {
			for (WeakReference<IResponseGroupListener> listenerRef : mGroupListeners) {
				IResponseGroupListener listener = listenerRef.get();
				if (listener != null) {
					listener.onResponseGroupData(groups, unofficials);
				}
			}
		}
	}

	public void sendOnUpdateData(List<ApkModel> upgradables, List<ApkModel> unofficials) {
		// Listeners are skipped only when both lists are null or empty.
		if ((upgradables == null || upgradables.isEmpty()) && (unofficials == null || unofficials.isEmpty())){
			return;
		}
		CXLog.d(TAG, "sendOnUpdateDataToUI");
		synchronized (mUpgradeListeners) {
			for (WeakReference<IResponseUpgradableListener> listenerRef : mUpgradeListeners) {
				IResponseUpgradableListener listener = listenerRef.get();
				if (listener != null) {
					listener.onResponseUpgradables(upgradables, unofficials);
				}
			}
		}
	}

	/**
	 * Errors reach only the group listeners, and a null or empty list sends nothing.
	 */
	public void sendOnGroupError(int type, List<ApkModel> apps) {
		if (apps == null || apps.isEmpty()) {
			return;
		}
		CXLog.d(TAG, "sendOnErrorToUI");
		synchronized (mGroupListeners) {
			for (WeakReference<IResponseGroupListener> listenerRef : mGroupListeners) {
				IResponseGroupListener listener = listenerRef.get();
				if (listener != null) {
					listener.onError(apps);
				}
			}
		}
	}

	public void sendOnUpgradeError(List<ApkModel> apps) {
		if (apps == null || apps.isEmpty()) {
			return;
		}
		CXLog.d(TAG, "sendOnErrorToUI");
		synchronized (mUpgradeListeners) {
			for (WeakReference<IResponseUpgradableListener> listenerRef : mUpgradeListeners) {
				IResponseUpgradableListener listener = listenerRef.get();
				if (listener != null) {
					listener.onError(apps);
				}
			}
		}
	}

	/**
	 * Duplicates are found by identity against live referents, so a listener is added at most once
	 * while it is reachable, and cleared references are not pruned.
	 */
	public void register(IResponseGroupListener listener) {
		if (listener == null) {
			return;
		}
		boolean contains = false;
		synchronized (mGroupListeners) {
			for (WeakReference<IResponseGroupListener> listenerRef : mGroupListeners) {
				if (listenerRef.get() == listener) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				WeakReference<IResponseGroupListener> listenerRef = new WeakReference<IResponseGroupListener>(listener);
				mGroupListeners.add(listenerRef);
			}
		}
	}

	public void register(IResponseUpgradableListener listener) {
		if (listener == null) {
			return;
		}
		boolean contains = false;
		synchronized (mUpgradeListeners) {
			for (WeakReference<IResponseUpgradableListener> listenerRef : mUpgradeListeners) {
				if (listenerRef.get() == listener) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				WeakReference<IResponseUpgradableListener> listenerRef = new WeakReference<IResponseUpgradableListener>(listener);
				mUpgradeListeners.add(listenerRef);
			}
		}
	}

	public void unregister(IResponseGroupListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (mGroupListeners) {
			// The removal inside the for-each is followed at once by break, so the iterator is
			// never advanced after the list changes, which would throw
			// ConcurrentModificationException.
			for (WeakReference<IResponseGroupListener> listenerRef : mGroupListeners) {
				if (listenerRef.get() == listener) {
					mGroupListeners.remove(listenerRef);
					break;
				}
			}
		}
	}

}
