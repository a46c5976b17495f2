/*
 * Wraps one xUtils HTTP GET download of a DownloadBean and turns the library callbacks into
 * DownloadBean status codes for two weakly held listeners: the manager and the requesting caller.
 * The constructor fixes the key and final path; start builds request parameters once and submits
 * them, saving to a temporary file that onSuccess renames to the final path. stop sets
 * canceledByUser and reports CANCELLED itself, which suppresses later CANCELLED or ERROR reports
 * from onCancelled and onError. onLoading updates the bean's length, current and progress before
 * notifying both listeners.
 */
package com.priravia.wanliu.puse.download;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class DownloadTask<T extends DownloadBean> implements Callback.ProgressCallback<File> {
    public static final String CANCELED_BY_USER = "cancelled by user";
    private String key;// 唯一标识
    private T mT;
    /**
     * Set by stop and reset at every start; while true, onCancelled and onError report nothing.
     */
    private boolean canceledByUser;
    /**
     * Both listeners are held weakly, so the task keeps neither alive; once one is collected its
     * callbacks are skipped silently.
     */
    private WeakReference<OnDownloadListenerForWhere<T>> mDownloadListenerForWhereWref;// 用户界面回调
    private WeakReference<OnDownloadListenerForManager<T>> mDownloadListenerForManagerWref;// 下载管理回调
    private RequestParams mRequestParams;
    private Callback.Cancelable mCancelable;
    private String where;// 发起请求的地点、即请求来源

    /**
     * Overwrites the bean's path with the computed download path, creating the directory, and
     * copies the key once, so later changes to the bean's key are not seen by getKey.
     */
    public DownloadTask(String where, String downloadPath, T t, OnDownloadListenerForWhere<T> onDownloadListener) {
        this.where = where;
        key = t.getKey();
        t.setPath(DownloadBean.gestDownloadPath(downloadPath, t));
        mT = t;
        if (onDownloadListener != null) {
            mDownloadListenerForWhereWref = new WeakReference<>(onDownloadListener);
        }
    }

    private void onManagerCallback(int msgWhat, final String where, Object obj) {
        if (mDownloadListenerForManagerWref != null && mDownloadListenerForManagerWref.get() != null) {
            mDownloadListenerForManagerWref.get().onManagerCallback(msgWhat, where, this, mT, obj);
        }
    }

    private void onWhereCallback(int msgWhat, Object obj) {
        if (mDownloadListenerForWhereWref != null && mDownloadListenerForWhereWref.get() != null) {
            mDownloadListenerForWhereWref.get().onWhereCallback(msgWhat, mT, obj);
        }
    }

    public String getKey() {
        return key == null ? key = "" : key;
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        if (!canceledByUser) {
            onManagerCallback(DownloadBean.STATUS_CANCELLED, where, cex);
            onWhereCallback(DownloadBean.STATUS_CANCELLED, cex);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (!canceledByUser) {
            onManagerCallback(DownloadBean.STATUS_ERROR, where, ex);
            onWhereCallback(DownloadBean.STATUS_ERROR, ex);
        }
    }

    /**
     * Goes to the manager only and is not suppressed by canceledByUser; DownloadManager uses it to
     * drop this task's entry.
     */
    @Override
    public void onFinished() {
        onManagerCallback(DownloadBean.STATUS_FINISHED, where, null);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (mT != null) {
            mT.setLength(total);
            mT.setCurrent(current);
            // Example: total 2000, current 500 gives 50000 / 2000 = 25. With total 0 and current
            // 300 the divisor is 300 * 100, giving 1; with both 0 the divisor is 100, giving 0.
            mT.setProgress((int) ((current * 100) / (total == 0 ? (current != 0 ? current : 1) * 100 : total)));
        }
        if (mDownloadListenerForManagerWref != null && mDownloadListenerForManagerWref.get() != null) {
            mDownloadListenerForManagerWref.get().onManagerCallback(DownloadBean.STATUS_LOADING, where, this, mT, null);
        }
        if (mDownloadListenerForWhereWref != null && mDownloadListenerForWhereWref.get() != null) {
            mDownloadListenerForWhereWref.get().onWhereCallback(DownloadBean.STATUS_LOADING, mT, null);
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onSuccess(final File result) {
        // The download goes to path + "_tp" and is renamed to the final path. If the rename fails
        // the temporary file is deleted and ERROR is reported instead of SUCCESS.
        if (!result.renameTo(new File(mT.getPath()))) {
            result.delete();
            // Routing through onError means nothing is reported if stop was called before the
            // rename failed.
            onError(new Throwable("rename of downloaded file failed"), false);
            return;
        }
        onManagerCallback(DownloadBean.STATUS_SUCCESS, where, result);
        onWhereCallback(DownloadBean.STATUS_SUCCESS, result);
    }

    /**
     * start also calls this directly right after submitting the request.
     */
    @Override
    public void onWaiting() {
        onManagerCallback(DownloadBean.STATUS_WAITING, where, null);
        onWhereCallback(DownloadBean.STATUS_WAITING, null);
    }

    public void setDownListener(OnDownloadListenerForWhere<T> onDownloadListener) {
        if (onDownloadListener != null) {
            mDownloadListenerForWhereWref = new WeakReference<>(onDownloadListener);
        }
    }

    /**
     * Returns false and reports ERROR when the bean is null, its url is empty, or the request call
     * returned null. Parameters are built only on the first call, so a restart reuses them,
     * including the executor given the first time; a null listener leaves the previous manager
     * listener in place.
     */
    public boolean start(Executor executor, OnDownloadListenerForManager<T> onDownloadListener) {
        if (onDownloadListener != null) {
            mDownloadListenerForManagerWref = new WeakReference<>(onDownloadListener);
        }
        boolean result = true;
        if (mT == null || mT.getUrl().length() == 0) {
            result = false;
        } else {
            if (mRequestParams == null) {
                mRequestParams = new RequestParams(mT.getUrl());
                mRequestParams.setAutoResume(true);
                mRequestParams.setAutoRename(false);
                mRequestParams.setUseCookie(false);
                // The download is written here, and auto-resume lets the library continue from a
                // partial file at this path.
                final String tempFilePath = mT.getPath() + "_tp";// 临时文件路径
                mRequestParams.setSaveFilePath(tempFilePath);
                // Each redirect builds new parameters from the Location header with the same save
                // path and flags and reuses this handler, so a chain of redirects follows the same
                // rule.
                mRequestParams.setRedirectHandler(new RedirectHandler() {
                    @Override
                    public RequestParams getRedirectParams(UriRequest request) {
                        String location = request.getResponseHeader("Location");
                        RequestParams requestParams = new RequestParams(location);
                        requestParams.setAutoResume(true);
                        requestParams.setAutoRename(false);
                        requestParams.setUseCookie(false);
                        requestParams.setSaveFilePath(tempFilePath);
                        requestParams.setRedirectHandler(this);
                        requestParams.setCancelFast(true);
                        return requestParams;
                    }
                });
                if (executor != null) {
                    mRequestParams.setExecutor(executor);
                }
                mRequestParams.setCancelFast(true);
            }
            canceledByUser = false;
            mCancelable = x.http().get(mRequestParams, this);
            onWaiting();
            if (mCancelable == null) {
                result = false;
            }
        }
        if (!result) {
            onError(new Throwable("maybe url is empty!"), false);
        }
        return result;
    }

    /**
     * Does nothing if start never produced a request; otherwise the flag is set before cancelling
     * so callbacks raised by the cancellation are suppressed, and CANCELLED is reported with the
     * CANCELED_BY_USER message.
     */
    public void stop() {
        if (mCancelable != null) {
            canceledByUser = true;
            mCancelable.cancel();
            Callback.CancelledException cancelledException = new Callback.CancelledException(CANCELED_BY_USER);
            onManagerCallback(DownloadBean.STATUS_CANCELLED, where, cancelledException);
            onWhereCallback(DownloadBean.STATUS_CANCELLED, cancelledException);
        }
    }

    @Override
    public String toString() {
        return key + ":" + super.toString();
    }

    /**
     * msgWhat is a DownloadBean status code; obj is an exception, the downloaded File or null.
     */
    public interface OnDownloadListenerForManager<T extends DownloadBean> {
        void onManagerCallback(int msgWhat, final String where, DownloadTask<T> downloadTask, T t, Object obj);
    }

    public interface OnDownloadListenerForWhere<T extends DownloadBean> {
        void onWhereCallback(int msgWhat, T t, Object obj);
    }
}
