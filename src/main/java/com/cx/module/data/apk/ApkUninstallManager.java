/*
 * Keeps an in-memory list of APK files recorded in the local APK database whose packages are not
 * installed, along with the server's grouping of those APKs. init() queries every database row and
 * marks each one installed by matching package names against ApkInstalledManager. It then keeps
 * the highest version of each uninstalled package and registers for database insert and delete
 * callbacks, which keep the list current. requestGroup and syncRequestGroup send APKs to
 * ApkNetworkDataProxy. Its response or error callback stores the groups and wakes any thread
 * blocked in syncRequestGroup. Both shared lists are synchronized wrappers, and multi-step edits
 * lock the list itself.
 */
package com.cx.module.data.apk;

import android.content.Context;
import android.text.TextUtils;

import com.cx.module.data.center.ApkDataManager;
import com.cx.module.data.model.ApkModel;
import com.cx.module.data.model.ApkModelGroup;
import com.cx.module.data.utils.DataModuleUtils;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUninstallManager implements ApkDbOpenHelper.OnDataBaseChangeListener,
        ApkNetworkDataProxy.IResponseGroupListener {
    public static final String TAG = "ApkUninstallManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ApkUninstallManager instance;
    private final Context mContext;
    /**
     * Server-returned groups, replaced wholesale by onResponseGroupData and pruned by onDelete;
     * getGroupData hands out this list itself, not a copy.
     */
    private final List<ApkModelGroup> mGroups = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds at most one model per package name: init keeps the highest versionCode, and onInsert
     * skips packages already present.
     */
    private final List<ApkModel> mUnInstalleds = Collections.synchronizedList(new ArrayList<>());
    private AppInserOkListener mListener = null;
    public boolean mIsInt = false;
    private ApkUninstallManager(Context context) {
        // Holding only the application context keeps this process-wide singleton from retaining an
        // Activity.
        mContext = context.getApplicationContext();

        ApkNetworkDataProxy.getInstance(mContext).register(this);
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads from both constructing. Only the first caller's context is ever used.
     */
    public static ApkUninstallManager getInstance(Context context) {
        if (null == instance) {
            synchronized (ApkUninstallManager.class) {
                if (null == instance) {
                    instance = new ApkUninstallManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Only one listener is kept, so a new registration replaces the previous one.
     */
    public void register(AppInserOkListener appInserOkListener) {
        mListener = appInserOkListener;
    }

    public void unrigester() {
        mListener = null;
    }
    /**
     * Rebuilds mUnInstalleds from a full database query, with installed state taken from
     * ApkInstalledManager's lists as they stand when this runs.
     */
    public void init() {
        ArrayList<ApkModel> apkList = ApkDbOpenHelper.ApkDbHelper.
                getInstance(mContext).queryAll(ApkDataManager.apkDataFilter);

        CXLog.d(TAG, "init, queryAll:" + apkList.size());
        ApkDbOpenHelper.ApkDbHelper.getInstance(mContext).registerDataChangeListener(ApkUninstallManager.this);

        // For an empty query getApkInstalledState returns null, and filterModelsForGroup turns
        // that into an empty list, so the clear below still empties the cache.
        List<ApkModel> apkModels = filterModelsForGroup(getApkInstalledState(apkList));
        // Locking the list makes clear plus addAll one step for readers that also lock it, such as
        // getUninstalledsInHuanji.
        synchronized (mUnInstalleds) {
            mUnInstalleds.clear();
            mUnInstalleds.addAll(apkModels);
        }
    }

    /**
     * Keeps models whose path contains the literal segment /huanji/; for example
     * /sdcard/huanji/a.apk is kept and /sdcard/Download/a.apk is not.
     */
    private List<ApkModel> getHuanjiDirFromUninstalls(List<ApkModel> uninstalledList) {
        List<ApkModel> huanjiUninsList = new ArrayList<>();
        for (ApkModel apkModel: uninstalledList){
            String path = apkModel.getPath();
            if (path.contains("/huanji/")){
                huanjiUninsList.add(apkModel);
            }
        }

        return huanjiUninsList;
    }

    /**
     * Sends the cached uninstalled models and ApkInstalledManager's installed models in one
     * request; the answer arrives later in onResponseGroupData or onError.
     */
    public void requestGroup() {
        List<ApkModel> allApks = new ArrayList<ApkModel>();
        allApks.addAll(mUnInstalleds);
        allApks.addAll(ApkInstalledManager.getInstance(mContext).getInstalleds());
        ApkNetworkDataProxy.getInstance(mContext).requestApkGroup(allApks);
    }

    /**
     * Resets each flag to false first so stale true values are cleared, then sets it when the
     * package name matches any user or system installed entry. Mutates and returns the same list;
     * null or empty input yields null.
     */
    public List<ApkModel> getApkInstalledState(List<ApkModel> apkList) {
        if (apkList == null || apkList.isEmpty()) {
            return null;
        }

        List<ApkModel> installedList = new ArrayList<>();
        installedList.addAll(ApkInstalledManager.getInstance(mContext).getInstalleds());
        installedList.addAll(ApkInstalledManager.getInstance(mContext).getSysInstalleds());
        for (ApkModel apkData : apkList) {
            String queryPkg = apkData.getPackageName();
            apkData.setInstalled(false);
            for (ApkModel installedData : installedList) {
                String installedPkg = installedData.getPackageName();
                if (queryPkg.equals(installedPkg)) {
                    apkData.setInstalled(true);
                    break;
                }
            }
        }

        return apkList;
    }

    /**
     * Blocks up to 30 seconds until onResponseGroupData or onError calls notifyAll. The request is
     * sent while this monitor is held, and both callbacks need the same monitor, so a fast reply
     * cannot notify before wait() releases it. A timeout returns the same way as a reply.
     */
    public void syncRequestGroup() {
        synchronized (this) {
            ApkNetworkDataProxy.getInstance(mContext).requestApkGroup(mUnInstalleds);
            try {
                CXLog.d(TAG, "syncRequestGroup...");
                wait(30000);   //sleep 30秒，或者收到返回信息，立即唤醒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponseGroupData(List<ApkModelGroup> groups, List<ApkModel> dataList) {
        for (ApkModelGroup apkGroup : groups) {
            List<ApkModel> apkList = apkGroup.getAppModes();
            for (ApkModel apkModel : apkList) {
                CXLog.d(TAG, "onResponseGroupData, apkModel:" + apkModel);
            }
        }

        CXLog.d(TAG, "onResponseGroupData:" + groups.size());
        // Groups are stored before notifyAll below, so a caller woken in syncRequestGroup already
        // sees them through getGroupData.
        synchronized (mGroups) {
            mGroups.clear();
            mGroups.addAll(groups);
        }
        synchronized (this) {
            notifyAll();
            CXLog.d(TAG, "notifyAll...");
        }
    }

    @Override
    public void onError(List<ApkModel> dataList) {
        synchronized (this) {
            notifyAll();
            CXLog.d(TAG, "notifyAll...");
        }
    }

    /**
     * Keeps one model per package: the highest versionCode among models that are not installed,
     * have a non-empty package name and pass DataModuleUtils.filterHuanjiApp. Example: uninstalled
     * rows of one package at versions 3 and 5 leave only 5; equal versions keep the first seen.
     * Output order follows HashMap iteration, not input order, and the result is never null.
     */
    private List<ApkModel> filterModelsForGroup(List<ApkModel> models) {
        List<ApkModel> list = new ArrayList<>();
        if (models == null || models.size() == 0) return list;

        Map<String, ApkModel> map = new HashMap<>();
        //过滤掉已经安装的，更新的应用的较次版本，还有换机应用
        for (ApkModel model : models) {
            if (model.isInstalled() || TextUtils.isEmpty(model.getPackageName())) continue;

            if (DataModuleUtils.filterHuanjiApp(model.getPackageName())) continue;

            ApkModel mapModel = map.get(model.getPackageName());
            if (mapModel == null) {
                map.put(model.getPackageName(), model);
            } else {
                if (mapModel.getVersionCode() < model.getVersionCode()) {
                    map.remove(mapModel.getPackageName());
                    map.put(model.getPackageName(), model);
                }
            }
        }

        for (ApkModel model : map.values()) {
            list.add(model);
        }

        return list;
    }

    /**
     * Queries the database afresh and returns APK files whose package is installed at the same or
     * a newer versionCode. For example, a file at version 10 with version 12 installed qualifies,
     * but a file at 13 does not. Only user-installed apps are compared.
     */
    public List<ApkModel> getGarbages() {
        List<ApkModel> garbages = new ArrayList<ApkModel>();
        ArrayList<ApkModel> apkList = ApkDbOpenHelper.ApkDbHelper.
                getInstance(mContext).queryAll(ApkDataManager.apkDataFilter);

        List<ApkModel> installList = ApkInstalledManager.getInstance(mContext).getInstalleds();
        for (ApkModel apk : apkList) {
            String pkg = apk.getPackageName();
            int apkVer = apk.getVersionCode();
            for (ApkModel installed : installList) {
                String instalpkg = installed.getPackageName();
                int instalVer = installed.getVersionCode();
                if (pkg.equals(instalpkg) && apkVer <= instalVer) {
                    garbages.add(apk);
                }
            }
        }

        CXLog.d(TAG, "getGarbages size:" + garbages.size());

        return garbages;
    }

    /**
     * Returns the live synchronized list, so later onInsert and onDelete calls change what the
     * caller holds.
     */
    public List<ApkModel> getUnInstalleds() {
        CXLog.d(TAG, "mUnInstalleds size:" + mUnInstalleds.size());
        return mUnInstalleds;
    }

    public List<ApkModelGroup> getGroupData() {
        CXLog.d(TAG, "mGroups size:" + mGroups.size());
        return mGroups;
    }

    /**
     * Recomputes from a fresh database query without touching mUnInstalleds, then keeps only the
     * /huanji/ entries.
     */
    public List<ApkModel> getUninstalledsHead() {
        ArrayList<ApkModel> apkList = ApkDbOpenHelper.ApkDbHelper.
                getInstance(mContext).queryAll(ApkDataManager.apkDataFilter);
        List<ApkModel> apkModels = filterModelsForGroup(getApkInstalledState(apkList));

        return getHuanjiDirFromUninstalls(apkModels);
    }

    public List<ApkModel> getUninstalledsInHuanji() {

        List<ApkModel> huanjiDirFromUninstalls;
        // Iterating the cached list under its own lock keeps onInsert and onDelete from changing
        // it mid-loop, since the synchronized wrapper locks on the list itself.
        synchronized (mUnInstalleds) {
            huanjiDirFromUninstalls = getHuanjiDirFromUninstalls(mUnInstalleds);
        }
        CXLog.d(TAG, "mGroups size:" + huanjiDirFromUninstalls.size());
        return huanjiDirFromUninstalls;
    }

    public List<ApkModel> getUnOfficials() {
        return new ArrayList<>();
    }

    /**
     * Removes every entry with this package name, scanning backward so removals don't shift
     * unvisited indexes. Returns true if any entry was removed; an empty name or empty cache
     * returns false.
     */
    public boolean remove(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || mUnInstalleds.isEmpty()) return false;

        int count = 0;
        synchronized (mUnInstalleds) {
        for (int i = mUnInstalleds.size() - 1; i >= 0; i--) {
            ApkModel model = mUnInstalleds.get(i);
            if (pkgName.equals(model.getPackageName())) {

                mUnInstalleds.remove(model);
                count++;
            }
        }
        }

        return count > 0 ? true : false;
    }

    @Override
    public void onDelete(ApkModel model) {
        if (model == null) {
            CXLog.e(TAG, "onDelete model is null.");
            return;
        }

        long deletedId = model.getId();
        CXLog.d(TAG, "onDelete... id:" + model.getId());

        synchronized (mUnInstalleds) {
            for (int i = mUnInstalleds.size() - 1; i >= 0; i--) {
                ApkModel appModel = mUnInstalleds.get(i);
                CXLog.d(TAG, "mUnInstalleds... id:" + appModel.getId());
                if (deletedId == appModel.getId()) {
                    mUnInstalleds.remove(i);
                    break;
                }
            }
        }

        synchronized (mGroups) {
            for (int i = mGroups.size() - 1; i >= 0; i--) {
                ApkModelGroup group = mGroups.get(i);
                List<ApkModel> modelList = group.getAppModes();
                for (int j = modelList.size() - 1; j >= 0; j--) {
                    ApkModel appModel = modelList.get(j);
                    CXLog.d(TAG, "mGroups... id:" + appModel.getId());
                    if (deletedId == appModel.getId()) {
                        modelList.remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null package name never matches, so the result is false.
     */
    private boolean exists(String packageName){
        synchronized (mUnInstalleds) {
        for (ApkModel model : mUnInstalleds) {
            if (packageName == null) continue;
            if (packageName.equals(model.packageName)){
                return true;
            }
        }
        }
        return false;
    }

    @Override
    public void onInsert(ApkModel model) {
        if (model == null) return;
        if (exists(model.packageName)) {
            return;
        }
        CXLog.d(TAG, "onInsert... model:" + model);
        model.setInstalled(false);
        for (ApkModel installedData : ApkInstalledManager.getInstance(mContext).getInstalleds()) {
            String installedPkg = installedData.getPackageName();
            if (installedPkg.equals(model.getPackageName())) {
                model.setInstalled(true);
                return;
            }
        }
        mUnInstalleds.add(model);
        if (mListener != null) {
            mListener.onInsert(model);
        }
    }
    public interface AppInserOkListener{
        public void onInsert(ApkModel info);
    }
}
