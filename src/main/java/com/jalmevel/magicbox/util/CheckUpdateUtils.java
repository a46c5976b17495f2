/*
 * Asks a server whether a newer build of this app exists, downloads that APK, checks it against
 * the installed app and hands it to the system installer. A caller gets the shared instance, calls
 * init with a Context to set the file paths, then calls checkAppUpdate. The JSON reply becomes a
 * Bundle, or null, which goes to the CheckUpdateUtilsListener. startDownloadApk fetches the file
 * into a temporary path that can resume. On success the file is renamed to the final path and its
 * package name and signatures are compared with the installed app. Then either the update dialog
 * activity opens or installApk runs. The mode held in isManstart is shared by these steps and
 * picks which path is taken.
 */
package com.jalmevel.magicbox.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmevel.magicbox.ui.dialog.CXUpdateDialogActivity;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CheckUpdateUtils {

    private final String TAG = CheckUpdateUtils.class.getSimpleName();
    // 单例
    private static volatile CheckUpdateUtils checkUpdateUtils;

    private Context mContext;
    private Response.Listener<JSONObject> responseJson = null;
    private Response.ErrorListener errorListener = null;
    /**
     * Mode used by both the response listener and the download callback; -1 until checkAppUpdate
     * or startDownloadApk sets it.
     */
    private int isManstart = -1;//是否是手动启动
    public final static int SHOW_UP_DATA_ADVICE = 0;         //建议更新弹出对话框
    public final static int SHOW_UP_DATA_MANDATORY = 1;      //强制更新
    public final static int SHOW_INSTALL_MANDATORY = 2;

    public static boolean appIsRuning = false;        //应用是否在运行

    private String apkFileName = null;
    private String apkFileTemName = null;
    private Callback.Cancelable cancelable;
    private CheckUpdateUtilsListener mCheckUpdateUtilsListener;

    /**
     * Lazy creation checked twice; the volatile field makes a thread that skips the lock see a
     * fully built instance.
     */
    public static CheckUpdateUtils getInstance() {
        if (checkUpdateUtils == null) {
            synchronized (CXNetWorkUtilies.class) {
                if (checkUpdateUtils == null) {
                    checkUpdateUtils = new CheckUpdateUtils();
                }
            }
        }
        return checkUpdateUtils;
    }

    /**
     * Must run before checkAppUpdate, startDownloadApk or installApk, since all of them use
     * mContext and these paths: apkFileTemName is the download target, and apkFileName is the
     * final file after renaming.
     */
    public void init(Context context){
        mContext = context;
        apkFileName = CXStorageUtil.getDLCacheRoot(mContext) + "/magicbox.apk";
        apkFileTemName = CXStorageUtil.getDLCacheRoot(mContext) + "/magicbox";
    }

    public interface CheckUpdateUtilsListener{
        void returnBundle(Bundle bundle);
    }

    /**
     * 检查程序更新
     */
    public synchronized void checkAppUpdate(int manstart,CheckUpdateUtilsListener checkUpdateUtilsListener){
        // The listeners read isManstart and mCheckUpdateUtilsListener from the fields when they
        // run, so a later call changes which mode and listener the shared listeners use.
        isManstart = manstart;
        createListener();
        askServerForUpdate(responseJson,errorListener);
        mCheckUpdateUtilsListener = checkUpdateUtilsListener;
    }

    /**
     * Each listener is built only once and then reused by every check.
     */
    private void createListener(){
        if (responseJson == null) {
            responseJson = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utils.writeLog(TAG + " 检查更新 "+ response);
                    // optBoolean gives false when the key is missing, so a reply without "update"
                    // takes the else branch and returns null.
                    boolean update = response.optBoolean("update");
                    if (update){
                        int versionCode = response.optInt("code");
                        String md5 = response.optString("md5");
                        int size = response.optInt("size");
                        String url = response.optString("url");
                        String tips = response.optString("tips");
                        String name = response.optString("name");
                        int localVersionCode = CXPackageManagerUtil.getVersionCode(mContext,mContext.getPackageName());
                        // Only modes 0 and 3 compare versions: with a local code of 12 and a
                        // server code of 12, the listener gets null and nothing else happens.
                        // Modes 1 and 2 go on to build the Bundle even when the server code is not
                        // newer.
                        switch (isManstart){
                            case SHOW_UP_DATA_ADVICE:
                                if (localVersionCode >= versionCode){
                                    if (mCheckUpdateUtilsListener != null){
                                        mCheckUpdateUtilsListener.returnBundle(null);}
                                    return;
                                }
                                break;
                            case 3:
                                if (localVersionCode >= versionCode) {
                                    if (mCheckUpdateUtilsListener != null){
                                        mCheckUpdateUtilsListener.returnBundle(null);}
                                    return;
                                }
                                break;
                        }
                        // These keys are what the UI receives. deleteFile removes any earlier
                        // final APK, so installApk finds no file until a new download finishes.
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("contentmsg",tips);
                            bundle.putString("url",url);
                            bundle.putString("md5",md5);
                            bundle.putString("name",name);
                            bundle.putInt("size",size);
                            bundle.putInt("onLineCode",versionCode);
                            bundle.putInt("isManstart",isManstart);
                            bundle.putInt("updatetype",0);
                            deleteFile();
                            Utils.writeLog(TAG+" 建议更新无包 0");
                            //回调UI
                            if (mCheckUpdateUtilsListener != null && update) {
                                Utils.writeLog(TAG + " 回调UI " + bundle);
                                mCheckUpdateUtilsListener.returnBundle(bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Having no update gives the same null result as an error or an up-to-date
                        // version, so callers treat null as nothing to do.
                        if (mCheckUpdateUtilsListener != null){
                            mCheckUpdateUtilsListener.returnBundle(null);}
                        return;
                    }
                }
            };
        }
        if (errorListener == null) {
            errorListener =  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.writeLog( TAG + " 检查更新 " +error);
                    if (mCheckUpdateUtilsListener != null){
                        mCheckUpdateUtilsListener.returnBundle(null);}
                    return;
                }
            };
        }
    }


    /**
     * 向服务器请求更新
     */
    private void askServerForUpdate(Response.Listener<JSONObject> responseJson, Response.ErrorListener errorListener) {
        // Keys are paired in order with the values that follow: ver is the local version code and
        // pkg is the package name.
        String[] keys = {"ver", "pkg"};
        CXNetWorkUtilies netWorkUtils = CXNetWorkUtilies.getMe();
        netWorkUtils.init(mContext);
        String paramStr = netWorkUtils.makeUrlParamsForGetRequest(keys, CXPackageManagerUtil
                .getVersionCode(mContext,mContext.getPackageName())+"", mContext.getPackageName());
        String cxabMagicBoxUpdate = "http://update.example/mbapkurl/?";
        netWorkUtils.getJsonDataFromNet(cxabMagicBoxUpdate+paramStr,responseJson,errorListener);
        Utils.writeLog(TAG+" 检查更新 URL "+cxabMagicBoxUpdate);
        Utils.writeLog(TAG+" 检查更新 paramStr "+paramStr);
    }

    /**
     * 删除apk
     */
    private void deleteFile(){
        File file = new File(apkFileName);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 开始下载
     */
    public void startDownloadApk(String downLoadUrl,int isManstart){
        // Only one download runs at a time: cancelable stays non-null until onFinished clears it,
        // and an empty URL is ignored. The mode passed here replaces isManstart and decides what
        // onSuccess does.
        if(cancelable == null && !CXUtil.isEmpty(downLoadUrl)){
            this.isManstart = isManstart;
            RequestParams params = new RequestParams(downLoadUrl);
            // 设置断点续传
            params.setAutoResume(true);
            params.setAutoRename(false);
            params.setSaveFilePath(apkFileTemName);
            params.setCancelFast(true);
            //下载回调
            cancelable = x.http().get(params, new ApkCallback());
        }
    }

    /**
     * 下载apk回调
     */
    private class ApkCallback implements Callback.CommonCallback<File>,Callback.ProgressCallback<File>{

        @Override
        public void onWaiting() {
            Utils.writeLog(TAG + " onWaiting ");
        }

        @Override
        public void onStarted() {
            Utils.writeLog(TAG + " onStarted ");
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Percent done: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
            // Multiplying first in long keeps precision without overflow.
            int progress = (int) (current * 100 / total);
            Utils.writeLog(TAG + " onLoading " + progress);
        }

        @Override
        public void onSuccess(File file) {
            // Clears any older APK at the final path before the rename, then checks the renamed
            // file so a package that does not match is deleted before anything is shown.
            File apkFile  = new File(apkFileName);
            if (apkFile.exists()){apkFile.delete();}
            file.renameTo(apkFile);
            if (!isSignedLikeThisApp(apkFile)) {
                Utils.writeLog(TAG + " apk signature mismatch");
                apkFile.delete();
                return;
            }
            // Modes 0 to 2 open the dialog with isManstart 4 instead of installing at once. Any
            // other mode installs directly.
            if(isManstart == 0
                    || isManstart == 1
                    || isManstart == 2){
                Bundle bundle = new Bundle();
                bundle.putInt("isManstart", 4);
                Intent intent = new Intent(mContext, CXUpdateDialogActivity.class);
                intent.putExtras(bundle);
                //注意本服务的开启方式，必须依赖 Task
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else {
                installApk();
            }
        }
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Utils.writeLog(TAG + " ex "+ ex + " isOnCallback "+isOnCallback);
            // On error only the temporary file is removed, so the next attempt starts from zero
            // instead of resuming bad data.
            File file  = new File(apkFileTemName);
            if (file.exists()){file.delete();}
        }
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            Utils.writeLog(TAG + " cex "+ cex);
        }
        @Override
        public void onFinished() {
            Utils.writeLog(TAG + " onFinished ");
            // Clearing cancelable after each finished download lets startDownloadApk start
            // another.
            cancelable = null;
        }
    }

    /**
     * 安装Apk
     */
    public void installApk() {

        // installApk is public and can run without a download in this session, so the file is
        // checked again before launch.
        File apkFile = new File(apkFileName);
        if (!apkFile.exists()) {
            return;
        } else if (!isSignedLikeThisApp(apkFile)) {
            Utils.writeLog(TAG + " apk signature mismatch");
            apkFile.delete();
            return;
        } else {

            Intent i = new Intent();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            i.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = FileProvider.getUriForFile(mContext,"com.jalmevel.magicbox.fileprovider", apkFile);
            } else {
                uri = Uri.fromFile(apkFile);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // 执行意图进行安装
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // The installer starts only if some activity can handle the intent; otherwise the call
            // quietly does nothing.
            if (mContext.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                mContext.startActivity(i);
            }
        }
    }

    /**
     * 校验apk包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        // Returns true only when the archive parses with signatures, names this app's package, and
        // its signature array matches the installed one element by element. A null or empty
        // installed set, or any exception, gives false.
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

}
