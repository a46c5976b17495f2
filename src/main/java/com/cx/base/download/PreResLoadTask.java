/*
 * Fetches splash and ad resource info from a server, then downloads and unpacks each resource pack
 * when the server offers a newer version than the one saved locally. getResInfo sends the screen
 * size and package name, and passes a response whose code is "1" to loadRes. loadRes stores the ad
 * switch and runs loadResEx once for the splash pack and once for the ad pack. loadResEx downloads
 * the zip into a temp cache folder, and unZipRes extracts it on a new thread and only then saves
 * the server version, so a failed download or unzip leaves the old version recorded and a later
 * call tries again.
 */
package com.cx.base.download;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cx.base.CXApplication;
import com.cx.base.conf.CXLocConfig;
import com.cx.base.utils.CXPreferencesHelper;
import com.cx.base.utils.CXZipUtil;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;
import com.cx.tools.utils.VolleyDataReturnListener;
import com.cx.tools.utils.VolleyNetUtils;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 宣传页资源预加载
 */
public class PreResLoadTask {
    private Context mContext;
    public final String JSON_KEY_CODE = "code";
    public final String JSON_KEY_DATA = "data";
    //init
    public final String JSON_KEY_SPLASH_VERSION = "init_version";
    public final String JSON_KEY_SPLASH_DOWNLOAD_URL = "init_downloadUrl";
    /**
     * Preference key for the installed splash version; when it is missing or 0, loadResEx clears
     * the leftover zip and folder before deciding.
     */
    public final String KEY_LAST_SPLASH_VERSION = "key_last_splash_version";
    public static final String SPLASH_DIR_NAME = "splash/";
    public final String SPLASH_ZIP_FILE_NAME = "splash.zip";
    /**
     * Preference key for the ad switch, which loadRes reads from the top level of the response
     * rather than from the data object.
     */
    public static final String KEY_AD_SWITCH = "key_ad_switch";
    public final String JSON_KEY_AD_SWITCH = "is_advise_enable";
    //advise
    public final String JSON_KEY_AD_VERSION = "advise_version";
    public final String JSON_KEY_AD_DOWNLOAD_URL = "advise_downloadUrl";
    public final String KEY_LAST_AD_VERSION = "key_last_ad_version";
    public static final String AD_DIR_NAME = "ad/";
    public final String AD_ZIP_FILE_NAME = "ads.zip";

    public PreResLoadTask(Context context) {
        // Keeps the application context, since the download and unzip callbacks can outlive
        // whatever screen passed the context in.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 获取资源信息
     */
    public void getResInfo(String url, String pkgName) {
        CXLog.i("aba", "get resource info called");
        // Height comes before width: a 1920 by 1080 screen and package "com.a" give url +
        // "?size=1920*1080&pkg=com.a".
        String requestUrl = url + "?size=" + CXLocConfig.ScreenHeightPixels + "*" + CXLocConfig.ScreenWidthPixels + "&pkg=" + pkgName;
        CXLog.i("aba", "get resource info url--->" + requestUrl);
        VolleyNetUtils.request(CXApplication.mAppContext, null, requestUrl, new VolleyDataReturnListener() {
            @Override
            public void onResponse(JSONObject returnData) {
                CXLog.i("aba", "get resource info respond--->" + (returnData == null ? "null" : returnData.toString()));
                // optString turns a numeric 1 into "1", so both a number and a string code pass;
                // loadRes checks the code again with optInt.
                if (returnData != null && "1".equals(returnData.optString(JSON_KEY_CODE))) {
                    loadRes(returnData);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CXLog.i("aba", "get resource info error--->" + error);
                error.printStackTrace();
            }
        });
    }

    /**
     * 加载资源
     *
     * @param returnData
     */
    public void loadRes(JSONObject returnData) {
        CXLog.i("aba", "load resource called");
        if (returnData != null && returnData.optInt(JSON_KEY_CODE) == 1) {
            JSONObject dataInfo = returnData.optJSONObject(JSON_KEY_DATA);
            if (dataInfo != null) {
                // Falls back to 0 when the response has no switch value.
                CXPreferencesHelper.saveInt(CXApplication.mAppContext, KEY_AD_SWITCH, returnData.optInt(JSON_KEY_AD_SWITCH, 0));
                loadResEx(dataInfo, KEY_LAST_SPLASH_VERSION, SPLASH_ZIP_FILE_NAME, SPLASH_DIR_NAME, JSON_KEY_SPLASH_VERSION, JSON_KEY_SPLASH_DOWNLOAD_URL);
                loadResEx(dataInfo, KEY_LAST_AD_VERSION, AD_ZIP_FILE_NAME, AD_DIR_NAME, JSON_KEY_AD_VERSION, JSON_KEY_AD_DOWNLOAD_URL);
            }
        }
    }

    private void loadResEx(JSONObject dataInfo, final String localVersionKey, final String zipName, final String dirName, String serverVersionKey, String urlKey) {
        CXLog.i("aba", "load resource info ex called");
        // A default of 0 means no pack of this kind has been installed.
        int localVersion = CXPreferencesHelper.readInt(CXApplication.mAppContext, localVersionKey, 0);
        File tempRootDir = CXStorageUtil.getDirInCache(mContext, "/PhotoBank/temp/");
        File preResDir = CXStorageUtil.getDirInCache(mContext, "/PhotoBank/.preresource/");
        File tempZipFile = new File(tempRootDir, zipName);
        File resDir = new File(preResDir, dirName);
        // With no recorded version, any zip or extracted files left on disk are cleared so they
        // are not taken as current.
        if (localVersion == 0) {
            if (tempZipFile.exists()) {
                tempZipFile.delete();
            }
            if (resDir.exists()) {
                deleteDir(resDir);
            }
        }
        // A missing version reads as 0, which never beats a stored version of 0 or more. For
        // example, local 3 and server 4 with a non-empty URL starts a download, while server 3
        // does nothing.
        final int serverVersion = dataInfo.optInt(serverVersionKey);
        String zipUrl = dataInfo.optString(urlKey);
        if (serverVersion > localVersion && zipUrl.length() != 0) {
            // Removes any earlier partial zip; resume and rename are switched off below, so the
            // download always starts fresh at exactly tempZipFile's path.
            if (tempZipFile.exists()) {
                tempZipFile.delete();
            }
            RequestParams params = new RequestParams(zipUrl);
            params.setAutoResume(false);
            params.setAutoRename(false);
            params.setSaveFilePath(tempZipFile.getPath());
            params.setCancelFast(true);
            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    CXLog.i("aba", "load " + zipName + " success--->" + file);
                    // Extracts into the cache folder for this pack's dirName and passes the server
                    // version, to be saved once extraction succeeds.
                    unZipRes(file, CXStorageUtil.getDirInCache(mContext, "/PhotoBank/.preresource/" + dirName), localVersionKey, serverVersion);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    CXLog.e("aba", "load " + zipName + " error");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void unZipRes(final File zipFile, final File unZipPath, final String keyVersion, final int version) {
        CXLog.i("aba", "unzip load resource called");
        // If the downloaded file is gone, nothing is extracted and the stored version stays
        // unchanged.
        if (zipFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CXLog.i("aba", "zip file--->" + zipFile.getPath());
                    CXLog.i("aba", "unzip path--->" + unZipPath.getPath());
                    try {
                        // Clears the old files from the target folder first, so no entries from
                        // the previous pack are mixed with the new one.
                        deleteDir(unZipPath);
                        CXZipUtil.unZipFileAndDel(zipFile, unZipPath);
                        File[] resFiles = unZipPath.listFiles();
                        for (File res : resFiles) {
                            String fname = res.getPath();
                            File target = null;
                            // Only the top-level entries are renamed: a final '0' becomes ".png"
                            // and a final '1' becomes ".txt", so "bg0" turns into "bg.png" and
                            // "info1" into "info.txt". Other names are left as they are.
                            if (res.getName().endsWith("0")) {
                                fname = fname.substring(0, fname.length() - 1) + ".png";
                                target = new File(fname);
                            } else if (res.getName().endsWith("1")) {
                                fname = fname.substring(0, fname.length() - 1) + ".txt";
                                target = new File(fname);
                            }
                            if (target != null) {
                                // Removes any file already at the new name before renaming onto
                                // it.
                                if (target.exists()) {
                                    target.delete();
                                }
                                res.renameTo(target);
                            }
                        }
                        // Runs only after unzip and renaming finish without an exception, so the
                        // version marks a fully installed pack.
                        CXPreferencesHelper.saveInt(CXApplication.mAppContext, keyVersion, version);
                        CXLog.i("aba", "unzip load resource success");
                    } catch (Exception e) {
                        CXLog.e("aba", "unzip load resource error--->" + e.toString());
                    }
                }
            }).start();
        }
    }

    private void deleteDir(File dir) {
        // Non-directories are ignored. Recursion deletes files at every depth but leaves the
        // folders themselves in place.
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDir(f);
            } else {
                f.delete();
            }
        }
    }
}
