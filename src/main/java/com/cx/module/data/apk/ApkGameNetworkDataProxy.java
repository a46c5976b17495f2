/*
 * Runs game-info lookups for a list of ApkModels through ApkNetworkUtil and fans the answers out.
 * requestGame sets the state to ING and sends the list. The network util then calls onResponseGame
 * or onError, which set END, wake any thread blocked in waitRequestGame and post the result to
 * weakly held listeners on the main thread. A non-empty response also replaces the cached models
 * getGameDatas returns. The state is guarded by the proxy's monitor, and the cache and listeners
 * by their synchronized lists.
 */
package com.cx.module.data.apk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cx.module.data.model.ApkModel;
import com.cx.module.data.model.AppDataModel;
import com.cx.tools.loglocal.CXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkGameNetworkDataProxy implements
        ApkNetworkUtil.IResponseGameListener {
    private final static String TAG = "ApkGameNetworkDataProxy";

    public interface IResponseGameListener {

        void onResponseData(List<AppDataModel> models);

        void onError(List<ApkModel> failModels);
    }

    private volatile static ApkGameNetworkDataProxy instance;

    /**
     * INIT until the first request, ING while one is outstanding, END after either callback.
     */
    private ApkNetworkUtil.RequestState mReqState = ApkNetworkUtil.RequestState.INIT;
    private final Context mContext;
    /**
     * Weak references keep registration from holding listeners alive; cleared entries are skipped
     * on dispatch but never pruned.
     */
    private final List<WeakReference<IResponseGameListener>> listeners = Collections
            .synchronizedList(new ArrayList<WeakReference<IResponseGameListener>>());
    private final ApkNetworkUtil mNetworkUtil;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final List<ApkModel> mApkModels = Collections
            .synchronizedList(new ArrayList<ApkModel>());

    public static ApkGameNetworkDataProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkGameNetworkDataProxy.class) {
                if (instance == null) {
                    instance = new ApkGameNetworkDataProxy(context);
                }
            }
        }
        return instance;
    }

    /**
     * The network util receives the caller's context as given; only mContext is reduced to the
     * application context.
     */
    private ApkGameNetworkDataProxy(Context context) {
        mNetworkUtil = new ApkNetworkUtil(context);
        mNetworkUtil.register(this);
        mContext = context.getApplicationContext();
    }

    /**
     * Stops callbacks from the network util, but the singleton stays in place, so getInstance
     * afterwards returns this detached proxy.
     */
    public void destroy() {
        mNetworkUtil.unregister(this);
    }

    /**
     * Blocks the caller for up to 60 seconds until a callback sets END. wait releases this monitor
     * so the callbacks' synchronized blocks can run, and the loop recomputes the time left after
     * each wakeup: woken after 20 s with the state still ING, it waits about 40 s more. An
     * interrupt restores the flag and returns early.
     */
    public synchronized void waitRequestGame(List<ApkModel> models) {
        try {
            requestGame(models);
            CXLog.d(TAG, "request wait...");
            long deadline = System.currentTimeMillis() + 60 * 1000;
            long remaining = 60 * 1000;
            while (mReqState == ApkNetworkUtil.RequestState.ING && remaining > 0) {
                wait(remaining);
                remaining = deadline - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Walks backwards so removals do not shift unvisited entries. Every model with the package
     * name is removed, and the result is true if at least one was; null or empty names return
     * false.
     */
    public boolean remove(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        int removeCount = 0;
        synchronized (mApkModels) {
            for (int i = mApkModels.size() - 1; i >= 0; i--) {
                ApkModel model = mApkModels.get(i);
                if (packageName.equals(model.getPackageName())) {
                    mApkModels.remove(model);
                    removeCount++;
                }
            }
        }
        return removeCount > 0 ? true : false;
    }

    public synchronized ApkNetworkUtil.RequestState getState() {
        return mReqState;
    }

    public synchronized void requestGame(List<ApkModel> models) {
        // models must be non-null, since its size is logged before anything else.
        CXLog.d(TAG, "requestGame:" + models.size());
        this.mReqState = ApkNetworkUtil.RequestState.ING;
        mNetworkUtil.requestApkGameInfo(models);
    }

    @Override
    public void onResponseGame(List<AppDataModel> models, List<ApkModel> failModels) {
        // A null or empty response keeps the previous cache.
        if (models != null && !models.isEmpty()) {
            CXLog.d(TAG, "models:" + models.size());
            synchronized (mApkModels) {
                mApkModels.clear();
                for (AppDataModel appDataModel : models) {
                    mApkModels.add(appDataModel.apkModel);
                }
            }
        }
        synchronized (this) {
            this.mReqState = ApkNetworkUtil.RequestState.END;
            this.notifyAll();
            CXLog.d(TAG, "request signal...");
            sendOnDataToUI(models);
        }
    }

    /**
     * Returns the live synchronized list, not a copy; callers iterating it must hold its lock.
     */
    public List<ApkModel> getGameDatas() {
        return mApkModels;
    }

    @Override
    public void onError(int error, List<ApkModel> models) {
        CXLog.d(TAG, "onError");
        synchronized (this) {
            this.mReqState = ApkNetworkUtil.RequestState.END;
            this.notifyAll();
            CXLog.d(TAG, "request signal...");
            sendOnErrorToUI(models);
        }
    }

    /**
     * Ignores null and any listener already registered, compared by identity.
     */
    public void register(IResponseGameListener listener) {
        if (listener == null)
            return;
        synchronized (listeners) {
            for (WeakReference<IResponseGameListener> weak : listeners) {
                if (weak.get() == listener)
                    return;
            }
            WeakReference<IResponseGameListener> weak = new WeakReference<IResponseGameListener>(
                    listener);
            listeners.add(weak);
        }
    }

    /**
     * Removes only the first matching entry; register prevents duplicates anyway.
     */
    public void unregister(IResponseGameListener listener) {
        if (listener == null)
            return;
        synchronized (listeners) {
            for (WeakReference<IResponseGameListener> weak : listeners) {
                if (weak.get() == listener) {
                    listeners.remove(weak);
                    break;
                }
            }
        }
    }

    public void sendOnDataToUI(final List<AppDataModel> models) {
        // With no data, listeners hear nothing, though waiters were still woken by onResponseGame.
        if (models == null || models.isEmpty()) {
            return;
        }
        CXLog.d(TAG, "sendOnDataToUI");
        synchronized (listeners) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Copied at run time on the main thread, so listeners registered after the
                    // post still get the call, and a listener may unregister during dispatch
                    // without disturbing the loop.
                    List<WeakReference<IResponseGameListener>> snapshot = new ArrayList<WeakReference<IResponseGameListener>>(listeners);
                    for (WeakReference<IResponseGameListener> weak : snapshot) {
                        IResponseGameListener listener = weak.get();
                        if (listener == null)
                            continue;
                        listener.onResponseData(models);
                    }
                }
            });

        }
    }

    public void sendOnErrorToUI(final List<ApkModel> models) {
        // Posted even when models is null or empty, unlike sendOnDataToUI.
        CXLog.d(TAG, "sendOnErrorToUI");
        synchronized (listeners) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<WeakReference<IResponseGameListener>> snapshot = new ArrayList<WeakReference<IResponseGameListener>>(listeners);
                    for (WeakReference<IResponseGameListener> weak : snapshot) {
                        IResponseGameListener listener = weak.get();
                        if (listener == null)
                            continue;
                        listener.onError(models);
                    }
                }
            });

        }
    }
}
