/*
 * Keeps in-memory lists of the device's apps and keeps them current. init fills mInstalls with
 * user-installed apps and mSysInstalls with preinstalled system apps from PackageManager, turning
 * each ApplicationInfo into an ApkModel through pkgInfoToModel. It then registers a package
 * broadcast receiver and, on a background thread, may write the user list to an encrypted log
 * file. Upgrade requests send mInstalls to ApkNetworkDataProxy, whose reply arrives in
 * onResponseUpgradables and fills mUpgradables and mUnOfficials; later install and uninstall
 * broadcasts edit all these lists. Callers get the single instance through getInstance, call init
 * before reading lists, and call destroy to unregister the receiver.
 */
package com.cx.module.data.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cx.base.CXApplication;
import com.cx.base.conf.PolicyCacheConfig;
import com.cx.base.download.DownloadManager;
import com.cx.base.model.BaseModel;
import com.cx.base.utils.CXJSONUtil;
import com.cx.base.utils.CXRSAUtil;
import com.cx.module.data.model.ApkModel;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXAESUtil;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the proxy's listener so upgrade results come back to onResponseUpgradables; the
 * constructor does the registering.
 */
public final class ApkInstalledManager implements ApkNetworkDataProxy.IResponseUpgradableListener {


    public final static String TAG = "ApkInstalledManager";
    /**
     * Each list is wrapped by Collections.synchronizedList, so single calls lock the list; the
     * clear-then-addAll updates hold that same lock so both steps run as one against other locked
     * calls.
     */
    private final List<ApkModel> mUpgradables = Collections.synchronizedList(new ArrayList<ApkModel>());
    private final List<ApkModel> mUnOfficials = Collections.synchronizedList(new ArrayList<ApkModel>());
    private final List<ApkModel> mInstalls = Collections.synchronizedList(new ArrayList<ApkModel>());
    private final List<ApkModel> mSysInstalls = Collections.synchronizedList(new ArrayList<ApkModel>());
    /* 上下文 */
    private final Context mContext;
    /* 用于记录日志 */
    private final String typeKey = "apk";
    private final String area = "install";
    /**
     * Created once in the constructor, registered in init and unregistered in destroy.
     */
    private final ApkInstalledReceiver mApkChangedReceiver;
    /**
     * Default filter for getInstalleds(AppFilter): returns true, meaning drop, for a null model,
     * an empty package name or any of three fixed package names; every other app passes.
     */
    public static AppFilter mAppFilter = new AppFilter() {
        @Override
        public boolean filtered(ApkModel apk) {
            if (apk == null) {
                return true;
            }
            String pkgName = apk.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return true;
            }
            if ("com.cx.huanji".equals(pkgName) || "com.gf.huanji".equals(pkgName)||"com.inter.huanji".equals(pkgName)) {
                return true;
            } else {
                return false;
            }

        }
    };
    /* 单例模式 */
    private static volatile ApkInstalledManager instance;

    /**
     * Keeps the application context so the long-lived singleton holds no activity; registering
     * with the proxy here means replies reach this object even before init runs.
     */
    private ApkInstalledManager(Context context) {
        mContext = context.getApplicationContext();
        mApkChangedReceiver = new ApkInstalledReceiver();
        ApkNetworkDataProxy.getInstance(mContext).register(this);
    }

    /**
     * Each call rescans both lists from the system, so init can also serve as a full refresh; an
     * empty scan still clears the old contents.
     */
    public void init() {
        ArrayList<ApkModel> installList = getInstalledApkFromSys();
        if (installList != null && installList.size() > 0) {
            synchronized (mInstalls) {
                mInstalls.clear();
                mInstalls.addAll(installList);
            }
        } else {
            // clear is a single synchronized call, so no extra lock is needed on this path.
            mInstalls.clear();
            CXLog.e(TAG, "没有已安装的应用");
        }

        ArrayList<ApkModel> sysInstallList = getSysInstalledApkFromSys();
        if (sysInstallList != null && sysInstallList.size() > 0) {
            synchronized (mSysInstalls) {
                mSysInstalls.clear();
                mSysInstalls.addAll(sysInstallList);
            }
        } else {
            mSysInstalls.clear();
            CXLog.e(TAG, "没有系统预安装的应用");
        }

        // Registered only after both lists are loaded, so broadcasts edit filled lists rather than
        // ones that init is about to replace.
        registerReceiver();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the calling thread because it encrypts and writes every model to disk.
                recordInfos();
            }

        }).start();
    }

    /**
     * 请求安装应用的升级应用
     */
    public void requestForUpgrade() {
        // The live mInstalls list itself is handed over, not a copy; before init it is empty.
        CXLog.d(TAG, "request mInstalls:" + mInstalls.size());
        ApkNetworkDataProxy.getInstance(mContext).requestApkUpgrade(mInstalls);
    }

    /**
     * 请求安装应用中的游戏数据
     */
    public void requestForGame() {
        // Also passes the live list; the reply is handled inside ApkGameNetworkDataProxy, not
        // here.
        ApkGameNetworkDataProxy.getInstance(mContext).requestGame(mInstalls);
    }

    @Override
    public void onResponseUpgradables(List<ApkModel> upgradables, List<ApkModel> unOfficials) {
        // Both lists are replaced wholesale; a null argument would throw here or at addAll.
        CXLog.d(TAG, "onResponseUpgradables:" + upgradables.size());
        synchronized (mUnOfficials) {
            mUnOfficials.clear();
            mUnOfficials.addAll(unOfficials);
        }
        synchronized (mUpgradables) {
            mUpgradables.clear();
            mUpgradables.addAll(upgradables);
            // Queues every upgradable app for pre-download into the download directory, with a
            // trailing separator added to the path; this runs while the mUpgradables lock is held.
            DownloadManager.getInstance(mContext).addPreDownloadTasks(upgradables, CXStorageUtil.getDirDownload(mContext) + File.separator);
        }
    }

    /**
     * 获取可升级列表
     *
     * @return 可升级列表data为空时返回空list不为null
     */
    public List<ApkModel> getUpgradables() {
        CXLog.d(TAG, "mUpgradables size:" + mUpgradables.size());
        // Returns the live list, not a copy, so later receiver edits show through; a caller
        // iterating it should lock on it.
        return mUpgradables;
    }

    /**
     * 获取不正版列表
     *
     * @return 不正版列表data为空时返回空list不为null
     */
    public List<ApkModel> getUnOfficals() {
        CXLog.d(TAG, "mUnOfficials size:" + mUnOfficials.size());
        return mUnOfficials;
    }

    public void destroy() {
        // Only unregisters the receiver; the lists and the proxy registration stay.
        unregisterReceiver();
    }

    /**
     * addDataScheme("package") is required because package broadcasts carry a "package:<name>" Uri
     * and a filter without that scheme does not match them. CHANGED and REPLACED are received but
     * only logged.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_PACKAGE_ADDED);

        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

        filter.addDataScheme("package");
        mContext.registerReceiver(mApkChangedReceiver, filter);
    }

    public void unregisterReceiver() {
        // Android throws IllegalArgumentException when the receiver is not registered, so this
        // should follow a registerReceiver call.
        mContext.unregisterReceiver(mApkChangedReceiver);
    }

    /**
     * Returns only apps without the system flag. If CXUtil gives null or an empty list, the
     * launcher-activity query below is used instead; models that fail conversion are left out.
     */
    private ArrayList<ApkModel> getInstalledApkFromSys() {
        long time = System.currentTimeMillis();
        ArrayList<ApkModel> results = new ArrayList<>();
        final PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> applicationInfos = CXUtil.getInstalledApplications(pm);
        if (applicationInfos == null || applicationInfos.size() == 0) {
            applicationInfos = getInstalledApplications();
        }
        for (ApplicationInfo info : applicationInfos) {
            // A set FLAG_SYSTEM bit marks a preinstalled app; those go to
            // getSysInstalledApkFromSys, which keeps exactly the complement of this test.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            ApkModel apk = pkgInfoToModel(pm, info);
            if (apk != null) {
                results.add(apk);
            }
        }
        CXLog.d(TAG, "getApkInstallListFromSys(ctx) used time in:"
                + (System.currentTimeMillis() - time) + "ms");
        return results;
    }


    /**
     * Same scan as getInstalledApkFromSys but keeps only apps whose FLAG_SYSTEM bit is set.
     */
    private ArrayList<ApkModel> getSysInstalledApkFromSys() {
        long time = System.currentTimeMillis();
        ArrayList<ApkModel> results = new ArrayList<>();
        final PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> applicationInfos = CXUtil.getInstalledApplications(pm);
        if (applicationInfos == null || applicationInfos.size() == 0) {
            applicationInfos = getInstalledApplications();
        }
        for (ApplicationInfo info : applicationInfos) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                ApkModel apk = pkgInfoToModel(pm, info);
                if (apk != null) {
                    results.add(apk);
                }
            }
        }
        CXLog.d(TAG, "getApkInstallListFromSys(ctx) used time in:"
                + (System.currentTimeMillis() - time) + "ms");
        return results;
    }

    /**
     * Fallback source: only packages that have a launcher activity are found, so background-only
     * apps are absent from this list.
     */
    private List<ApplicationInfo> getInstalledApplications() {
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> applications = new ArrayList<ApplicationInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            try {
                // NameNotFoundException, for example when a package is removed between the query
                // and this lookup, skips just that entry.
                applications.add(pm.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return applications;
    }


    /**
     * Runs on the main thread and edits the shared lists while other threads may read them.
     */
    private class ApkInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    // For a "package:" Uri the scheme-specific part is the bare package name.
                    installed(intent.getData().getSchemeSpecificPart());
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    uninstalled(intent.getData().getSchemeSpecificPart());
                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    break;
            }
            CXLog.d(TAG, "action:" + intent.getAction());
            CXLog.d(TAG, "packageName:" + intent.getData().getSchemeSpecificPart());
        }

        /**
         * Rebuilds the model from the system, replaces any entry with the same package name so a
         * reinstall keeps one entry, tells ApkUninstallManager the package is back, and drops
         * upgrade offers the installed version already reaches. Any exception is printed and the
         * lists stay as they were from that point.
         */
        private void installed(String packageName) {
            ApplicationInfo info = null;
            try {
                info = mContext.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    ApkModel apkModel = pkgInfoToModel(mContext.getPackageManager(), info);
                    if (apkModel == null) {
                        return;
                    }
                    // The break after mInstalls.remove is needed: calling next() again on this
                    // iterator after the list changed would throw ConcurrentModificationException.
                    Iterator<ApkModel> iterator = mInstalls.iterator();
                    while (iterator.hasNext()) {
                        ApkModel model = iterator.next();
                        if (!TextUtils.isEmpty(model.getPackageName()) && model.getPackageName().equals(apkModel.getPackageName())) {
                            mInstalls.remove(model);
                            break;
                        }
                    }

                    // New or updated entries are appended at the end, so list order is not install
                    // order after updates.
                    mInstalls.add(apkModel);
                    ApkUninstallManager.getInstance(mContext).remove(apkModel.getPackageName());
                    //升级过滤
                    Iterator<ApkModel> iteratorFilterUpdate = mUpgradables.iterator();
                    while (iteratorFilterUpdate.hasNext()) {
                        ApkModel model = iteratorFilterUpdate.next();
                        if (model.getPackageName().equals(apkModel.getPackageName())) {
                            //安装的版本不低于要升级的版本，则过滤
                            if (apkModel.getVersionCode() >= model.getVersionCode()) {
                                iteratorFilterUpdate.remove();
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Removes the first match from mInstalls and mUpgradables, every match from mUnOfficials,
         * then asks the game proxy to forget the package. As above, the break after remove keeps
         * the for-each loop from calling next() on a changed list.
         */
        private void uninstalled(String packageName) {
            for (ApkModel model : mInstalls) {
                if (model.packageName.equals(packageName)) {
                    mInstalls.remove(model);
                    break;
                }
            }
            for (ApkModel model : mUpgradables) {
                if (model.packageName.equals(packageName)) {
                    mUpgradables.remove(model);
                    break;
                }
            }

            Iterator<ApkModel> iterator = mUnOfficials.iterator();
            while (iterator.hasNext()) {
                ApkModel model = iterator.next();
                if (model.getPackageName().equals(packageName)) {
                    iterator.remove();
                }
            }

            ApkGameNetworkDataProxy.getInstance(mContext).remove(packageName);
        }

    }

    /**
     * Returns null when any Exception escapes. GET_SIGNATURES makes the PackageInfo include
     * signatures before it is passed to ApkAnalysisManager; size and modified time come from the
     * file at publicSourceDir.
     */
    private ApkModel pkgInfoToModel(PackageManager pm, ApplicationInfo info) {
        try {
            ApkModel apk = new ApkModel();
            final PackageInfo pkgInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES);
            apk.packageName = pkgInfo.packageName;
            apk.versionName = pkgInfo.versionName;
            apk.versionCode = pkgInfo.versionCode;
            final File file = new File(info.publicSourceDir);
            apk.setFileName(file.getName());
            apk.setSize(file.length());
            apk.setLastModified(file.lastModified());
            apk.setPath(info.publicSourceDir);
            apk.md5 = ApkAnalysisManager.getMd5(pkgInfo);
            apk.signmd5 = ApkAnalysisManager.creatSignInt(apk.md5);
            apk.setInstalled(true);
            try {

                // If loading the label throws an Exception or Error, the package name becomes the
                // title, so every returned model has a title.
                apk.setTitle(info.loadLabel(pm).toString());
            } catch (Exception e1) {
                apk.setTitle(pkgInfo.packageName);
                e1.printStackTrace();
            } catch (Error e2) {
                apk.setTitle(pkgInfo.packageName);
                e2.printStackTrace();
            }
            // Icons are not saved when the host app's own package name is one of two fixed names.
            // A failed icon save leaves the icon path unset but still returns the model.
            if (!mContext.getPackageName().equals("com.cx.photosdk")&&!mContext.getPackageName().equals("com.cx.photo")){
                try{
                    final String iconPath = savaApkIconByPackageInfo(pm, pkgInfo);
                    apk.setIconPath(iconPath);
                }catch(Exception e1){
                    e1.printStackTrace();
                }catch(Error e2){
                    e2.printStackTrace();
                }
            }
            return apk;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CXLog.e(TAG, "pkgInfoToModel.NameNotFoundException:" + e);
        } catch (Exception e) {
            e.printStackTrace();
            CXLog.e(TAG, "pkgInfoToModel.exception:" + e);
        }
        return null;

    }

    /**
     * Returns "" when there is no drawable, null when writing fails, and the absolute path
     * otherwise. A drawable that is not a BitmapDrawable is drawn onto a new bitmap first.
     */
    protected String savaApkIconByPackageInfo(PackageManager pm,
                                              PackageInfo pi) {
        // The icon file name is built from package name and version code, so a new version gets a
        // new file while the same version overwrites the old one, which is deleted first.
        Drawable drawable = pi.applicationInfo.loadIcon(pm);
        if (drawable == null) {
            CXLog.e(TAG, "savaApkIconByPackageInfo,drawable=null");
            return "";
        }
        String iconName = ApkAnalysisManager.getApkIconName(pi.packageName, pi.versionCode);
        File iconDir = CXStorageUtil.getDirApkIcon(mContext);
        File iconFile = new File(iconDir, iconName);

        try {
            if (iconFile.exists()) {
                iconFile.delete();
            }

            Bitmap bitmap = drawableToBitmap(drawable);

            FileOutputStream fos = new FileOutputStream(iconFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            CXLog.e(TAG, "savaApkIconByPackageInfo,ex:" + e);
            return null;
        }
        return iconFile.getAbsolutePath();
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Math.max keeps both sizes at least 1: intrinsic size is -1 for drawables with no fixed
        // size, and createBitmap rejects sizes of 0 or below, so -1 by -1 becomes a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /*------------------------------get app lists---------------------------------*/

    /**
     * 获取已安装应用
     *
     * @return 已安装应用列表data为空时返回空list不为null
     */
    public List<ApkModel> getInstalleds() {
        // A null filter makes this return the live mInstalls list unfiltered.
        return getInstalleds(null);
    }

    public List<ApkModel> getInstalledsHead() {
        // Rescans PackageManager on every call and returns a fresh list; mInstalls is not updated.
        return getInstalledApkFromSys();
    }

    public List<ApkModel> getSysInstalleds() {
        // Live list, not a copy.
        return mSysInstalls;
    }

    /**
     * A new snapshot list, system apps first then user apps; later changes to the lists do not
     * reach it.
     */
    public List<ApkModel> getAllInstalleds() {
        List<ApkModel> list = new ArrayList<>();
        list.addAll(mSysInstalls);
        list.addAll(mInstalls);
        return list;
    }

    /**
     * 获取已安装应用
     *
     * @param filter 自定义过滤器
     * @return 已安装应用列表data为空时返回空list不为null
     */
    public List<ApkModel> getInstalleds(AppFilter filter) {
        // A null filter returns the live list; otherwise a new list of models for which filtered
        // returns false is built between a start and end load log.
        if (filter == null) {
            CXLog.d(TAG, "mInstalls size:" + mInstalls.size());
            return mInstalls;
        }
        /* ★★★★★记录总的开始时间★★★★★ */
        long startTime = System.currentTimeMillis();
        /* ★★★★★记录开始日志★★★★★ */
        logLoadStart(typeKey, area, startTime);
        /* 获取操作 */
        List<ApkModel> all = new ArrayList<ApkModel>();
        // Index access reads size on every pass; each get is one locked call but the loop as a
        // whole is not locked.
        for (int i = 0; i < mInstalls.size(); i++) {
            ApkModel apk = mInstalls.get(i);
            if (!filter.filtered(apk)) {
                all.add(apk);
            }
        }
        /* ★★★★★记录结束日志★★★★★ */
        logLoadEnd(typeKey, area, System.currentTimeMillis(), all.size());

        return all;
    }

    /********************************log record zone************************************/

    protected void recordInfos() {
        // Writes nothing unless the cache policy says "app" needs caching, and marks it finished
        // only when the file was written and renamed.
        if (!PolicyCacheConfig.getInstance(mContext).isNeedCache("app")) {
            return;
        }
        // Copies the list so the write works on fixed contents while the receiver may edit
        // mInstalls.
        ArrayList<ApkModel> installList = new ArrayList<>(mInstalls);
        boolean cacheFinished = recordInfosTofile(mContext, typeKey, installList);
        if (cacheFinished) {
            PolicyCacheConfig.getInstance(mContext)
                    .hasCacheFinished("app");
        }
    }

    /**
     * Synchronized on the instance so two writes cannot run at once. The file holds an
     * RSA-encrypted header line, then one AES-encrypted JSON line per model. An empty list still
     * yields an empty renamed file and returns true.
     */
    protected synchronized boolean recordInfosTofile(Context context, String prefix,
                                                     ArrayList<? extends BaseModel> infoList) {

        File logDir = CXStorageUtil.getDirDataLog(context);

        // With prefix "apk" and millis 1000 the name is "apk-1000.log". It is written as
        // "apk-1000.log.cache" and then renamed, so only renamed files carry the .log name.
        String cacheFileName = String.format(Locale.getDefault(), "%s-%d%s",
                prefix, System.currentTimeMillis(), ".log");
        FileOutputStream fos = null;
        boolean b = false;
        File tmpInfoFile = null;
        try {
            tmpInfoFile = new File(logDir, cacheFileName + ".cache");
            fos = new FileOutputStream(tmpInfoFile);
            if (!infoList.isEmpty()) {
                // Each record ends with CRLF, so a reader can split the file into lines.
                byte[] jumpLine = "\r\n".getBytes("UTF-8");

                String logJson = CXJSONUtil.getInitLogData(mContext);
                // If encryption returns null the header line is left out and only model lines are
                // written.
                byte[] headerBytes = CXRSAUtil.encrytData(logJson, context);
                if (headerBytes != null) {
                    fos.write(headerBytes);
                    fos.write(jumpLine);
                }
                for (BaseModel model : infoList) {
                    try {
                        JSONObject json = model.toJson();

                        /* 数据信息 */
                        byte[] modelBytes = CXAESUtil
                                .encrypt2Java(CXApplication.AESKEY, json.toString())
                                .getBytes("UTF-8");
                        if (modelBytes != null) {
                            fos.write(modelBytes);
                            fos.write(jumpLine);
                        }
                    } catch (IOException e) {
                        // IOException is rethrown so the outer catch deletes the partial file; any
                        // other error, such as a JSON failure, skips only that model.
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the temp file and nulling the reference skips the rename below, so the
            // result stays false.
            if (tmpInfoFile != null) {
                tmpInfoFile.delete();
                tmpInfoFile = null;
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a successful rename makes the result true; a failed rename leaves the .cache file
        // in place.
        if (tmpInfoFile != null && tmpInfoFile.exists()) {
            /* 临时文件-->正式日志文件 */
            b = tmpInfoFile.renameTo(new File(logDir, cacheFileName));
        }

        CXLog.d(TAG, "recordInfosTofile,name=", cacheFileName, ",b=", b);
        return b;
    }

    /********************************AppFilter--begin************************************/
    public interface AppFilter {
        /**
         * Return true to leave the app out of the result.
         */
        boolean filtered(ApkModel apk);
    }
    /********************************AppFilter--end**************************************/

    /********************************单例模式--begin**************************************/
    public static ApkInstalledManager getInstance(Context context) {
        // The unlocked first check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (ApkInstalledManager.class) {
                if (instance == null) {
                    instance = new ApkInstalledManager(context);
                }
            }
        }
        return instance;
    }
    /********************************单例模式--end***************************************/

    /*--------------------------日志操作--begin-------------------------------------*/

    protected final void logLoadStart(String type, String area, long time) {
        // A null type skips logging; time is recorded as given.
        if (type == null) {
            return;
        }
        JSONObject logInfo = new JSONObject();
        try {
            logInfo.put("time", time);
            logInfo.put("type", type);
            logInfo.put("area", area);
            CXMyLog.debugJson("load_begin", logInfo);
        } catch (JSONException e) {
            CXLog.e(TAG, "logInfoStart,ex:", e);
        }
    }

    /**
     * Same as logLoadStart plus the result count; getInstalleds passes the end time here.
     */
    protected final void logLoadEnd(String type, String area, long time, int resultSize) {
        if (type == null) {
            return;
        }
        JSONObject logInfo = new JSONObject();
        try {
            logInfo.put("time", time);
            logInfo.put("type", type);
            logInfo.put("area", area);
            logInfo.put("count", resultSize);
            CXMyLog.debugJson("load_end", logInfo);
        } catch (JSONException e) {
            CXLog.e(TAG, "logInfoStart,ex:", e);
        }
    }

    /*--------------------------日志操作--end-------------------------------------*/

    @Override
    public void onError(List<ApkModel> list) {

    }

    /**
     * 根据包名判断是否是已经安装的
     */
    public boolean checkIsInstallByPkg(String pkg) {
        // Checks only mInstalls, so a preinstalled system app returns false; a null package name
        // also returns false.
        if (pkg == null) {
            return false;
        }
        for (ApkModel model : mInstalls) {
            if (pkg.equals(model.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
