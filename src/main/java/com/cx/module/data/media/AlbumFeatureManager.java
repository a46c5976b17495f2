/*
 * Builds fingerprints for the photos listed in the device's image store and caches them through
 * AlbumDbDao, skipping files under 50 KB, screenshots and paths already cached. start runs
 * startSync on a new thread; startSync clears isSyncedComplete, works through the list, then sets
 * the flag and wakes every thread blocked in waitSync under the shared lock.
 */
package com.cx.module.data.media;

import android.content.Context;

import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.data.utils.DataModuleUtils;
import com.cx.module.data.utils.PhotoPhash;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;

public class AlbumFeatureManager {
    private final static String TAG = "AlbumFeatureManager";
    private static volatile AlbumFeatureManager _instance;

    public static AlbumFeatureManager getInstance(Context context) {
        if (_instance == null) {
            synchronized (AlbumFeatureManager.class) {
                if (_instance == null) {
                    _instance = new AlbumFeatureManager(context);
                }
            }
        }
        return _instance;
    }

    private final Context mContext;
    /**
     * Starts true so that a waitSync call made before startSync clears it, including one racing
     * the thread from start, returns at once.
     */
    private volatile boolean isSyncedComplete = true; // 是否已同步指纹
    private final Object _lock = new Object();

    private AlbumFeatureManager(Context context) {
        mContext = context;
    }

    public void start() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                startSync();
            }
        }).start();
    }

    public void startSync() {
        isSyncedComplete = false;
        CXLog.i(TAG, "startSync...");
        long start = System.currentTimeMillis();
        try {
        AlbumDbDao dao = AlbumDbDao.getInstance(mContext);
        ArrayList<ImagesModel> list = ImagesDbDao.queryAll(
                mContext.getContentResolver(),
                ImagesDataManager.mDataFilter, false);

        for (int i = 0; i < list.size(); i++) {
            ImagesModel model = list.get(i);
            String filePath = model.getPath();
            // 50 * 1024 = 51200 bytes; a 40 KB image fails this test and is never fingerprinted.
            boolean isPic = model.getSize() >= 50 * 1024;
            if (isPic) {
                isPic = !DataModuleUtils.isScreenshotImage(mContext, filePath);
            }
            // Paths that already have a cached row are skipped, so repeated syncs only fingerprint
            // new photos.
            if (isPic && dao.query(filePath) == null) {
                ImagesModel imageSift = new ImagesModel();
                // 为照片创建指纹,并添加到数据库
                char[] sift = PhotoPhash.getFingerprint(filePath);
                if (sift != null) {
                    imageSift.setFeature(String.valueOf(sift));
                    imageSift.setPath(filePath);
                    imageSift.setLastModified(model.getLastModified());
                    dao.insert(imageSift);
                } else {
                    CXLog.e(TAG, "The Fingerprint is null, path=" + filePath);
                }

            }
        }

        } finally {
        // Runs in the finally block so that waiting threads are released even when the sync
        // throws.
        synchronized (_lock) {
            isSyncedComplete = true;
            _lock.notifyAll();// 同步完成后，通知其它线程：指纹已经准备就绪
        }
        }

        long used = System.currentTimeMillis() - start;
        CXLog.i(TAG, "Sync used time:" + used + "ms");
    }

    public boolean isSyncedComplete() {
        return isSyncedComplete;
    }

    /**
     * Checks the flag once without the lock and again under it, so a notify sent between the two
     * checks cannot be missed; an interrupt ends the wait and returns without the sync being done.
     */
    public void waitSync() {
        if (!isSyncedComplete) {
            synchronized (_lock) {
                try {
                    if (!isSyncedComplete) {
                        CXLog.i(TAG, "waitSync...");
                        _lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
