/*
 * Keeps a database of APK files found by the scan and combines it with the installed and
 * uninstalled app managers to build lists for display and tidying. The scanner offers each path to
 * isDealModel, and paths that pass are parsed and stored through dealFile on the base class's
 * worker. A parsed model is sent on to the UI only when its app is not installed. When a pass over
 * the SD card ends, onDealFinish rebuilds the uninstalled-app data, and onTidyItem gathers the
 * garbage, unofficial, repeated, uninstalled and upgradable lists. initAppInfo loads app data on
 * its own thread, sets the static finished flag and then notifies the static listener.
 */
package com.cx.module.data.center;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cx.base.conf.CXConfig;
import com.cx.module.data.DataModuleConfig;
import com.cx.module.data.apk.ApkAnalysisManager;
import com.cx.module.data.apk.ApkDbOpenHelper;
import com.cx.module.data.apk.ApkInstalledManager;
import com.cx.module.data.apk.ApkTidyRecommendNetworkProxy;
import com.cx.module.data.apk.ApkUninstallManager;
import com.cx.module.data.model.ApkModel;
import com.cx.module.data.model.ApkModelGroup;
import com.cx.module.data.model.TidyItemID;
import com.cx.module.data.utils.ApkUtils;
import com.cx.module.data.utils.DataTypeUtils;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApkDataManager extends BaseDataThreadManager<ApkModel> {

    /**
     * Replaces the base class's per-pass new Thread: each pass started by initDealQueue submits
     * its BaseDealThread here, and this pool of two threads is reused across passes.
     */
    private final ExecutorService mDealThreadPool = Executors.newFixedThreadPool(2);
    private final ApkDbOpenHelper.ApkDbHelper apkDbHelper;
    private final ApkAnalysisManager apkAnalysisManager;
    /**
     * Static, so every instance shares one listener, which is told when initAppInfo's app data
     * load ends.
     */
    private static ILoadApkListener mListener;

    /**
     * Keeps a model only when it has a non-empty path and package name and its file still exists
     * on disk. The list queries here pass this filter, so records whose files were deleted or
     * moved drop out of their results.
     */
    public static final DataFilter<ApkModel> apkDataFilter = new DataFilter<ApkModel>() {
        @Override
        public boolean isValid(ApkModel model) {
            if (model == null) {
                return false;
            }
            String filePath = model.getPath();
            String packageName = model.getPackageName();
            return !(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName)) && new File(filePath).exists();
        }
    };

    protected ApkDataManager(Context context, BusinessCenter.DataArea area) {
        // The file suffixes that route scanned files to this manager come from CXConfig.APKTYPES.
        super(context, area, Arrays.asList(CXConfig.APKTYPES));
        apkAnalysisManager = ApkAnalysisManager.getInstance(context);
        apkDbHelper = ApkDbOpenHelper.ApkDbHelper.getInstance(context);
    }

    @Override
    public void initDealQueue() {
        CXLog.d(TAG, "initDealThread...");
        // A new pass starts only after the previous one has ended. Clearing the queue drops any
        // paths left from an earlier pass, so files have to be queued after this call.
        if (isDealFinish()) {
            // 记录下当前的扫描状态为"没有完成"
            setDealFinish(false);
            // 初始化数据处理队列
            getQueue().clear();
            // 重新启动一个数据处理线程
            BaseDealThread thread = new BaseDealThread();
            mDealThreadPool.execute(thread);

            CXMyLog.debugKeyValues("scan_begin", new String[]{"type", "Time"},
                    new String[]{DataTypeUtils.getDataType(this), String.valueOf(System.currentTimeMillis())});
        }
    }

    @Override
    protected boolean isDealModel(File file) {
        CXLog.d(TAG, "isDealModel file.getAbsolutePath():" + file.getAbsolutePath());
        ApkModel model = apkDbHelper.queryByFilePath(file.getAbsolutePath());
        // Skips a file only when the database holds a record for the same absolute path whose
        // stored size equals the file's current length. A stored 1,000-byte record for a file that
        // is still 1,000 bytes is skipped, but if the file has grown to 1,200 bytes it is parsed
        // again.
        return !(model != null && model.getSize() == file.length());
    }

    @Override
    public Map<String, List<ApkModel>> loadData(BusinessModel bModel) {
        List<ApkModel> models = null;
        // With no sub path, the inbox area reads inbox records from the database and every other
        // area returns the installed apps instead of scanned files. With a sub path, the stored
        // APKs are queried with that sub path.
        if (bModel == null || TextUtils.isEmpty(bModel.subPath)) {
            if (getDataArea() == BusinessCenter.DataArea.INBOX) {
                models = apkDbHelper.queryInbox(apkDataFilter);
            } else {
                models = ApkInstalledManager.getInstance(mContext).getInstalleds();
            }

        } else {
            models = apkDbHelper.queryAll(bModel.subPath, apkDataFilter);
        }
        CXLog.d(TAG, "models:" + models);
        Map<String, List<ApkModel>> map = new HashMap<String, List<ApkModel>>();
        // The list goes under the key "data", the same key dealFile uses for the models it sends
        // to the UI.
        map.put("data", models);
        return map;
    }


    @Override
    protected Map<String, List<ApkModel>> dealFile(String filePath) {
        long start = System.currentTimeMillis();
        // 新建或更新数据库
        ApkModel model = apkAnalysisManager.getApkInfo(filePath);
        CXLog.d(TAG, "model:" + model);
        if (model != null) {
            // A failed insert is only logged, and the model is still returned below if its app is
            // not installed.
            long result = apkDbHelper.insert(model);
            if (result <= 0) {
                CXLog.e(TAG, "insert failed model:" + model);
            }
            // Only APKs whose app is not installed go to the UI, as a one-item list. For installed
            // apps, and when parsing yields no model, null is returned, and only those cases reach
            // the timing log.
            if (!model.isInstalled()) {
                Map<String, List<ApkModel>> newApks = new HashMap<String, List<ApkModel>>();
                ArrayList<ApkModel> list = new ArrayList<ApkModel>();
                list.add(model);
                newApks.put("data", list);
                return newApks;
            }
        } else
            CXLog.e(TAG, "dealFile method return ApkModel is NULL. filePath:" + filePath);
        long end = System.currentTimeMillis();
        CXLog.d(TAG, "dealFile used time:" + (end - start) + "ms");
        return null;
    }

    @Override
    public synchronized void putFile(String filePath) {
        CXLog.d(TAG, "putFile." + filePath);
        // A path that fails the APK check is deleted from disk and nothing is stored for it.
        if (!ApkUtils.isValidApkFile(filePath)) {
            new File(filePath).delete();
            return;
        }
        long start = System.currentTimeMillis();
        // 新建或更新数据库
        ApkModel model = apkAnalysisManager.getApkInfo(filePath);
        CXLog.d(TAG, "model:" + model);
        if (model != null) {
            apkDbHelper.insertOrUpdate(model);
        } else
            CXLog.e(TAG, "putFile method return ApkModel is NULL. filePath:" + filePath);
        long end = System.currentTimeMillis();
        CXLog.d(TAG, "dealFile used time:" + (end - start) + "ms");
    }

    @Override
    public void onDealFinish() {
        // After a pass over the SD card, the uninstalled-app manager is initialised again so its
        // lists reflect the records just stored. Other areas only log.
        if (getDataArea() == BusinessCenter.DataArea.SDCARD) {
            CXLog.i(TAG, "onDealFinish." + getDataArea());
            ApkUninstallManager.getInstance(mContext).init();
        } else {
            CXLog.i(TAG, "onDealFinish." + getDataArea());
        }
    }

    /**
     * Set once initAppInfo's load has finished, and volatile so other threads calling isFinished
     * see the change. It is static, so every instance shares it, and nothing here resets it.
     */
    private static volatile boolean mIsFinished;

    public void initAppInfo() {
        // Runs on a new thread. Installed apps load before uninstalled data, and the flag and
        // listener fire before any network request, so the listener does not wait on the network.
        // Each request runs only when networking and its own config switch are both allowed.
        new Thread(new Runnable() {
            public void run() {
                ApkInstalledManager.getInstance(mContext).init();
                ApkUninstallManager.getInstance(mContext).init();
                mIsFinished = true;
                if (null != mListener) {
                    mListener.notifyFinished();
                }

                if (DataModuleConfig.allowNetwork()) {
                    if (DataModuleConfig.allowRequestUpgrade()) {
                        // 获取安装所有安装软件的更新信息
                        ApkInstalledManager.getInstance(mContext).requestForUpgrade();
                    }
                    if (DataModuleConfig.allowRequestGame()) {
                        // 获取所有用户安装的游戏
                        ApkInstalledManager.getInstance(mContext).requestForGame();
                    }
                    if (DataModuleConfig.allowRequestTidyRecommend()) {
                        // 我的主页推荐应用
                        ApkTidyRecommendNetworkProxy.getInstance(mContext).requestRecommend();
                    }
                }

            }
        }).start();
    }

    public boolean isInstalledApplication(String packageName) {
        try {
            // Any package the package manager knows counts as installed. An unknown name raises
            // NameNotFoundException, which is logged and returns false.
            PackageInfo installedPackageInfo = mContext.getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_ACTIVITIES);
            if (installedPackageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean delete(ApkModel iModel) {
        // The file is removed first and the result of that is ignored. Only the database delete
        // decides the return value, which is true when at least one row was removed.
        if (!TextUtils.isEmpty(iModel.getPath())) {
            File file = new File(iModel.getPath());
            file.delete();
        }
        return apkDbHelper.delete(iModel) > 0;
    }

    @Override
    public boolean delete(long modelId) {
        // An id with no stored record returns false and touches no file.
        ApkModel iModel = apkDbHelper.queryById(modelId);
        if (iModel != null) {
            return delete(iModel);
        }
        return false;
    }

    @Deprecated
    public List<Long> deleteModelByIds(ArrayList<Long> modelIds) {
        // Null or empty input returns null rather than an empty list. Otherwise the result holds
        // the ids whose database delete failed, and each stored record's file is deleted even when
        // its row was not.
        List<Long> errorIds = null;
        if (modelIds != null && !modelIds.isEmpty()) {
            errorIds = new ArrayList<Long>();
            for (Long modelId : modelIds) {
                ApkModel iModel = apkDbHelper.queryById(modelId);
                if (!apkDbHelper.delete(modelId)) {
                    errorIds.add(modelId);
                }
                if (iModel != null) {
                    File file = new File(iModel.getPath());
                    file.delete();
                }
            }
        }
        return errorIds;
    }

    @Deprecated
    public boolean deleteModel(ApkModel iModel) {
        if (!TextUtils.isEmpty(iModel.getPath())) {
            File file = new File(iModel.getPath());
            file.delete();
        }
        return apkDbHelper.delete(iModel) > 0;
    }

    public static void unInstallApk(Context context, ApkModel apk) {
        // Opens the system uninstall screen for the package through an ACTION_DELETE intent with a
        // package: URI; no result comes back to this method.
        Uri packageURI = Uri.parse("package:" + apk.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    @Override
    public boolean renameModel(ApkModel iModel, String destPath) {
        return apkDbHelper.rename(iModel, destPath);
    }

    @Override
    protected SparseArray<List<ApkModel>> onTidyItem() {
        // Called by getTidyItems once a pass has ended. Each list is stored under its TidyItemID
        // key, so callers read the lists by id.
        SparseArray<List<ApkModel>> map = new SparseArray<List<ApkModel>>();
        List<ApkModel> garbages = getRubbishApkData();
        List<ApkModel> unofficials = getInstalledUnOfficials();
        List<ApkModel> repeats = getRepeats();
        List<ApkModel> allUnInstalleds = getUnInstalleds();
        List<ApkModel> upgrades = getInstalledAndUpgradeApk();
        CXLog.d(TAG, "onTidyItem[garbages=" + garbages + ", unofficials=" + unofficials + ", repeats=" + repeats
                + ", allUnInstalleds=" + allUnInstalleds + ", upgrades=" + upgrades + "]");
        map.put(TidyItemID.APP_ITEM_UNINSTALLED_ID, allUnInstalleds);
        map.put(TidyItemID.APP_ITEM_REPEAT_ID, repeats);
        map.put(TidyItemID.APP_ITEM_RUBBISH_ID, garbages);
        map.put(TidyItemID.APP_ITEM_UNOFFICIAL_ID, unofficials);
        map.put(TidyItemID.APP_ITEM_UPGRADABLE_ID, upgrades);
        return map;
    }

    public List<ApkModel> getRepeats() {
        List<ApkModel> repeats = new ArrayList<ApkModel>();
        // Keys are models matched by ApkModel equality. The first model of each equal group
        // becomes a key, and every later member that finds an equal partner is marked REPEAT and
        // returned. For three equal records A, B and C, A becomes the key while B and C are
        // returned. The inner loop stops at the first equal partner, and the whole check costs
        // O(n²) comparisons.
        HashMap<ApkModel, ArrayList<ApkModel>> results = new HashMap<ApkModel, ArrayList<ApkModel>>();
        ArrayList<ApkModel> allApk = apkDbHelper.queryAll(apkDataFilter);
        for (int i = 0; i < allApk.size(); i++) {
            ApkModel iModel = allApk.get(i);
            for (int j = 0; j < allApk.size(); j++) {
                if (j != i) {
                    if (iModel.equals(allApk.get(j))) {
                        if (results.containsKey(iModel)) {
                            iModel.setNote("REPEAT");
                            repeats.add(iModel);
                        } else {
                            ArrayList<ApkModel> list = new ArrayList<ApkModel>();
                            list.add(iModel);
                            results.put(iModel, list);
                        }
                        break;
                    }
                }
            }
        }
        CXLog.d(TAG, "List<ApkModel> getRepeatApkData, size:" + repeats.size());
        return repeats;
    }

    @Deprecated
    public Map<String, List<ApkModel>> getRepeatApkData() {
        // Groups by package name every model that has at least one equal model in the list,
        // including the first of its group. Two equal records A and B of package p give {p: [A,
        // B]}.
        HashMap<String, List<ApkModel>> resutls = new HashMap<String, List<ApkModel>>();
        ArrayList<ApkModel> allApk = apkDbHelper.queryAll(apkDataFilter);
        CXLog.d(TAG, "getRepeatApkData allApk, size:" + allApk.size());
        for (int i = 0; i < allApk.size(); i++) {
            ApkModel iModel = allApk.get(i);
            String packageName = iModel.getPackageName();
            for (int j = 0; j < allApk.size(); j++) {
                if (j != i) {
                    if (iModel.equals(allApk.get(j))) {
                        if (resutls.containsKey(packageName)) {
                            resutls.get(packageName).add(iModel);
                        } else {
                            ArrayList<ApkModel> list = new ArrayList<ApkModel>();
                            list.add(iModel);
                            resutls.put(packageName, list);
                        }
                        break;
                    }
                }
            }
        }
        CXLog.d(TAG, "getRepeatApkData, size:" + resutls.size());
        return resutls;
    }

    @Deprecated
    public HashMap<String, ArrayList<ApkModel>> getRepeatApkData(List<ApkModel> unofficials) {
        HashMap<String, ArrayList<ApkModel>> results = new HashMap<String, ArrayList<ApkModel>>();
        ArrayList<ApkModel> allApk = apkDbHelper.queryAll(apkDataFilter);
        for (int i = 0; i < allApk.size(); i++) {
            ApkModel iModel = allApk.get(i);
            // Same grouping as the no-argument version, except that any model contained in
            // unofficials, judged by equals, is skipped before any comparison.
            if (!unofficials.contains(iModel)) {
                String packageName = iModel.getPackageName();
                for (int j = 0; j < allApk.size(); j++) {
                    if (j != i) {
                        if (iModel.equals(allApk.get(j))) {
                            CXLog.e(TAG, "iModel:" + iModel);
                            if (results.containsKey(packageName)) {
                                results.get(packageName).add(iModel);
                            } else {
                                ArrayList<ApkModel> list = new ArrayList<ApkModel>();
                                list.add(iModel);
                                results.put(packageName, list);
                            }
                            break;
                        }
                    }
                }
            }
        }
        CXLog.d(TAG, "getRepeatApkData, size:" + results.size());
        return results;
    }

    /**
     * The garbage, uninstalled, group and uninstalled-unofficial lists come from
     * ApkUninstallManager, and the installed, upgradable and installed-unofficial lists come from
     * ApkInstalledManager. These getters only delegate.
     */
    public List<ApkModel> getRubbishApkData() {
        return ApkUninstallManager
                .getInstance(mContext)
                .getGarbages();
    }

    public List<ApkModel> getUnInstalleds() {
        return ApkUninstallManager.getInstance(mContext).getUnInstalleds();
    }

    public List<ApkModel> getInstalledAndUpgradeApk() {
        return ApkInstalledManager
                .getInstance(mContext)
                .getUpgradables();
    }

    public List<ApkModelGroup> getGroupData() {
        return ApkUninstallManager.getInstance(mContext).getGroupData();
    }

    public List<ApkModel> getInstalledData() {
        return ApkInstalledManager.getInstance(mContext).getInstalleds();
    }

    public List<ApkModel> getInstalledData(ApkInstalledManager.AppFilter appFilter) {
        return ApkInstalledManager.getInstance(mContext).getInstalleds(appFilter);
    }

    public List<ApkModel> getInstalledUnOfficials() {
        return ApkInstalledManager.getInstance(mContext).getUnOfficals();
    }

    public List<ApkModel> getUninstalledUnOfficials() {
        return ApkUninstallManager.getInstance(mContext).getUnOfficials();
    }

    @Override
    protected void recordInfos() {
        super.recordInfos();
    }

    /**
     * Callback for the end of initAppInfo's app data load. notifyFinished runs on that background
     * thread, not the main thread.
     */
    public interface ILoadApkListener {
        void notifyFinished();
    }

    public static ILoadApkListener getListener() {
        return mListener;
    }

    public static void setListener(ILoadApkListener listener) {
        mListener = listener;
    }

    /**
     * True once initAppInfo's load has finished in any instance, since the flag is static.
     */
    public static boolean isFinished() {
        return mIsFinished;
    }

}
