/*
 * Moves gallery images into an encrypted private album and later decrypts them back into the
 * device media library. setSecretPhoto encrypts each full image with a header holding its source
 * path and add time, encrypts a copied thumbnail where one is needed, records the result through
 * NewImgSearchDbHelper and drops the source from the gallery data manager. decryptSyncScan starts
 * a DecryptSyncTask on its own thread; the task decrypts each .hz file, asks SysMediaScanner to
 * index the output and deletes the encrypted copy. Scan callbacks then write the original add time
 * back to the media store and drive progress, which sendProgressToUi posts to
 * ISyncProgressListener on the main thread.
 */
package com.cx.module.photo.data.group;

import android.content.ContentValues;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cx.base.utils.GestureUtils;
import com.cx.module.data.center.BusinessCenter;
import com.cx.module.data.center.ImagesDataManager;
import com.cx.module.data.model.ImagesModel;
import com.cx.base.CXApplication;
import com.cx.module.photo.db.NewImgSearchDbHelper;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.base.utils.SysMediaScanner;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXFileHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSecretManager {
    public static final String TAG = PhotoSecretManager.class.getSimpleName();
    /**
     * Main-thread handler, so sync listener callbacks run on the UI thread whichever thread
     * reports them.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Checked before each image in setSecretPhoto; once true the loop ends with updateStop.
     * Nothing in this class sets it back to false, so a caller must reset it before starting a new
     * run.
     */
    private boolean mAddSecretInterrupt = false;
    /**
     * Most recently started decrypt task; stopDecryptSyncTask reaches only this one.
     */
    private DecryptSyncTask mDecryptSyncTask;
    /**
     * Created by the first task run and reused by later tasks.
     */
    private SysMediaScanner mMedaSyncScanner;
    /**
     * Read by sendProgressToUi and replaced on every decryptSyncScan call.
     */
    public ISyncProgressListener mSyncProgressListener;

    public PhotoSecretManager(Context mContext) {
        this.mContext = mContext;
    }

    public void setAddSecretInterrupt(boolean addSecretInterrupt) {
        mAddSecretInterrupt = addSecretInterrupt;
    }

    //folderName 隐私相册分类名
    public boolean
    setSecretPhoto(ArrayList<ImagesModel> imgModels, boolean needExifDate, Context context, String folderName, SecretPhotoListener secretlistener) {
        // An empty folderName or a null list returns false before any file is touched. An empty
        // list runs no loop, reports completion and returns true, because count and total are both
        // 0.
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        if (imgModels == null) {
            return false;
        }
        String bigImagePath = null;
        int count = 0;
        int total = imgModels.size();
        // Root of the private album; the per-folder directories are created inside the loop.
        File privateAlbum = new File(CloudUtils.getPhotoSecretPath(mContext));
        if (!privateAlbum.exists()) {
            new File(CloudUtils.getPhotoSecretPath(mContext)).mkdirs();
        }
        ImagesDataManager internalDataManager = (ImagesDataManager) BusinessCenter.getDataManager(context, BusinessCenter.DataArea.SDCARD, ImagesDataManager.class);
        NewImgSearchDbHelper newImgSearch = NewImgSearchDbHelper.getInstance();
        for (ImagesModel imageModel : imgModels) {
            if (mAddSecretInterrupt) {
                secretlistener.updateStop();
                break;
            }
            //设置加密
            String yuanname = CXFileHelper.getFlieNameFromPath(imageModel.getPath()) + ".hz";
            // Reset to the folder directory for every image, because the file name is appended to
            // it below.
            bigImagePath = CloudUtils.getPhotoSecretPhotoPath(mContext, folderName);
            File bigPathFile = new File(bigImagePath);
            if (!bigPathFile.exists()) {
                new File(bigImagePath).mkdirs();
                CXLog.d(TAG, "!new File(bigImagePath).exists()");
            }
            // Defaults to the stored gallery add date. The EXIF branch divides milliseconds by
            // 1000, so a parsed value of 1,000,000,000,000 ms becomes 1,000,000,000, the same unit
            // that is later written back to DATE_ADDED.
            long imgAddTime = imageModel.getAdd_date();
            if (needExifDate) {
                try {
                    String path = imageModel.getPath();
                    ExifInterface exif = new ExifInterface(path);
                    String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    if (!TextUtils.isEmpty(datetime)) {
                        // EXIF DateTime uses colons in the date part and is parsed in the device's
                        // default time zone. A missing tag keeps the stored time, and a parse
                        // failure is caught below and also keeps it.
                        imgAddTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(datetime).getTime() / 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The target is the directory path followed by the name that buildFileName returns for
            // it.
            bigImagePath += CXFileHelper.buildFileName(bigImagePath, yuanname);
            CXLog.d(TAG, "setSecretPhoto imageModel.getPath = " + imageModel.getPath() + " entryPath = " + bigImagePath);
            //加密大图
            if (encryptBigImgFile(imageModel.getPath(), bigImagePath, imgAddTime)) {
                // The new record points at the encrypted file but keeps the source's add date and
                // MD5.
                ImagesModel iModel = new ImagesModel();
                iModel.setPath(bigImagePath);
                iModel.setAdd_date(imageModel.getAdd_date());
                iModel.setFileMd5(imageModel.getFileMd5());
                //小图加密

                boolean needThumb = CXFileHelper.isNeedCreateThumb(imageModel.getPath());
                CXLog.d(TAG, "Test-Data setSecretPhoto isNeedCreateThumb=" + needThumb);
                // The thumbnail is copied into the folder's thumbnail directory under the same .hz
                // name and encrypted in place. thumbnailPath is set only if both steps succeed, so
                // a stored record can lack a thumbnail.
                if (needThumb) {

                    String thumbnailName = CloudUtils.getPhotoSecretThumbPath(mContext, folderName) + yuanname;
                    CXLog.d(TAG, "Test-Data setSecretPhoto thumbnailPath = " + thumbnailName + " imageModel.getPath = " + imageModel.getPath());
                    boolean copyThumbnailIsSuccess = CXFileHelper.copyThumbnailFile(imageModel.getPath(), thumbnailName);
                    if (copyThumbnailIsSuccess) {
                        CXLog.d(TAG, "Test-Data setSecretPhoto copyThumbnailIsSuccess = true.");
                        if (encryptThumnailFile(thumbnailName)) {
                            //设置小图路径
                            iModel.thumbnailPath = thumbnailName;
                        }
                    }
                    CXLog.d(TAG, "Test-Data setSecretPhoto encryptThumnail end.");

                }
                // The row is inserted first, and only then is the source removed from the gallery
                // data and the search cache. If the insert fails, the encrypted image and
                // thumbnail are deleted and the source entry is left as it was.
                if (newImgSearch.insertSecretAssistant(iModel, folderName)) {
                    internalDataManager.delete(imageModel);
                    newImgSearch.clearCacheForImg(imageModel.getPath());
                    count++;
                    // count is 1-based here: the third image added reports 3 of total.
                    secretlistener.updateUiProgress(imageModel, count, total);
                } else {
                    new File(bigImagePath).delete();
                    if (!TextUtils.isEmpty(iModel.thumbnailPath)) {
                        new File(iModel.thumbnailPath).delete();
                    }
                }
            }
        }

        // A stopped run has already been reported through updateStop.
        if (!mAddSecretInterrupt) {
            secretlistener.addSercretComplete();
        }
        //统计
        if (bigImagePath != null) {
            try {
                CXMyLog.debugKeyValues("click-event",
                        new String[]{"type", "this-num", "num"},
                        new String[]{"gesture-add-secret",
                                String.valueOf(imgModels.size()),
                                "" + new File(bigImagePath).getParentFile().list().length});
            } catch (Exception e) {
            }
        }

        // Only a run that added every image succeeded.
        return count == total;
    }

    /**
     * Encrypts the thumbnail without a header into a .tmp sibling, then swaps it in for the plain
     * file. With no key it returns false and leaves the plain copy in place. If encryption fails,
     * the plain thumbnail is deleted; if the rename fails, the encrypted temp is deleted. In both
     * of those cases no thumbnail is left.
     */
    private boolean encryptThumnailFile(String thumbnailName) {
        String privateAlbumKey = GestureUtils.getPrivateAlbumKey();
        CXLog.d(TAG, "privateAlbumKey start");
        if (TextUtils.isEmpty(privateAlbumKey)) {
            return false;
        }
        CXLog.d(TAG, "privateAlbumKey end");
        File tmpFile = new File(thumbnailName + ".tmp");
        File file = new File(thumbnailName);
        File encryptFile = CXAESUtil.encryptFile(file, tmpFile, privateAlbumKey, null);
        CXLog.d(TAG, " encryptFile = " + encryptFile);
        if (encryptFile != null && encryptFile.exists()) {
            //删除未加密的小图
            file.delete();
            if (encryptFile.renameTo(file)) {
                return true;
            }
            encryptFile.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * Encrypts srcFile into destFile through a .tmp sibling. The header is the absolute source
     * path and the add time joined by a semicolon, for example /sdcard/DCIM/a.jpg;1500000000. The
     * source file itself is not deleted here.
     */
    private boolean encryptBigImgFile(String srcFile, String destFile, long imgAddTime) {
        File file = new File(srcFile);
        // A missing source returns false before the key is looked up or any temp file is created.
        if (!file.exists()) {
            return false;
        }
        File tmpFile = new File(destFile + ".tmp");
        CXLog.d(TAG, "Test-Data tempTargetFile.getAbsolutePath() = " + tmpFile.getAbsolutePath());
        String privateAlbumKey = GestureUtils.getPrivateAlbumKey();
        CXLog.d(TAG, "Test-Data encryptBigImgFile privateAlbumKey");
        if (TextUtils.isEmpty(privateAlbumKey)) {
            return false;
        }
        CXLog.d(TAG, "Test-Data encryptBigImgFile imgAddTime = " + imgAddTime);
        try {
            File encryptFile = CXAESUtil.encryptFile(file, tmpFile, privateAlbumKey, (file.getAbsolutePath() + ";" + imgAddTime).getBytes("UTF-8"));
            CXLog.d(TAG, "Test-Data encryptFile = " + encryptFile);
            boolean result = false;
            // An existing destination is deleted first so the rename can take its name.
            if (encryptFile != null && encryptFile.exists()) {
                File destFile1 = new File(destFile);
                if (destFile1.exists()) {
                    destFile1.delete();
                }
                result = encryptFile.renameTo(destFile1);
            }
            CXLog.d(TAG, "Test-Data result encryptFile = " + destFile);
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<ImagesModel> queryAllSecretByFolderName(String folderName) {
        return NewImgSearchDbHelper.getInstance().queryAllSecretByFolderName(folderName);
    }

    public void deleteSecretForSelectedList(ArrayList<String> secretNames) {
        NewImgSearchDbHelper.getInstance().deleteSecretPhotos(secretNames);
    }

    public void deleteSecretForImgPath(String secretImgPath) {
        NewImgSearchDbHelper.getInstance().deleteSecretPhoto(secretImgPath);
    }

    public void deleteSecretForImgModel(ImagesModel imageModel) {
        // The database row is removed only after the encrypted file has actually been deleted. If
        // that file is missing or cannot be deleted, the row and the thumbnail both stay.
        File imgFile = new File(imageModel.getPath());
        if (imgFile.exists()) {
            boolean result = imgFile.delete();
            if (result) {
                if (!TextUtils.isEmpty(imageModel.thumbnailPath)) {
                    File thumnailFile = new File(imageModel.thumbnailPath);
                    if (thumnailFile.exists()) {
                        thumnailFile.delete();
                    }
                }
                NewImgSearchDbHelper.getInstance().deleteSecretPhoto(imageModel.getPath());
            }
        }
    }

    public void updateSecretInfo(ImagesModel imagesModel) {
        NewImgSearchDbHelper.getInstance().updateSecretPhoto(imagesModel);
    }

    public void updateSecretInfo(ArrayList<ImagesModel> models) {
        NewImgSearchDbHelper.getInstance().updateSecretPhoto(models);
    }

    /**
     * Every call replaces the listener and the task. A task that is still running keeps working,
     * but stopDecryptSyncTask can no longer reach it.
     */
    public void decryptSyncScan(List<ImagesModel> syncList, ISyncProgressListener listener) {
        mSyncProgressListener = listener;
        mDecryptSyncTask = new DecryptSyncTask();
        mDecryptSyncTask.setDataList(syncList);
        new Thread(mDecryptSyncTask).start();
    }

    /**
     * Stopping is cooperative. The loop checks the flag only after a successful decrypt, and a
     * scan callback that sees it releases the scanner and reports SYNC_INTERRUPT.
     */
    public void stopDecryptSyncTask() {
        if (mDecryptSyncTask != null) {
            mDecryptSyncTask.stopSync();
        }
    }

    /**
     * Sets DATE_ADDED on the media store row whose DATA column equals imgPath. No row matches
     * until the scanner has indexed the file, which is why it is called from mediaScanFinish.
     */
    public static void updateMediaAddTime(String imgPath, String addtime) {
        CXLog.d(TAG, "Test-Data updateMediaAddTime imgPath=" + imgPath + ", timeAdd=" + addtime);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Files.FileColumns.DATE_ADDED, addtime);
        CXApplication.mAppContext.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.Images.Media.DATA + "=?", new String[]{imgPath});
    }

    /**
     * Called on the thread that runs setSecretPhoto: once after each stored image, updateStop when
     * the interrupt flag ends the loop, and addSercretComplete when the loop runs to the end.
     */
    public interface SecretPhotoListener {
        void updateUiProgress(ImagesModel imgModel, int nowProgress, int total);

        void updateStop();

        void addSercretComplete();
    }

    /**
     * args must match status. SYNC_PROGRESS takes progress, total, source path and decrypted path;
     * SYNC_ERROR takes an error id and a message; the other statuses take none. With no listener
     * set, the event is dropped.
     */
    public void sendProgressToUi(final int status, final Object... args) {
        ISyncProgressListener listener = mSyncProgressListener;
        if (listener != null) {
            mUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (status == ISyncProgressListener.SYNC_PROGRESS) {
                        mSyncProgressListener.onSyncProgress((Integer) args[0],
                                (Integer) args[1], (String) args[2], (String) args[3]);
                    } else if (status == ISyncProgressListener.SYNC_ERROR) {
                        mSyncProgressListener.onSyncError((Integer) args[0],
                                args[1].toString());
                    } else if (status == ISyncProgressListener.SYNC_FINISHED) {
                        mSyncProgressListener.onSyncFinished();
                    } else if (status == ISyncProgressListener.SYNC_INTERRUPT) {
                        mSyncProgressListener.onSyncInterrupt();
                    }
                }
            });
        }
    }

    /**
     * These status values are the ints that sendProgressToUi dispatches on.
     */
    public interface ISyncProgressListener {

        public static int SYNC_PROGRESS = 0;
        public static int SYNC_ERROR = 1;
        public static int SYNC_FINISHED = 2;
        public static int SYNC_INTERRUPT = 3;

        public void onSyncProgress(int progress, int total, String srcPath, String decryptPath);

        public void onSyncError(int errorId, String errorMsg);

        public void onSyncFinished();

        public void onSyncInterrupt();

    }

    /**
     * run works on its own thread while mediaScanFinish comes from the scanner. decryptedNum
     * counts files handed to the scanner plus items that failed, and progress counts completions;
     * the sync finishes once isDecryptedOver is set and the two counts are equal.
     */
    class DecryptSyncTask implements SysMediaScanner.ISysMediaScan,
            Runnable {

        private List<ImagesModel> mDataList;
        private volatile int progress;
        private int total;
        private int decryptedNum;
        private volatile boolean mIsStop;
        private boolean isDecryptedOver;
        /**
         * Runs the media store add-time updates away from the scan callback; it is shut down when
         * resources are released.
         */
        private ExecutorService mExeService = Executors.newFixedThreadPool(3);
        /**
         * Maps a decrypted path to the add time read from its header; each entry is removed once
         * it is written.
         */
        private Map<String, String> headerMap = Collections.synchronizedMap(new Hashtable<String, String>());
        /**
         * Maps a decrypted path to its encrypted path, so a progress event can report both.
         */
        private Map<String, String> pathMap = Collections.synchronizedMap(new Hashtable<String, String>());

        public void stopSync() {
            mIsStop = true;
        }

        public void setDataList(List<ImagesModel> list) {
            mDataList = list;
        }

        public void setData(ImagesModel model) {
            mDataList = new ArrayList<ImagesModel>();
            mDataList.add(model);
        }

        @Override
        public void run() {
            if (mMedaSyncScanner == null) {
                mMedaSyncScanner = new SysMediaScanner(mContext);
            }
            // The callback is registered before connecting, so scan completions reach
            // mediaScanFinish.
            mMedaSyncScanner.setScannerCallback(this);
            mMedaSyncScanner.startConnect();
            total = mDataList.size();
            try {
                CXMyLog.debugKeyValues("click-event",
                        new String[]{"type", "num"},
                        new String[]{"gesture-decrypt-secret",
                                String.valueOf(total)});
            } catch (Exception e) {
            }
            CXLog.d(TAG, "Test-Data PhotoSecretManager DecryptSyncTask total=" + total);
            for (int i = 0; i < total; i++) {
                ImagesModel imagesModel = mDataList.get(i);
                // Snapshot used to tell whether this item was already counted when an exception is
                // thrown.
                int decryptedBefore = decryptedNum;
                String encryptPath = imagesModel.getPath();
                CXLog.d(TAG, "Test-Data PhotoSecretManager DecryptSyncTask encryptPath ==>" + encryptPath);
                try {
                    File file = new File(encryptPath);
                    // Missing or non-.hz files are skipped without counting, so they add to
                    // neither decryptedNum nor progress.
                    if (file.exists() && file.getName().endsWith(".hz")) {
                        CXAESUtil.ImgFileHeader imgFileHeader = CXAESUtil.decryptFileHasHeader(file, GestureUtils.getPrivateAlbumKey(), false, null);
                        if (imgFileHeader != null) {
                            decryptedNum++;
                            // Both maps are filled before the scan is requested, so
                            // mediaScanFinish can look them up.
                            pathMap.put(imgFileHeader.imgDecryptPath, encryptPath);
                            headerMap.put(imgFileHeader.imgDecryptPath, imgFileHeader.add_dateTime);
                            //扫描解密后的文件进媒体库
                            if (mMedaSyncScanner.scanFile(imgFileHeader.imgDecryptPath, "")) {
                                CXLog.i(TAG, "Test-Data PhotoSecretManager 解密成功");
                            }
                            //删除加密文件及数据库记录
                            deleteSecretForImgModel(imagesModel);
                            // The stop flag is checked only after a successful decrypt, so the
                            // current file is always finished first.
                            if (mIsStop) {
                                CXLog.d(TAG, "Test-Data PhotoSecretManager decryptScanThread stop ==>" + i);
                                break;
                            }
                        } else {
                            CXLog.i(TAG, "PhotoSecretManager imgFileHeader == null 导致进度停留");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed item is counted once and progress is advanced directly. If the
                    // exception came after decryptedNum was already incremented, it is not
                    // incremented a second time.
                    if (decryptedNum == decryptedBefore) {
                        decryptedNum++;
                    }
                    updateProgress("", "");
                }
            }

            // Holds the same lock as updateProgress, so the final check and the isDecryptedOver
            // flag cannot interleave with a callback. If nothing was decrypted, or every scan has
            // already completed, the sync finishes here; otherwise the last updateProgress
            // finishes it.
            synchronized (this) {
                if (decryptedNum == 0 || decryptedNum == progress) {
                    sendProgressToUi(ISyncProgressListener.SYNC_FINISHED);
                    releaseSyncResources();
                }
                isDecryptedOver = true;
            }
        }

        @Override
        public void mediaScanFinish(final String path, Uri uri) {
            CXLog.d(TAG, "Test-Data PhotoSecretManager mediaScanFinish==>" + path + "," + progress + "," + total);
            mExeService.submit(new Runnable() {
                @Override
                public void run() {
                    // remove both reads and clears the entry, so a repeated callback for the same
                    // path gets null.
                    String timeAdd = headerMap.remove(path);
                    updateMediaAddTime(path, timeAdd);
                }
            });
            updateProgress(pathMap.get(path), path);
            // Releasing at this point only disconnects the scanner and the pool. SYNC_FINISHED
            // comes from updateProgress or from the final check in run.
            if (progress == total && mMedaSyncScanner != null) {
                releaseSyncResources();
            }
            if (mIsStop) {
                CXLog.d(TAG, "PhotoSecretManager decryptScanThread stop==>");
                releaseSyncResources();
                sendProgressToUi(ISyncProgressListener.SYNC_INTERRUPT);
            }
        }

        private synchronized void updateProgress(String encryptPath,
                                                 String decryptPath) {
            // Clamped so progress never goes past total: with total 3, a fourth completion still
            // reports 3.
            progress++;
            if (progress > total) {
                progress = total;
            }
            sendProgressToUi(ISyncProgressListener.SYNC_PROGRESS, progress,
                    total, encryptPath, decryptPath);
            // Finishes here only after the loop has ended; until then the final check in run
            // handles completion.
            if (isDecryptedOver && decryptedNum == progress) {
                sendProgressToUi(ISyncProgressListener.SYNC_FINISHED);
                releaseSyncResources();
            }
        }

        /**
         * Can run more than once. Tasks already submitted to the pool still complete after
         * shutdown.
         */
        private void releaseSyncResources() {
            if (mMedaSyncScanner != null) {
                mMedaSyncScanner.stopConnected();
                mMedaSyncScanner.setScannerCallback(null);
            }
            mExeService.shutdown();
        }
    }
}
