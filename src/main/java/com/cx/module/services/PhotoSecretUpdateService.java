/*
 * Runs a one-time background pass that walks the safe-box folder and records each stored file in
 * the image search database. A preference flag, true by default, gates the pass. The flag is
 * cleared when the safe-box path gives no directory list, or after every album has been inserted
 * inside one committed transaction, so a run that throws is retried on the next call. setContext
 * must be called before doSecretUpdateAnalyse, because the worker thread reads mContext for both
 * preferences and paths. Each subdirectory is one album, and its files are read from a "photo"
 * child folder.
 */
package com.cx.module.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.GestureUtils;
import com.cx.module.data.model.ImagesModel;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXFileHelper;

import java.io.File;
import java.util.ArrayList;

public class PhotoSecretUpdateService {
    public static final String TAG = PhotoSecretUpdateService.class.getSimpleName();

    /**
     * 标志位：同步保险箱中数据至数据库
     */
    private static final String KEY_FIRST_SYNC_SECRET_DATA = "key_first_sync_secret_data";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PhotoSecretUpdateService sInstance;

    /**
     * Set by setContext and read later on the worker thread, without any locking.
     */
    private Context mContext;

    public static PhotoSecretUpdateService getInstance() {
        if (sInstance == null) {
            synchronized (PhotoSecretUpdateService.class) {
                if (sInstance == null) {
                    sInstance = new PhotoSecretUpdateService();
                }
            }
        }
        return sInstance;
    }


    /**
     * Returns this so calls can chain, as in
     * getInstance().setContext(ctx).doSecretUpdateAnalyse().
     */
    public PhotoSecretUpdateService setContext(Context context) {
        mContext = context;
        return this;
    }


    public void doSecretUpdateAnalyse() {
            // The lock covers only creating and starting the thread; the whole scan inside run
            // executes outside it.
            synchronized (this) {
                new Thread() {
                    @Override
                    public void run() {
                        boolean needFirstSync = CXPreferencesHelper.readBoolean(mContext, KEY_FIRST_SYNC_SECRET_DATA, true);
                        CXLog.d(TAG, "Test-Data doSecretUpdateAnalyse needFirstSync=" + needFirstSync);
                        if (needFirstSync) {
                            // 保险箱文件路径
                            String photoSecretPath = CloudUtils.getPhotoSecretPath(mContext);
                            CXLog.d(TAG, "doSecretUpdateAnalyse photoSecretPath = " + photoSecretPath);
                            ArrayList<String> directoryPathList = CXFileHelper.getDirectoryPath(photoSecretPath);
                            // With no directory list there is nothing to sync, so the flag is
                            // cleared for good and later calls skip the scan.
                            if (directoryPathList == null) {
                                CXPreferencesHelper.saveBoolean(mContext, KEY_FIRST_SYNC_SECRET_DATA, false);
                                CXLog.d(TAG, "doSecretUpdateAnalyse directoryPathList is null.");
                                return;
                            }

                            // The key is only logged as empty or not; it is not passed to the
                            // header read below.
                            String privateAlbumKey = GestureUtils.getPrivateAlbumKey();
                            CXLog.d(TAG, "privateAlbumKey isEmpty = " + TextUtils.isEmpty(privateAlbumKey));

                            NewImgSearchDbHelper dbHelper = NewImgSearchDbHelper.getInstance();
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // All inserts share one transaction, which is marked successful only
                            // after the outer loop finishes; an exception escaping the loop rolls
                            // every album back and leaves the flag true.
                            db.beginTransaction();
                            try {
                                for (String directoryPath : directoryPathList) {
                                    CXLog.d(TAG, "doSecretUpdateAnalyse directoryPath start = " + directoryPath);
                                    String photoAlbumName = CXFileHelper.getFlieNameFromPath(directoryPath);
                                    CXLog.d(TAG, "doSecretUpdateAnalyse photoAlbumName = " + photoAlbumName);
                                    // The album name is taken before the suffix is added, so a
                                    // directory ".../Trip" is named from itself but its files are
                                    // listed from ".../Trip/photo".
                                    directoryPath += "/photo";
                                    CXLog.d(TAG, "doSecretUpdateAnalyse directoryPath end = " + directoryPath);
                                    ArrayList<String> filePathList = CXFileHelper.getFilePath(directoryPath);
                                    // A null file list skips only this album; the other albums are
                                    // still inserted.
                                    if (filePathList == null)
                                        continue;
                                    for (String filePath : filePathList) {
                                        CXLog.d(TAG, "Test-Data doSecretUpdateAnalyse filePath = " + filePath);
                                        ImagesModel imagesModel = new ImagesModel();
                                        try {
                                            // data_added falls back to the current time in seconds
                                            // (millis / 1000) when the header is null, its time is
                                            // empty, or reading or parsing throws. For example, a
                                            // non-numeric add_dateTime makes Long.parseLong throw
                                            // NumberFormatException, and the catch below supplies
                                            // the fallback.
                                            CXAESUtil.ImgFileHeader imgFileHeader = CXAESUtil.decryptFileHasHeader(new File(filePath), null, true, null);
                                            CXLog.d(TAG, "Test-Data doSecretUpdateAnalyse dataTime = " + (imgFileHeader != null ? imgFileHeader.add_dateTime : ""));
                                            if (imgFileHeader != null && !TextUtils.isEmpty(imgFileHeader.add_dateTime)) {
                                                imagesModel.data_added = Long.parseLong(imgFileHeader.add_dateTime);
                                            } else {
                                                imagesModel.data_added = System.currentTimeMillis()/1000;
                                            }
                                            CXLog.d(TAG, "Test-Data doSecretUpdateAnalyse data_added = " + imagesModel.data_added);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            imagesModel.data_added = System.currentTimeMillis()/1000;
                                        }
                                        CXLog.d(TAG, "Test-Data doSecretUpdateAnalyse dataTime 002= " + imagesModel.data_added);
                                        imagesModel.setPath(filePath);
                                        // An empty album name is passed as null rather than "".
                                        dbHelper.insertSecretAssistant(imagesModel, TextUtils.isEmpty(photoAlbumName) ?
                                                null : photoAlbumName);
                                    }
                                    CXLog.d(TAG, "doSecretUpdateAnalyse NewImgSearchDbHelper.getInstance().insertSecretAssistant directoryPath = " + directoryPath);
                                }
                                db.setTransactionSuccessful();
                                CXPreferencesHelper.saveBoolean(mContext, KEY_FIRST_SYNC_SECRET_DATA, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // endTransaction always runs: it commits if
                                // setTransactionSuccessful was reached, otherwise it rolls back.
                                db.endTransaction();
                            }
                        }
                    }
                }.start();
            }
    }

}
