/*
 * Keeps one shared manager that starts DownloadTasks on a common PriorityExecutor and tracks them
 * in lists grouped by the caller's "where" string. addTask first stops any task with the same key
 * in that group, then registers the new one through a weak reference and starts it with this
 * manager as its listener, so its FINISHED callback removes its entry. Because entries are weak, a
 * task nobody else holds can be collected and then drops out of every lookup. The map and lists
 * use no locking.
 */
package com.priravia.wanliu.puse.download;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.task.PriorityExecutor;

public class DownloadManager implements DownloadTask.OnDownloadListenerForManager {

    private static final int MAX_DOWNLOAD_THREAD = 3;
    private static volatile DownloadManager instance;
    /**
     * One executor shared by every task, sized by MAX_DOWNLOAD_THREAD.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    private Map<String, List<WeakReference<DownloadTask>>> taskWrefListMap = new HashMap<>();

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates and stores an empty list on first use, so callers never get null; even a lookup
     * leaves an empty list in the map.
     */
    private List<WeakReference<DownloadTask>> getTaskWrefList(final String where) {
        List<WeakReference<DownloadTask>> taskWrefList = taskWrefListMap.get(where);
        if (taskWrefList == null) {
            taskWrefList = new ArrayList<>();
            taskWrefListMap.put(where, taskWrefList);
        }
        return taskWrefList;
    }

    /**
     * Stopping first cancels an earlier task with the same key, which reports CANCELLED to its own
     * listeners, before the new task is registered and started.
     */
    public void addTask(final String where, DownloadTask downloadTask) {
        stopTask(where, downloadTask.getKey());
        List<WeakReference<DownloadTask>> taskWrefList = getTaskWrefList(where);
        taskWrefList.add(new WeakReference<>(downloadTask));
        downloadTask.start(executor, this);// 开始下载
    }

    /**
     * Removes only the first live task with a matching key and does not stop it; the break is
     * required because removing during a for-each would make the next iteration throw
     * ConcurrentModificationException.
     */
    public void deleteTask(final String where, final String keyVersion) {
        List<WeakReference<DownloadTask>> taskWrefList = getTaskWrefList(where);
        for (WeakReference<DownloadTask> taskWref : taskWrefList) {
            if (taskWref != null) {
                DownloadTask task = taskWref.get();
                if (task != null) {
                    if (task.getKey().equals(keyVersion)) {
                        taskWrefList.remove(taskWref);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the first live entry whose task key matches, skipping cleared references, or null.
     */
    public WeakReference<DownloadTask> getTaskWref(final String where, final String keyVersion) {
        List<WeakReference<DownloadTask>> taskWrefList = getTaskWrefList(where);
        for (WeakReference<DownloadTask> taskWref : taskWrefList) {
            if (taskWref != null) {
                DownloadTask task = taskWref.get();
                if (task != null) {
                    if (task.getKey().equals(keyVersion)) {
                        return taskWref;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The identity check keeps a task from removing a different task with the same key that
     * replaced it in the list; other status codes are ignored.
     */
    @Override
    public void onManagerCallback(int msgWhat, final String where, DownloadTask task, DownloadBean content, Object obj) {
        switch (msgWhat) {
            case DownloadBean.STATUS_FINISHED:
                WeakReference<DownloadTask> finishedWref = getTaskWref(where, task.getKey());
                if (finishedWref != null && finishedWref.get() == task) {
                    getTaskWrefList(where).remove(finishedWref);
                }
                break;
        }
    }

    /**
     * Returns true after stopping and removing the first live match; the immediate return avoids
     * continuing the for-each after the list was changed. The task's CANCELLED callbacks run
     * before its removal.
     */
    public boolean stopTask(final String where, String key) {
        List<WeakReference<DownloadTask>> taskWrefList = getTaskWrefList(where);
        DownloadTask task;
        for (WeakReference<DownloadTask> taskWref : taskWrefList) {
            if (taskWref != null) {
                task = taskWref.get();
                if (task != null && task.getKey().equals(key)) {
                    task.stop();
                    taskWrefList.remove(taskWref);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the group from the front, stopping each task still alive.
     */
    public void stopTasks(final String where) {
        List<WeakReference<DownloadTask>> taskWrefList = getTaskWrefList(where);
        while (taskWrefList.size() != 0) {
            WeakReference<DownloadTask> taskWref = taskWrefList.get(0);
            if (taskWref != null && taskWref.get() != null) {
                taskWref.get().stop();
            }
            // 已被回收的条目也要移除，否则循环无法结束
            taskWrefList.remove(0);
        }
    }
}
