/*
 * Keeps a single shared list of DownloadTask objects, each identified by its model's package name,
 * and adds, resumes, stops and removes them. addTask restarts a task that is already listed
 * instead of adding it again, and puts a new task at the front of the list before starting it.
 * Batch adds and the file deletion that follows a removal run on a dedicated HandlerThread, off
 * the caller's thread. The list is a synchronized list; some loops lock the list itself and others
 * lock the TAG string.
 */
package com.cx.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cx.base.model.BaseFileModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXNetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;

/**
 * Implements the xUtils common and progress callbacks, but all seven callback methods below have
 * empty bodies.
 */
public class ResDownloadManager implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {
    private static final String TAG = "ResDownloadManager";

    private Context mContext;
    /**
     * Index 0 holds the most recently added task. Iterating this synchronized list requires
     * holding its lock.
     */
    private List<DownloadTask<? extends BaseFileModel>> downloadTasks = Collections.synchronizedList(new ArrayList<DownloadTask<? extends BaseFileModel>>());
    private static volatile ResDownloadManager instance;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    public ResDownloadManager(Context context) {
        this.mContext = context;
        mHandlerThread = new HandlerThread("ResDownloadManager");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Double-checked creation on a volatile field, locked on the TAG constant. Only the context
     * from the first call is kept; contexts passed to later calls are ignored.
     */
    public static ResDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new ResDownloadManager(context);
                }
            }
        }
        return instance;
    }

    public List<DownloadTask<? extends com.cx.base.model.BaseFileModel>> getAllTasks() {
        // Returns the live list, not a copy, so callers that iterate it must synchronize on it.
        return downloadTasks;
    }

    /**
     * 添加下载任务
     */
    public void addTask(DownloadTask<? extends BaseFileModel> task) {
        if (task == null) {
            return;
        }
        // Matching uses DownloadTask.equals; on a match the listed task is restarted and the
        // argument is dropped.
        synchronized (downloadTasks) {
            for (DownloadTask<? extends BaseFileModel> t : downloadTasks) {
                if (task.equals(t)) {
                    task = t;
                    task.startTask(null);
                    return;
                }
            }
            downloadTasks.add(0, task);
            task.startTask(null);
        }
    }

    public void addDownloadTasks(final List<? extends BaseFileModel> models, final String targetDir) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Takes the same TAG lock as stopAll, so a batch add and stopAll do not
                // interleave.
                synchronized (TAG) {
                    for (BaseFileModel model : models) {
                        DownloadTask<? extends BaseFileModel> downloadTask = getTaskByKey(model.packageName);
                        if (downloadTask == null) {
                            addTask(new DownloadTask(model, targetDir, true, model.from));
                            CXLog.d(TAG, "add new pre download ---->" + model.packageName);

                        } else {
                            // An existing task is resumed only when it is paused and Wi-Fi is
                            // connected; tasks in any other state are left alone.
                            if (downloadTask.getState() == DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE) {
                                if (CXNetHelper.isWifiConnected(mContext)) {
                                    downloadTask.startTask(null);
                                }
                            }
                        }
                    }
                }
            }
        });


    }

    public DownloadTask<? extends com.cx.base.model.BaseFileModel> getTaskByKey(String key) {
        synchronized (downloadTasks) {
            for (final DownloadTask task : downloadTasks) {
                // Returns the first task whose model package name equals the key, or null after
                // the loop if none does.
                if (task.getModel().packageName.equals(key)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 删除文件
     *
     * @param task
     * @param isDeleteFile
     */
    public void deleteDownloadedTask(final boolean isDeleteFile, final DownloadTask<? extends BaseFileModel> task) {
        if (task == null) {
            return;
        }
        // Only a downloading task is stopped first; tasks in other states are simply removed.
        if (task.getState() == DownloadManager.DownloadListener.DOWNLOAD_STATE_DOWNLOADING) {
            task.stopTask();
        }
        downloadTasks.remove(task);
        // Files are deleted later on the handler thread, after the task has already left the list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDeleteFile) {
                    new File(task.getFilePath()).delete();
                    new File(task.getTemFilePath()).delete();
                }
            }
        });
    }

    public void deleteDownloadedTasks(final boolean isDeleteFile, final List<DownloadTask<? extends BaseFileModel>> list) {
        Iterator<DownloadTask<? extends BaseFileModel>> iterator = list.iterator();
        while (iterator.hasNext()) {
            DownloadTask<? extends BaseFileModel> task = iterator.next();
            // Each task goes through the same stop, remove and deletion steps as a single delete.
            deleteDownloadedTask(isDeleteFile, task);
        }
    }

    public void deleteAllTasks(boolean isDeleteFile) {
        // iterate over a copy, deleteDownloadedTask removes from downloadTasks
        Iterator<DownloadTask<? extends BaseFileModel>> iterator = new ArrayList<DownloadTask<? extends BaseFileModel>>(downloadTasks).iterator();
        while (iterator.hasNext()) {
            DownloadTask<? extends BaseFileModel> task = iterator.next();
            deleteDownloadedTask(isDeleteFile, task);
        }
    }

    private void restoreState() {
        for (final DownloadTask task : downloadTasks) {
            // The partial download is looked for at the temp path with ".tmp" appended.
            File tempFile = new File(task.getTemFilePath() + ".tmp");
            if (new File(task.getFilePath()).exists()) {
                task.setState(DownloadManager.DownloadListener.DOWNLOAD_STATE_FINISH);
            } else {
                task.setState(DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE);
                long tempFileSize = tempFile.length();
                long totalFileSize = task.getModel().getSize();
                // Progress is partial size over model size: 500 of 1000 bytes gives 50. A size of
                // 0 gives 0, and 100 or more is capped at 96, so a task without its final file
                // never shows as complete.
                int percent = totalFileSize == 0L ? 0 : (int) (tempFileSize * 100 / totalFileSize);
                if (percent >= 100) {
                    percent = 96;
                }
                task.setProgress(percent);
            }
        }
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onSuccess(File result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    public void updateTask(DownloadTask<? extends BaseFileModel> task) {
        // Only paused tasks are restarted; any other state is left as it is.
        if (task.getState() == DownloadManager.DownloadListener.DOWNLOAD_STATE_PAUSE) {
            task.startTask(null);
        }
    }

    private long getCurrentPreDownloadTasksSize() {
        long size = 0;
        for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
            // Adds up model sizes of tasks that are not visible; two hidden tasks of 10 MB and 5
            // MB give 15 MB.
            if (!task.isVisible()) {
                size += task.getModel().getSize();
            }
        }
        return size;
    }

    public void stopAll() {
        // Stops tasks that are downloading or waiting to start; it holds the TAG lock, not the
        // list's own lock.
        synchronized (TAG) {
            for (DownloadTask<? extends BaseFileModel> task : downloadTasks) {
                if (task.getState() == DownloadManager.DownloadListener.DOWNLOAD_STATE_DOWNLOADING
                        || task.getState() == DownloadManager.DownloadListener.DOWNLOAD_STATE_WAIT) {
                    task.stopTask();
                }
            }
        }
    }
}
