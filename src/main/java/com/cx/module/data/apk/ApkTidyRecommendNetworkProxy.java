/*
 * Fetches recommended apks for the tidy screen and caches the latest result. requestRecommend
 * sends installed and uninstalled apks through its own ApkNetworkUtil and sets the state to ING.
 * Either callback then stores any returned models, sets the state to END, wakes a thread blocked
 * in waitRequestRecommend, and posts the outcome to weakly held listeners on the main thread. The
 * object monitor guards the state and pairs wait with notifyAll, while the cache and the listener
 * list use their own locks.
 */
package com.cx.module.data.apk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cx.module.data.model.ApkModel;
import com.cx.tools.loglocal.CXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 智能整理里的推荐 apk 请求
 *
 */
public class ApkTidyRecommendNetworkProxy implements ApkNetworkUtil.IResponseTidyRecommend {

	private static final String TAG = "ApkTidyRecommendNetworkProxy";

	public interface IResponseTidyRecommendListener {

		public void onError(List<ApkModel> unselectApps);

		public void onResponseData(List<ApkModel> models);

	}

	private final Context mContext;

	private static volatile ApkTidyRecommendNetworkProxy instance = null;

	/**
	 * Moves from INIT to ING when a request is sent and to END when either callback arrives, and
	 * is read and written under this object's monitor.
	 */
	private ApkNetworkUtil.RequestState mReqState = ApkNetworkUtil.RequestState.INIT;

	private final ApkNetworkUtil mNetworkUtil;

	private final List<WeakReference<IResponseTidyRecommendListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseTidyRecommendListener>>());

	/**
	 * Bound to the main looper, so listener calls run on the UI thread whatever thread the util
	 * calls back on.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private final List<ApkModel> mApkModels = Collections.synchronizedList(new ArrayList<ApkModel>());

	private ApkTidyRecommendNetworkProxy(final Context context) {
		this.mContext = context.getApplicationContext();
		mNetworkUtil = new ApkNetworkUtil(context);
		mNetworkUtil.register(this);
	}

	public static ApkTidyRecommendNetworkProxy getInstance(Context context) {
		if (instance == null) {
			synchronized (ApkTidyRecommendNetworkProxy.class) {
				if (instance == null) {
					instance = new ApkTidyRecommendNetworkProxy(context);
				}
			}
		}
		return instance;
	}

	public void destroy() {
		mNetworkUtil.unregister(this);
	}

	/**
	 * Blocks the caller until a callback calls notifyAll or 30 seconds pass. requestRecommend
	 * re-enters the same monitor, and wait releases it so the callbacks can enter their
	 * synchronized blocks. When there are no uninstalled apks no request is sent, yet the wait
	 * still runs, and an interrupt ends it early and is only printed.
	 */
	public synchronized void waitRequestRecommend() {
		try {
			requestRecommend();
			CXLog.d(TAG, "request wait...");
			this.wait(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public boolean remove(String packageName){
		if(TextUtils.isEmpty(packageName)){
			return false;
		}
		int count = 0;
		synchronized (mApkModels) {
			// Walks backwards so that a removal does not shift the indices still to visit; every
			// entry with the package is removed, and true means at least one was.
			for (int i = mApkModels.size() - 1; i >= 0; i--) {
				ApkModel model = mApkModels.get(i);
				if (packageName.equals(model.getPackageName())) {
					mApkModels.remove(model);
					count++;
				}
			}
		}
		if(count > 0){
			return true;
		}
		return false;
	}

	public synchronized ApkNetworkUtil.RequestState getState() {
		return mReqState;
	}

	public synchronized void requestRecommend() {
		// A request needs at least one uninstalled apk, and otherwise the state is left unchanged.
		// The request lists uninstalled apks first, then installed ones.
		List<ApkModel> uninstallApks = ApkUninstallManager.getInstance(mContext).getUnInstalleds();
		if(uninstallApks == null || uninstallApks.isEmpty()){
			CXLog.e(TAG, "requestRecommend invalid. return.");
			return;
		}
		List<ApkModel> installedApks = ApkInstalledManager.getInstance(mContext).getInstalleds();
		List<ApkModel> apks = new ArrayList<ApkModel>();
		apks.addAll(uninstallApks);
		apks.addAll(installedApks);
		CXLog.d(TAG, "requestGame:" + apks.size());
		mReqState = ApkNetworkUtil.RequestState.ING;
		mNetworkUtil.requestTidyRecommand(apks);
	}
	
	/**
	 * Returns the cached synchronized list itself, so later responses and remove change what
	 * callers see, and iterating it needs a lock on the list.
	 */
	public List<ApkModel> getRecommendDatas() {
		return mApkModels;
	}

	@Override
	public void onResponseTidyRecommend(List<ApkModel> models, List<ApkModel> unselectApps) {
		
		// A null or empty response keeps the previous cache, but the state still becomes END and
		// waiters are woken.
		if (models != null && !models.isEmpty()) {
			CXLog.d(TAG, "models:" + models.size());
			synchronized (mApkModels) {
				mApkModels.clear();
				mApkModels.addAll(models);
			}
		}
		
		synchronized (this) {
			mReqState = ApkNetworkUtil.RequestState.END;
			notifyAll();
			CXLog.d(TAG, "request signal...");
			sendOnDataToUI(models);
		}
	}

	@Override
	public void onError(List<ApkModel> apps) {
		CXLog.d(TAG, "onError");
		synchronized (this) {
			mReqState = ApkNetworkUtil.RequestState.END;
			notifyAll();
			CXLog.d(TAG, "request signal...");
			sendOnErrorToUI(apps);
		}
	}

	public void register(IResponseTidyRecommendListener listener) {
		if (listener == null) {
			return;
		}
		boolean contains = false;
		synchronized (listeners) {
			for (WeakReference<IResponseTidyRecommendListener> listenerRef : listeners) {
				if (listenerRef.get() == listener) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				WeakReference<IResponseTidyRecommendListener> listenerRef = new WeakReference<IResponseTidyRecommendListener>(listener);
				listeners.add(listenerRef);
			}
		}
	}
	public void unregister(IResponseTidyRecommendListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			for (WeakReference<IResponseTidyRecommendListener> listenerRef : listeners) {
				if (listenerRef.get() == listener) {
					listeners.remove(listenerRef);
					break;
				}
			}
		}
	}

	public void sendOnDataToUI(final List<ApkModel> datas) {
		if (datas == null || datas.isEmpty()) {
			return;
		}
		CXLog.d(TAG, "sendOnDataToUI");
		synchronized (listeners) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The listener list is copied when the runnable runs, so listeners may
					// register or unregister during a callback without disturbing the loop.
					List<WeakReference<IResponseTidyRecommendListener>> snapshot = new ArrayList<WeakReference<IResponseTidyRecommendListener>>(listeners);
					for (WeakReference<IResponseTidyRecommendListener> listenerRef : snapshot) {
						IResponseTidyRecommendListener listener = listenerRef.get();
						if (listener != null) {
							listener.onResponseData(datas);
						}
					}
				}
			});

		}
	}

	/**
	 * Unlike data dispatch there is no empty check, so listeners get onError even for a null or
	 * empty list.
	 */
	public void sendOnErrorToUI(final List<ApkModel> apps) {
		CXLog.d(TAG, "sendOnErrorToUI");
		synchronized (listeners) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					List<WeakReference<IResponseTidyRecommendListener>> snapshot = new ArrayList<WeakReference<IResponseTidyRecommendListener>>(listeners);
					for (WeakReference<IResponseTidyRecommendListener> listenerRef : snapshot) {
						IResponseTidyRecommendListener listener = listenerRef.get();
						if (listener != null) {
							listener.onError(apps);
						}
					}
				}
			});

		}
	}

}
