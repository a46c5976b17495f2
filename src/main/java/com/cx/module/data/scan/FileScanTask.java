/*
 * Scans one request's root directory in parallel and reports when done. start lists the root's
 * filtered entries, splits them into chunks run on a shared pool, and queues a wait runnable that
 * blocks on a latch. Each chunk counts that latch down once. Each chunk passes files to a
 * FileScanHandler and walks directories recursively up to a depth limit. When the latch opens or
 * the wait times out, the state becomes FINISH, the handler records the finish, and weakly held
 * listeners get onScanFinish. stopScan sets a flag that the walkers check between entries.
 */
package com.cx.module.data.scan;

import android.content.Context;

import com.cx.base.utils.CXStringUtils;
import com.cx.module.data.center.AbstractDataManager;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileScanTask {
    private static final String TAG = FileScanTask.class.getSimpleName();
    /**
     * Children of a top-level directory go to scanDir at depth 0, and each depth lists one level
     * further down. Depth 4 is the last that lists anything, so entries up to seven levels below
     * the root are seen.
     */
    private static final int MAX_DEPTH = 5;
    /**
     * Shared by every chunk of this task and set by stopScan. Nothing clears it, so a stopped task
     * cannot be resumed.
     */
    private final AtomicBoolean isBreak = new AtomicBoolean(false);
    protected ScanRequest mScanRequest = null;
    protected FileScanHandler mScanFileHandler;
    protected FileFilter filter = null;

    /**
     * Used as a divisor for the chunk count, size / 20 + 1, not as a thread count.
     */
    private static final int NUM_RUNNABLE = 20;
    /**
     * Static, so all tasks for all requests share one cached pool that grows as needed.
     */
    private static final ExecutorService mScanThreadPool = Executors.newCachedThreadPool();
    /**
     * Created in start only when the root can be listed.
     */
    private CountDownLatch mCountDownLatch = null;

    private FileScanManager.ScanState mState = FileScanManager.ScanState.INIT;

    public FileScanTask(Context context, ScanRequest scanRequest, Set<AbstractDataManager<?>> dataManagers) {
        mScanRequest = scanRequest;
        mScanFileHandler = new FileScanHandler(context, dataManagers);
        filter = new HJFileFilter();
        mState = FileScanManager.ScanState.INIT;
    }

    public void start() {
        CXLog.i(TAG, "Test-Data ----start----scanRequest=", mScanRequest, ",scanFileHandler:", mScanFileHandler);
        mState = FileScanManager.ScanState.SCANNING;
        // Raised to 120 seconds whenever the root lists successfully. If the root exists but
        // listing returns null, the waiter keeps 10 seconds and no latch is created.
        long awaitSeconds = 10;
        String path = mScanRequest.getPath();
        File rootFile = new File(path);
        // When the root does not exist, nothing is queued, so onScanFinish is never called for
        // this request.
        if (rootFile.exists()) {
            File[] fileList = rootFile.listFiles(filter);

            if (fileList != null) {
                if (awaitSeconds < 120) {
                    awaitSeconds = 120;
                }

                final int size = fileList.length;

                // For 45 entries this gives 3 chunks of 15. For 50 entries it gives 3 chunks with
                // len 16, and the last chunk starts at 32 and takes 18. For 0 entries it gives 1
                // empty chunk, which still counts the latch down.
                int numRunnable = size / NUM_RUNNABLE + 1;
                mCountDownLatch = new CountDownLatch(numRunnable);
                int len = size / numRunnable;
                for (int i = 0; i < numRunnable - 1; i++) {
                    File[] chunk = new File[len];
                    System.arraycopy(fileList, i * len, chunk, 0, len);
                    FileScanRunnable runnable = new FileScanRunnable(chunk);
                    mScanThreadPool.execute(runnable);
                }
                // The last chunk takes the remainder after the equal chunks, so every listed entry
                // is covered exactly once.
                int start = len * (numRunnable - 1);
                int newlen = size - start;
                File[] lastChunk = new File[newlen];
                System.arraycopy(fileList, start, lastChunk, 0, newlen);
                FileScanRunnable runnable = new FileScanRunnable(lastChunk);
                mScanThreadPool.execute(runnable);
            }

            // Queued after the chunks. The cached pool gives the waiter its own thread, so
            // blocking here does not hold up chunk work.
            mScanThreadPool.execute(new FileScanWaitRunnable(awaitSeconds));
        }
    }

    /**
     * Null and hidden files are rejected. Exclude entries match as substrings anywhere in the
     * path, so "cache" also excludes "/sdcard/mycache/x".
     */
    private boolean isLegalPath(File file) {
        if (file == null) {
            return false;
        }

        if (file.isHidden()) {
            return false;
        }

        Set<String> excludePath = mScanRequest.getExcludePath();
        if (excludePath != null && !excludePath.isEmpty()) {

            final String path = file.getPath();
            for (String p : excludePath) {
                if (path.contains(p)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Only raises the flag. Chunks stop at their next check, and the waiter still finishes the
     * task normally.
     */
    public void stopScan(Context context) {
        isBreak.set(true);
    }

    public FileScanManager.ScanState getState() {
        return mState;
    }

    /**
     * A task that is still scanning never asks for a rescan. Otherwise a rescan is due ten minutes
     * after the finish time stored by the handler.
     */
    public boolean needRescan(Context context) {
        if (mState != FileScanManager.ScanState.SCANNING) {
            long now = System.currentTimeMillis();
            long time = CXUtil.readLong(context, mScanRequest.toString(), 0);
            if (now - time > 10 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    private class FileScanRunnable implements Runnable {
        private final File[] mScanPaths;

        public FileScanRunnable(File[] paths) {
            mScanPaths = paths;
        }

        @Override
        public void run() {
            // Counts down even here, so the waiter is not held until its timeout by a chunk with
            // nothing to do.
            if (mScanPaths == null) {
                CXLog.e(TAG, "mScanPaths is null.");
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
                return;
            }

            long st = System.currentTimeMillis();
            try {
                for (File mScanPath : mScanPaths) {

                    if (mScanPath.exists()) {

                        // Files at the top level go straight to the handler. Directories are
                        // walked only when they are not hidden or excluded.
                        if (!mScanPath.isDirectory()) {
                            mScanFileHandler.findFile(mScanPath);
                        } else if (isLegalPath(mScanPath)) {
                            File[] fixSubFs = mScanPath.listFiles(filter);
                            if (fixSubFs != null) {
                                for (File subF : fixSubFs) {
                                    // The flag ends this directory's loop, and each later
                                    // top-level entry of the chunk stops at its first child.
                                    if (isBreak.get()) {
                                        CXLog.e(TAG, "ScanFile was BREAK");
                                        break;
                                    }

                                    if (subF.isDirectory()) {
                                        if (isLegalPath(subF)) {
                                            scanDir(0, subF);
                                        } else {
                                            CXLog.e(TAG, "not LegalPath." + subF);
                                        }
                                    } else {

                                        try {
                                            mScanFileHandler.findFile(subF);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        CXLog.e(TAG, "mScanPath is not exists!" + mScanPath.getPath());
                    }
                }
            } finally {
                // Counting down in finally means an exception in the walk still releases the latch
                // for this chunk.
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();

                    for (File mScanPath : mScanPaths) {
                        CXLog.i(TAG, "path:" + mScanPath.getAbsolutePath());
                    }
                    CXLog.i(TAG, "*********************** The mScanPath: arrived. used time:", System.currentTimeMillis() - st);
                } else {
                    CXLog.e(TAG, "mCountDownLatch is null.");
                }
            }
        }

        // 扫描单个文件夹
        private void scanDir(int depth, final File fixF) {

            // Checked before listing, so scanDir(5, ...) returns without reading the directory.
            if (depth >= MAX_DEPTH) {
                CXLog.e(TAG, "arrived MAX_DEPTH." + fixF);
                return;
            }

            if (fixF == null || !fixF.exists()) {
                return;
            }

            if (isBreak.get()) {
                return;
            }

            // The filter runs at every level, so only visible directories and files with an
            // accepted extension come back.
            File[] subFiles = fixF.listFiles(filter);

            if (subFiles != null) {
                for (File subF : subFiles) {
                    if (isBreak.get()) {
                        return;
                    }
                    if (subF.isDirectory()) {
                        if (isLegalPath(subF)) {
                            scanDir(depth + 1, subF);
                        }
                    } else {
                        mScanFileHandler.findFile(subF);
                    }
                }
            }

        }
    }

    private class FileScanWaitRunnable implements Runnable {
        private long mAwaitLen;

        private FileScanWaitRunnable(long awaitLen) {
            mAwaitLen = awaitLen;
        }

        @Override
        public void run() {
            CXLog.i(TAG, "FileScanWaitRunnable run...");

            long st = System.currentTimeMillis();
            try {
                // Returns once every chunk has counted down or after mAwaitLen seconds. On timeout
                // the finish still proceeds while chunks may still be running.
                mCountDownLatch.await(mAwaitLen, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mState = FileScanManager.ScanState.FINISH;

            // The handler stores the time and tells the managers before any listener runs, so
            // FileScanManager sees the finish only after the managers do.
            mScanFileHandler._scanFinish(mScanRequest);
            // The set is locked for the whole dispatch, matching the locking in register and
            // unregister.
            synchronized (mListeners) {
                for (WeakReference<OnScanRequestListener> wr : mListeners) {
                    OnScanRequestListener listener = wr.get();
                    if (listener != null) {
                        listener.onScanFinish(mScanRequest);
                    }
                }
            }

            CXLog.i(TAG, "-----------end------------");
            long end = System.currentTimeMillis();
            CXLog.i(TAG, "the scanRequest: " + mScanRequest + " task used time:", end - st);
        }
    }

    protected class HJFileFilter implements FileFilter {
        @Override
        public boolean accept(File pFs) {
            // Hidden directories are rejected, as are directories whose lowercased absolute path
            // contains either listed substring. All other directories pass.
            if (pFs.isDirectory()) {
                if (pFs.isHidden()) {
                    return false;
                }

                /**
                 * 排除一些特殊的文件夹
                 */
                final String fp = CXStringUtils.toLowerCase(pFs.getAbsolutePath());
                if (fp.contains("tencent/micromsg") || fp.contains("tencent/mobileqq")) {
                    return false;
                }
                return true;

            } else {

                String name = pFs.getName();

                // Derived as in findFile and lowercased before isAcceptFile, which compares the
                // extension as given.
                String postfix = name.substring(name.lastIndexOf(".") + 1, name.length()); // 获取文件后缀名
                String ext = null;
                if (postfix == null) {
                    ext = "";
                } else {
                    ext = postfix.toLowerCase();
                }

                return mScanFileHandler.isAcceptFile(pFs, name, ext);
            }

        }
    }

    /**
     * Weak references to listeners. FileScanManager registers itself here before any
     * caller-supplied listener.
     */
    private final Set<WeakReference<OnScanRequestListener>> mListeners = Collections.synchronizedSet(new HashSet<WeakReference<OnScanRequestListener>>());

    /**
     * The same instance is ignored on a second registration; the match is by identity while the
     * referent is alive.
     */
    public void registerOnScanListener(OnScanRequestListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mListeners) {
            for (WeakReference<OnScanRequestListener> wr : mListeners) {
                if (wr != null && wr.get() != null) {
                    if (wr.get() == listener) {
                        return;
                    }
                }
            }
            WeakReference<OnScanRequestListener> wr = new WeakReference<OnScanRequestListener>(listener);
            mListeners.add(wr);
        }
    }

    public void unRegisterOnScanListener(OnScanRequestListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mListeners) {
            for (WeakReference<OnScanRequestListener> wr : mListeners) {
                if (wr.get() == listener) {
                    mListeners.remove(wr);
                    break;
                }
            }
        }
    }

    public interface OnScanRequestListener {

        void onScanFinish(ScanRequest scanRequest);

    }
}
