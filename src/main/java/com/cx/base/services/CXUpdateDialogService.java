/*
 * Decides whether to show the update dialog, using cached update info first and the server second.
 * A start intent with "isManstart" true runs checkAppUpdate. If the cached online version code is
 * above the installed one, it bundles tips, URL and update type and launches
 * CXUpdateDialogActivity; otherwise it asks the server over Volley. The response listener caches
 * version, URL, tips and the forced flag in "updateCache". Only while appIsRuning is true does it
 * then pick an update type and launch the dialog. Launching the dialog, a server error, or a "no
 * update" reply all call stopSelf.
 */
package com.cx.base.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cx.base.CXService;
import com.cx.base.conf.CXUrlConfig;
import com.cx.base.ui.CXUpdateDialogActivity;
import com.cx.base.utils.CXNetWorkUtilies;
import com.cx.base.utils.CXPreferVisitor;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 检查应用是否需要更新，如果需要更新，弹出提示升级对话框
 *
 */

public class CXUpdateDialogService extends CXService {
    /**
     * 显示建议升级
     **/
    public final static int SHOW_UP_DATA_ADVICE = 0;
    /**
     * 显示强制升级
     **/
    public final static int SHOW_UP_DATA_MANDATORY = 1;
    /**
     * 显示强制安装
     **/
    public final static int SHOW_INSTALL_MANDATORY = 2;

    /**
     * The cache root; apkpath is the downloaded APK expected under it, named by whether the
     * package name contains "tidy".
     */
    private String hjpath;
    private File apkpath;
    private Context context;
    private SimpleDateFormat sdf;
    private CXPreferVisitor visitorPreFer;
    private Response.Listener<JSONObject> responseListener = null;
    private Response.ErrorListener errorListener = null;
    /**
     * Static flag read by the response listener; while it is false, server results are only cached
     * and no dialog opens.
     */
    public static boolean appIsRuning = false;

    @Override
    public void onCreate() {
        visitorPreFer = CXPreferVisitor.getInstance(getApplicationContext());
        hjpath = CXStorageUtil.getHjCacheRootPath(this);
        String name = "换机精灵.apk";
        if (getPackageName().contains("tidy")) {
            name = "松鼠整理.apk";
        }
        apkpath = new File(hjpath + name);
        // The service itself serves as the context for intents and package queries.
        context = this;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        // Starts without "isManstart" set to true do nothing.
        if (intent != null && intent.getBooleanExtra("isManstart", false)) {
            checkAppUpdate();
            super.onStart(intent, 0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 当天是否被检测过更新
     **/
    private boolean isTodayCheckedUpdate() {
        String nowDate;
        // The formatter is created lazily and reused by later calls.
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        nowDate = sdf.format(new Date());
        String cachedDate;
        // An empty or missing stored date never equals today's date, so the result is then false.
        cachedDate = visitorPreFer.getValue("updateCache", "updatedate", "");
        return cachedDate.equalsIgnoreCase(nowDate);
    }

    /**
     * 检测是否需要升级，如果需要，则启动到升级对话框界面
     */
    private void checkAppUpdate() {
        // With nothing cached the default is 0, so any installed version code above 0 goes to the
        // server query.
        int onlineVersion = visitorPreFer.getValue("updateCache", "onlineVersionCode", 0);
        int currentVersion = CXPackageManagerUtil.getVersionCode(context, context.getPackageName());
        // Example: installed 12 and cached 15 opens the dialog from the cache without network;
        // installed 15 and cached 15 asks the server.
        if (currentVersion < onlineVersion) {
            Bundle bundle = new Bundle();
            bundle.putString("contentmsg", visitorPreFer.getValue("updateCache", "updatatips", ""));
            bundle.putString("url", visitorPreFer.getValue("updateCache", "updataDownUrl", ""));
            boolean isforced = visitorPreFer
                    .getValue("updateCache", "isforced", false);
            // Forced updates skip the once-a-day check; a true "isInstall" turns them into a
            // mandatory install instead of a mandatory download.
            if (isforced) {
                boolean isInstall = visitorPreFer
                        .getValue("updateCache", "isInstall", false);
                if (isInstall) {
                    bundle.putInt("updatetype", SHOW_INSTALL_MANDATORY);
                } else {
                    bundle.putInt("updatetype", SHOW_UP_DATA_MANDATORY);
                }
            } else {
                // An advisory update is not shown when "updatedate" already equals today; this
                // method never writes that date.
                if (isTodayCheckedUpdate()) {
                    return;
                }
                bundle.putInt("updatetype", SHOW_UP_DATA_ADVICE);
            }
            jumpToHintUpdate(bundle);
        } else {
            // Both listeners are created on the first server check and reused on later ones.
            createListener();
            askServerForUpdate(responseListener, errorListener);
        }
    }

    private void createListener() {
        if (responseListener == null) {
            responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    // optBoolean returns false when "update" is missing, so a reply without it
                    // stops the service.
                    boolean need = json.optBoolean("update");
                    CXLog.e("info", TAG + "--> server response App is need to update? " + need);
                    if (need) {
                        int version = json.optInt("code");
                        boolean isforced = json.optBoolean("forced");
                        String md5 = json.optString("md5");
                        int size = json.optInt("size");
                        String url = json.optString("url");
                        String content = json.optString("tips");

                        // 记录最新版本号，通知地址，通知信息；
                        visitorPreFer.getEditor("updateCache").putInt("onlineVersionCode", version)
                                .putString("updataDownUrl", url)
                                .putString("updatatips", content)
                                .putBoolean("isforced", isforced).commit();
                        // When the flag is false, only the cache is updated, and a later
                        // checkAppUpdate finds the higher cached version.
                        if (appIsRuning) {
                            PackageManager mPackageManager = getPackageManager();
                            PackageInfo packageInfo = mPackageManager
                                    .getPackageArchiveInfo(apkpath.getPath(), PackageManager.GET_ACTIVITIES);
                            Bundle bundle = new Bundle();
                            bundle.putString("contentmsg", content);
                            bundle.putString("url", url);
                            if (isforced) {
                                bundle.putInt("updatetype", SHOW_UP_DATA_MANDATORY);//强制升级
                                if (packageInfo != null) {
                                    // Example: server 20 and file 18 deletes the stale file and
                                    // asks for a mandatory download; server 20 and file 20 asks
                                    // for a mandatory install of the existing file.
                                    if (version > packageInfo.versionCode) {
                                        apkpath.delete();
                                    } else {
                                        bundle.putInt("updatetype", SHOW_INSTALL_MANDATORY);//强制安装
                                    }
                                }
                            } else {
                                // Advisory updates are suppressed when "update" in the "itcast"
                                // preferences is anything but 1 (default 1 when unset), or when
                                // today was already checked.
                                if (visitorPreFer.getValue("itcast", "update", 1) != 1) {
                                    return;
                                }
                                if (isTodayCheckedUpdate()) {
                                    return;
                                }
                                bundle.putInt("updatetype", SHOW_UP_DATA_ADVICE);//普通升级
                            }
                            jumpToHintUpdate(bundle);
                        }
                    } else {
                        stopSelf();
                    }
                }
            };
        }

        if (errorListener == null) {
            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    stopSelf();
                }
            };
        }
    }

    // 跳转到更新对话框
    private void jumpToHintUpdate(Bundle bundle) {
        Intent intent = new Intent(context, CXUpdateDialogActivity.class);
        intent.putExtras(bundle);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; the service stops right after the launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    private void askServerForUpdate(Response.Listener<JSONObject> response, Response.ErrorListener eListener) {
        // The keys pair in order with the four values passed below: version code, channel, user id
        // and package name.
        String[] paramKeys = {"ver", "grp", "usr", "pkg"};

        String channelCode = CXPackageManagerUtil.getChannel(context);

        CXNetWorkUtilies netUtilies = CXNetWorkUtilies.getMe();
        // init runs before params are built and the request is sent.
        netUtilies.init(context);

        int versionCode = CXPackageManagerUtil.getVersionCode(this, getPackageName());
        String versionCodeStr = Integer.toString(versionCode);

        final String params = netUtilies.makeUrlParamsForGetRequest(paramKeys,
                versionCodeStr, channelCode, UserParam.userId, context.getPackageName());

        // The query string is appended to the update URL from CXUrlConfig; the reply arrives
        // asynchronously on the given listeners.
        netUtilies.getJsonDataFromNet(CXUrlConfig.HUAN_JI_UPDATA_APP + params, response, eListener);
    }
}
