/*
 * A singleton that starts one FileScanTask per ScanRequest and keeps the running tasks keyed by
 * request. It posts one all-finished callback to the main thread once the last task reports back.
 * scan checks the request, decides whether a rescan is due, initialises each manager's deal queue,
 * registers itself and an optional listener on a new task, and starts it. onScanFinish is called
 * from the task's wait runnable on a pool thread. It drops the finished request, and when none
 * remain it sets FINISH and notifies the weakly held listeners.
 */
package com.cx.module.data.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cx.module.data.center.AbstractDataManager;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manage scanning tasks
 */
public final class FileScanManager implements FileScanTask.OnScanRequestListener {
	private static final String TAG = FileScanManager.class.getSimpleName();

	private final Context mContext;
	/**
	 * Bound to the main looper, so onAllScanFinish runs on the UI thread whichever pool thread
	 * ends the last scan.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Keys use ScanRequest equality on the path and the exclude set, so a second equal request
	 * finds the task already running.
	 */
	private final ConcurrentHashMap<ScanRequest, FileScanTask> mFileScanRunnables = new ConcurrentHashMap<ScanRequest, FileScanTask>();
	/**
	 * INIT until the first scan. SCANNING once a task starts. FINISH after the last task reports
	 * back or after stop.
	 */
	private ScanState mScanState = ScanState.INIT;

	/**
	 * Weak references let listeners be collected without unregistering. Cleared entries are
	 * skipped during dispatch but stay in the set.
	 */
	private final Set<WeakReference<OnScanManagerListener>> mListeners = Collections.synchronizedSet(new HashSet<WeakReference<OnScanManagerListener>>());

	private FileScanManager(Context context) {
		mContext = context;
		mScanState = ScanState.INIT;
	}

	public boolean scan(ScanRequest scanRequest, Set<AbstractDataManager<?>> dataManagers) {
		return scan(scanRequest, dataManagers, null, false);
	}

	public boolean scan(ScanRequest scanRequest, Set<AbstractDataManager<?>> dataManagers, FileScanTask.OnScanRequestListener listener) {
		return scan(scanRequest, dataManagers, listener, false);
	}

	public boolean scan(ScanRequest scanRequest, Set<AbstractDataManager<?>> dataManagers, boolean isForce) {
		return scan(scanRequest, dataManagers, null, isForce);
	}

	/**
	 * 触发扫描
	 * 
	 * @param scanRequest
	 * @param dataManagers
	 * @param listener
	 * @param isForce
	 * @return true 开始扫描. false 不符合扫描
	 */
	synchronized public boolean scan(ScanRequest scanRequest, Set<AbstractDataManager<?>> dataManagers, FileScanTask.OnScanRequestListener listener, boolean isForce) {
		// A null or empty path is rejected before any manager queue or state is touched.
		if (!scanRequest.isValid()) {
			return false;
		}

		if (!needScan(scanRequest, isForce)) {
			CXLog.d(TAG, "No need Scan, the ScanRequest:" + scanRequest);
			return false;
		}

		// Queues are initialised before the task starts feeding files to these managers.
		for (AbstractDataManager<?> dataManager : dataManagers) {
			dataManager.initDealQueue();
		}

		mScanState = ScanState.SCANNING;
		CXLog.d(TAG, "Scanning... ScanRequest:" + scanRequest);

		FileScanTask runnable = new FileScanTask(mContext, scanRequest, dataManagers);
		// The manager registers itself first. A null listener is ignored by
		// registerOnScanListener.
		runnable.registerOnScanListener(this);
		runnable.registerOnScanListener(listener);
		// put replaces any entry for an equal request; a forced rescan has already removed and
		// stopped the old task in needScan.
		mFileScanRunnables.put(scanRequest, runnable);

		// start only lists the root and queues work on the pool, so scan returns without waiting
		// for the walk.
		runnable.start();
		return true;
	}

	@Override
	public void onScanFinish(ScanRequest scanRequest) {
		// With two requests running, the first finish only removes its own entry. FINISH and the
		// UI message come only when the map becomes empty.
		mFileScanRunnables.remove(scanRequest);
		if (mFileScanRunnables.isEmpty()) {
			mScanState = ScanState.FINISH;
			sendScanFinishMsgToUI();
		}
	}

	public void stop() {
		for (FileScanTask runnable : mFileScanRunnables.values()) {
			runnable.stopScan(mContext);
		}
		// Running tasks only get their break flag set. Their wait runnables still end later and
		// call onScanFinish.
		mFileScanRunnables.clear();
		mScanState = ScanState.FINISH;
	}

	/**
	 * If a task for the request is running, a forced call stops it and allows a new scan, and
	 * otherwise the task's needRescan decides. If none is running, a forced call always scans.
	 * Otherwise a scan is due when the stored finish time is over 600000 ms old. A never-scanned
	 * request reads 0, so it always passes.
	 */
	private boolean needScan(ScanRequest scanRequest, boolean isForce) {
		if (mFileScanRunnables.containsKey(scanRequest)) {
			FileScanTask scanTask = mFileScanRunnables.get(scanRequest);
			if (isForce) {
				scanTask.stopScan(mContext);
				mFileScanRunnables.remove(scanRequest);
				return true;
			} else {
				return scanTask.needRescan(mContext);
			}
		} else {
			if (isForce) {
				return true;
			}
			long now = System.currentTimeMillis();
			long time = CXUtil.readLong(mContext, scanRequest.toString(), 0);
			if (now - time > 10 * 60 * 1000) {
				return true;
			}
		}
		return false;
	}

	public ScanState getScanState() {
		return mScanState;
	}

	private static volatile FileScanManager _instance = null;
	private static Object instanceLock = new Object();

	/**
	 * Double-checked locking on a volatile field. The context from the first call is kept, and
	 * later arguments are ignored.
	 */
	public static FileScanManager getInstance(Context context) {
		if (_instance == null) {
			synchronized (instanceLock) {
				if (_instance == null) {
					_instance = new FileScanManager(context);
				}
			}
		}
		return _instance;
	}

	protected void sendScanFinishMsgToUI() {
		synchronized (this) {
			// Listeners are copied under the set's lock and called outside it, so a callback can
			// register or unregister without disturbing the loop.
			mUiHandler.post(new Runnable() {

				@Override
				public void run() {
					Set<WeakReference<OnScanManagerListener>> snapshot;
					synchronized (mListeners) {
						snapshot = new HashSet<WeakReference<OnScanManagerListener>>(mListeners);
					}
					for (Iterator<WeakReference<OnScanManagerListener>> iterator = snapshot.iterator(); iterator.hasNext();) {
						WeakReference<OnScanManagerListener> wr = iterator.next();
						OnScanManagerListener listener = wr.get();
						CXLog.i("BaseModel", " sendMessage:" + listener);
						if (listener != null) {
							listener.onAllScanFinish();
						}
					}
				}
			});
		}
	}

	public void registerOnScanListener(OnScanManagerListener listener) {
		if (listener == null) {
			return;
		}

		// The same instance is not added twice; the match is by identity on the referent.
		for (WeakReference<OnScanManagerListener> wr : mListeners) {
			if (wr != null && wr.get() != null) {
				if (wr.get() == listener) {
					return;
				}
			}
		}
		WeakReference<OnScanManagerListener> wr = new WeakReference<OnScanManagerListener>(listener);
		mListeners.add(wr);
	}

	public void unRegisterOnScanListener(OnScanManagerListener listener) {
		if (listener == null) {
			return;
		}

		// Removes the first reference whose referent is the listener; cleared references stay.
		for (WeakReference<OnScanManagerListener> wr : mListeners) {
			if (wr.get() == listener) {
				mListeners.remove(wr);
				break;
			}
		}
	}

	public static enum ScanState {
		INIT, SCANNING, FINISH
	}

	public interface OnScanManagerListener {

		void onAllScanFinish();

	}

}
