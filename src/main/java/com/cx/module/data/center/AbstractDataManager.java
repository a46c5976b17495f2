/*
 * Base class for managers that load, index and delete models of one BusinessCenter data area and
 * deliver results to listeners on the main thread. asyncLoadData runs the subclass's loadData on a
 * new thread, one load at a time. It then posts the result map and, when isDealFinish is true, a
 * finish signal to every live listener. Listeners are held through weak references tied to a
 * ReferenceQueue, so collected ones are pruned on the next register. Subclasses supply scanning,
 * per-file handling, deletion and grouping; this class adds bulk deletion and encrypted log
 * writing.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.cx.base.CXApplication;
import com.cx.base.model.BaseModel;
import com.cx.base.model.FileInfo;
import com.cx.base.utils.CXJSONUtil;
import com.cx.base.utils.CXRSAUtil;
import com.cx.module.data.scan.ScanRequest;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class AbstractDataManager<T extends BaseModel> {
    public static final String DEFAULT_NODE = "data";
    /**
     * getClass() resolves to the concrete subclass, so each manager logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;
    private List<String> types = null;
    private BusinessCenter.DataArea mDataArea = BusinessCenter.DataArea.INBOX;

    protected ReferenceQueue<IGetDataListener<T>> mListenerReferenceQueue = null;
    /**
     * Weak references let a registered screen be garbage-collected without unregistering; the
     * queue above reports which references went empty.
     */
    protected List<WeakReference<IGetDataListener<T>>> mWeakListenerArrayList = null;

    public interface IGetDataListener<T> {
        void loadedData(Map<String, List<T>> treeMap);

        void loadFinish();
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean isRequest = new AtomicBoolean(false);


    public AbstractDataManager(Context context, BusinessCenter.DataArea area, List<String> types) {
        mContext = context.getApplicationContext();
        this.types = types;
        this.mDataArea = area;
        mListenerReferenceQueue = new ReferenceQueue<IGetDataListener<T>>();
        mWeakListenerArrayList = Collections.synchronizedList(new ArrayList<WeakReference<IGetDataListener<T>>>());
    }

    public List<String> getTypes() {
        return types;
    }

    public BusinessCenter.DataArea getDataArea() {
        return mDataArea;
    }

    public void asyncLoadData(final BusinessModel model) {
        CXLog.d(TAG, "asyncLoadData invoke.");
        // compareAndSet claims the flag atomically; a call made while a load is running returns at
        // once, and its model is dropped, not queued.
        if (!isRequest.compareAndSet(false, true)) return;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    isRequest.set(true);
                    CXLog.d(TAG, "asyncLoadData Request:" + mDataArea);
                    // The map is dereferenced just below, so loadData is expected to return a map
                    // rather than null.
                    Map<String, List<T>> datas = loadData(model);

                    // values().size() counts map entries, equal to the key count, not the total
                    // number of models.
                    CXLog.d(TAG, "asyncLoadData:" + datas.keySet().size() + " "
                            + datas.values().size());
                    sendloadedDataToUI(datas);

                    if (isDealFinish()) {
                        CXLog.d(TAG, "asyncLoadData, isAllDealFinish: true.");
                        sendloadFinishMsgToUI();
                    }
                } finally {
                    // Clearing the flag in finally lets later loads start even if loadData throws.
                    isRequest.set(false);
                }
            }
        }
        );
        thread.start();
    }

    /**
     * Collects the models whose subclass delete reports success, but deletes each model's file at
     * getPath() whether or not that succeeded. Null or empty input returns null, not an empty
     * list.
     */
    public List<T> delete(List<T> removes) {
        if (removes == null || removes.isEmpty()) return null;
        long now = System.currentTimeMillis();

        List<T> deletes = new ArrayList<T>();
        for (int i = 0; i < removes.size(); i++) {
            T dataModel = removes.get(i);
            if (delete(dataModel)) {
                deletes.add(dataModel);
            }

            File f = new File(dataModel.getPath());
            if (f.exists()) f.delete();
        }

        CXLog.d(TAG, "deleteList time used:" + (System.currentTimeMillis() - now) + "ms. size:" + removes.size());
        return deletes;
    }

    /**
     * Returns the ids whose delete(long) failed, so an empty list means every delete succeeded;
     * null or empty input returns null.
     */
    public List<Long> deleteByIds(List<Long> arrIds) {
        if (arrIds == null || arrIds.isEmpty()) return null;
        List<Long> deleteFailedIds = new ArrayList<Long>();
        for (long dataId : arrIds) {
            boolean deleteResult = delete(dataId);
            if (!deleteResult) {
                deleteFailedIds.add(dataId);
            }
        }
        return deleteFailedIds;
    }

    public abstract boolean delete(T model);
    public abstract boolean delete(long id);
    public abstract boolean renameModel(T model, String newPath);

    public abstract Map<String, List<T>> loadData(BusinessModel model);

    public void putFile(FileInfo fi) {
        CXLog.d(TAG, "putFile." + fi.getPath());
        putFile(fi.getPath());
    }

    /**
     * Empty paths are ignored. Other paths are made absolute before dealFile, so a relative
     * "a.apk" resolves against the process working directory. The map dealFile returns is
     * discarded here.
     */
    public void putFile(String filePath) {
        if (CXUtil.isEmpty(filePath)) {
            return;
        } else {
            CXLog.d(TAG, "putFile." + filePath);
            File targetFile = new File(filePath);
            String absolutePath = targetFile.getAbsolutePath();
            dealFile(absolutePath);
        }
    }

    public abstract void scanFinish(ScanRequest request);

    protected abstract Map<String, List<T>> dealFile(String path);

    protected abstract boolean isDealModel(File file);

    /**
     * The default false means asyncLoadData never sends loadFinish unless a subclass overrides
     * this.
     */
    protected boolean isDealFinish() {
        return false;
    }

    /**
     * Null or empty maps send nothing. The lock covers only posting; the listener list is walked
     * later, when the runnable runs on the main thread.
     */
    protected void sendloadedDataToUI(final Map<String, List<T>> datas) {
        if (datas == null || datas.isEmpty()) return;
        CXLog.d(TAG, "sendloadedDataToUI");

        synchronized (mWeakListenerArrayList) {
            mUiHandler.post(new Runnable() {
                public void run() {
                    for (WeakReference<IGetDataListener<T>> weakListener : mWeakListenerArrayList) {
                        IGetDataListener<T> listener = weakListener.get();
                        if (listener != null) {
                            listener.loadedData(datas);
                        }
                    }
                }
            });
        }
    }

    protected void sendloadFinishMsgToUI() {
        CXLog.d(TAG, "sendloadFinishMsgToUI");
        synchronized (mWeakListenerArrayList) {
            mUiHandler.post(new Runnable() {
                public void run() {
                    for (WeakReference<IGetDataListener<T>> weakListener : mWeakListenerArrayList) {
                        IGetDataListener<T> listener = weakListener.get();
                        if (listener != null) {
                            listener.loadFinish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Drains the reference queue first, dropping references whose listeners were collected. It
     * then ignores a listener already present, compared by identity, and otherwise adds a weak
     * reference that enqueues on collection. A listener referenced by nothing else is dropped
     * silently.
     */
    public void register(IGetDataListener<T> addListener) {
        if (addListener == null) return;
        synchronized (mWeakListenerArrayList) {
            Reference<? extends IGetDataListener<T>> oldRef = null;
            while ((oldRef = mListenerReferenceQueue.poll()) != null) {
                mWeakListenerArrayList.remove(oldRef);
            }

            for (WeakReference<IGetDataListener<T>> ref : mWeakListenerArrayList) {
                IGetDataListener<T> listener = ref.get();
                if (listener == addListener) {
                    return;
                }
            }

            WeakReference<IGetDataListener<T>> addRef = new WeakReference<IGetDataListener<T>>(addListener, mListenerReferenceQueue);
            mWeakListenerArrayList.add(addRef);
        }
    }

    /**
     * Removes the first reference whose referent is this exact object; breaking right after remove
     * stops iteration over the modified list.
     */
    public void unregister(IGetDataListener<T> removeListener) {
        if (removeListener == null) return;
        synchronized (mWeakListenerArrayList) {
            for (WeakReference<IGetDataListener<T>> ref : mWeakListenerArrayList) {
                IGetDataListener<T> listener = ref.get();
                if (listener == removeListener) {
                    mWeakListenerArrayList.remove(ref);
                    break;
                }
            }
        }
    }

    public abstract void initDealQueue();

    public abstract void preDealFile(File file, String fileName, String postfix);

    protected void recordInfos() {
        CXLog.d(TAG, "recordInfos!!");
    }

    /**
     * Writes, one CRLF-terminated line each, an RSA-encrypted init record (skipped if encryption
     * returns null), then every model's JSON encrypted with AES. Output goes to a .cache name and
     * is renamed only after the stream closes. For example, prefix apk at time 1000 gives
     * apk-1000.log.cache, then apk-1000.log. An empty list still yields an empty renamed file.
     * Returns whether the rename succeeded.
     */
    protected boolean recordInfosTofile(Context context, String prefix, ArrayList<? extends BaseModel> datas) {
        File dirFile = CXStorageUtil.getDirDataLog(context);

        File target = null;
        long time = System.currentTimeMillis();

        FileOutputStream outputStream = null;
        String targetName = String.format(Locale.getDefault(), "%s-%d%s", prefix, time, ".log");
        try {
            target = new File(dirFile, targetName + ".cache");
            outputStream = new FileOutputStream(target);
            String line = "\r\n";
            if (!datas.isEmpty()) {
                byte[] lineBytes = line.getBytes("UTF-8");
                    byte[] encrytInit = CXRSAUtil.encrytData(
                            CXJSONUtil.getInitLogData(mContext), context);
                    if (encrytInit != null) {
                        outputStream.write(encrytInit);
                        outputStream.write(lineBytes);
                    }
                for (BaseModel data : datas) {
                    try {
                        JSONObject obj = data.toJson();

                        String info =
                                CXAESUtil.encrypt2Java(CXApplication.AESKEY,obj.toString());

                        byte[] encrytDatas = info.getBytes("UTF-8");
                        if (encrytDatas != null) {
                            outputStream.write(encrytDatas);
                            outputStream.write(lineBytes);
                        }
                    } catch (IOException e) {
                        // An IOException is rethrown to the outer catch, which aborts the whole
                        // write and deletes the temporary file; any other per-model error only
                        // skips that model.
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (target != null) target.delete();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean flag = false;
        if (target != null && target.exists()) {
            File file = new File(dirFile, targetName);
            flag = target.renameTo(file);
        }
        CXLog.d(TAG, "recordInfosTofile,name=", targetName, ",b=", flag);
        return flag;
    }

    /**
     * Groups models by getFileName(), keeping input order within each bucket. For example, files
     * a, b, a give a mapped to the first and third models and b mapped to the second.
     */
    public static <T extends BaseModel> HashMap<String, ArrayList<T>> repeatListToMap(List<T> datas) {
        HashMap<String, ArrayList<T>> maps = new HashMap<String, ArrayList<T>>();
        for (T data : datas) {
            String fileName = data.getFileName();
            if (maps.containsKey(fileName)) {
                ArrayList<T> values = maps
                        .get(fileName);
                values.add(data);
            } else {
                ArrayList<T> values = new ArrayList<T>();
                values.add(data);
                maps.put(fileName, values);
            }
        }
        return maps;
    }

    public abstract SparseArray<List<T>> getTidyItems();
}
