/*
 * Builds requests that describe local apps by package name, version code and a numeric state. They
 * go as a JSON form field over a shared Volley queue to several server endpoints, and the JSON
 * replies are parsed into ApkModel, ApkModelGroup or AppDataModel objects. Each public request
 * method creates a JsonDataListener tagged with a request-type constant. When Volley calls back,
 * that listener picks a parser by the tag and hands the result, together with the list that was
 * sent, to every live listener registered for that type. Listeners sit as WeakReferences in six
 * synchronized lists, one per callback interface, which the register and unregister overloads fill
 * and empty. An atomic counter tracks requests sent through request() that still await a callback,
 * and two GET reports (download push and install failure) only log their outcome.
 */
package com.cx.module.data.apk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cx.base.conf.CXUrlConfig;
import com.cx.base.download.DownloadTask;
import com.cx.base.http.NetRequestParamsUtil;
import com.cx.base.model.BaseFileModel;
import com.cx.base.module.common.CommonModule;
import com.cx.base.utils.CXConversionUtils;
import com.cx.module.data.DataModuleConfig;
import com.cx.module.data.R;
import com.cx.module.data.model.ApkModel;
import com.cx.module.data.model.ApkModelGroup;
import com.cx.module.data.model.AppDataModel;
import com.cx.tools.fsystem.UserParam;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.net.NormalPostRequest;
import com.cx.tools.utils.CXPackageManagerUtil;
import com.cx.tools.utils.CXUtil;
import com.cx.tools.utils.CXVolleyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns its own listener lists and counter, so callbacks registered on one instance
 * are not reached by requests sent from another.
 */
public class ApkNetworkUtil {
    private Context mContext = null;
    private static final String TAG = "ApkNetworkUtil";
    /**
     * Shared Volley queue taken from CXVolleyHelper; request and installFaildReport fetch it again
     * when it is null, while downLoadPush simply returns.
     */
    private RequestQueue mQueue;

    /**
     * Request-type tags carried by JsonDataListener; onResponse and onErrorResponse branch on them
     * to choose a parser and a listener list, so a new request kind needs a new constant and a
     * branch in both.
     */
    public static final int GROUP_REQUEST = 1;
    public static final int UPDATE_REQUEST = 2;
    public static final int GAME_IDENTIFY = 3;//游戏识别
    public static final int TIDY_RECOMMEND = 4;//整理推荐
    public static final int INSTALL_RECOMMEND = 5;//安装推荐
    public static final int DOWNLOAD_RECOMMEND = 6;//下载推荐
    public static final int DOC_RECOMMEND = 7;//资料推荐

    /**
     * Counts requests sent through request() whose reply has not yet come back. It is raised only
     * after the empty-input check and lowered once in onResponse or onErrorResponse. Example: two
     * non-empty requestApkGroup calls and one requestApkUpdate make it 3, and one reply brings it
     * to 2.
     */
    private final AtomicInteger mRequestCount = new AtomicInteger(0);//请求计数

    /**
     * Every iteration below also locks the list itself, because a synchronizedList does not guard
     * its iterator. Because only WeakReferences are held, a registrant that nothing else
     * references can be collected, and it then silently stops getting callbacks.
     */
    private final List<WeakReference<IResponseDataListener>> mListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseDataListener>>());
    private final List<WeakReference<IResponseGameListener>> mGameListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseGameListener>>());
    private final List<WeakReference<IResponseTidyRecommend>> mTidyRecommendListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseTidyRecommend>>());
    private final List<WeakReference<IDataApkInstallResponse>> installRecommendListeners = Collections.synchronizedList(new ArrayList<WeakReference<IDataApkInstallResponse>>());
    private final List<WeakReference<IResponseRecommendListener>> mDownloadRecommendListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseRecommendListener>>());
    private final List<WeakReference<IResponseDocRecommendListener>> mDocRecommendListeners = Collections.synchronizedList(new ArrayList<WeakReference<IResponseDocRecommendListener>>());

    public enum RequestState {INIT, ING, END}

    /**
     * Keeps the application context rather than the caller's, so a caller such as an Activity is
     * not kept alive through this object.
     */
    public ApkNetworkUtil(Context context) {
        mContext = context.getApplicationContext();
        mQueue = CXVolleyHelper.getInstance(mContext).getMe();
    }

    /**
     * Posts the apps to the category endpoint; the reply goes through parseGroupData to
     * onResponseGroupData. A null or empty list sends nothing and leaves the counter unchanged.
     */
    public void requestApkGroup(List<ApkModel> sourceData) {
        String serverUrl = CXUrlConfig.URL_APP_SERVER;
        String url = serverUrl + "catelist/myapp_add/";
        JsonDataListener listener = new JsonDataListener(sourceData, GROUP_REQUEST);
        request(url, sourceData, listener, listener);
    }

    /**
     * Same body as requestApkGroup but sent to the update endpoint; the reply's list reaches
     * onResponseUpdateData.
     */
    public void requestApkUpdate(List<ApkModel> sourceData) {
        String serverUrl = CXUrlConfig.URL_APP_SERVER;
        String url = serverUrl + DataModuleConfig.GET_NEED_UPDATE_APP_URL;
        JsonDataListener listener = new JsonDataListener(sourceData, UPDATE_REQUEST);
        request(url, sourceData, listener, listener);
    }

    /**
     * Each reply entry becomes an AppDataModel that carries the game's file arrays and is
     * delivered to IResponseGameListener.
     */
    public void requestApkGameInfo(List<ApkModel> sourceData) {
        String serverUrl = CXUrlConfig.URL_APP_SERVER;
        String url = serverUrl + "discriminate/";
        JsonDataListener listener = new JsonDataListener(sourceData, GAME_IDENTIFY);
        request(url, sourceData, listener, listener);
    }

    /**
     * 整理推荐
     *
     * @param sourceData
     */
    public void requestTidyRecommand(List<ApkModel> sourceData) {
        // Reply entries are parsed by parseTidyRecommand and delivered to IResponseTidyRecommend
        // listeners along with the list that was sent.
        String serverUrl = CXUrlConfig.URL_APP_SERVER;
        String url = serverUrl + "fastmerge/addons/";
        JsonDataListener listener = new JsonDataListener(sourceData, TIDY_RECOMMEND);
        request(url, sourceData, listener, listener);
    }

    /**
     * 请求安装推荐
     */
    public void requestApkInstallRecommend(HashMap<String, JSONObject> packageInstalled, List<ApkModel> packagInTransfer, List<ApkModel> packageToProcess) {
        // Builds its own body instead of calling request(), so this request is not counted, and an
        // empty packageToProcess still sends. The log line reads both sizes, so both arguments
        // must be non-null.
        CXLog.d(TAG, "uninstall in huanji size =" + packageToProcess.size() + "  ,old phone installed app size=" + packageInstalled.size());
        String serverUrl = CXUrlConfig.URL_FOR_GET_APP_INSTALL_RECOMMEND;
        // Each key of packageInstalled becomes an entry with state 2 and version code 1; the map's
        // JSONObject values are not read.
        JSONArray installedPackages = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : packageInstalled.entrySet()) {
            JSONObject installedObject = new JSONObject();
            try {
                installedObject.put("pkg_name", entry.getKey());
                installedObject.put("ver_code", 1);
                installedObject.put("state", 2);
            } catch (JSONException e) {
                e.printStackTrace();
                CXLog.d(TAG, "request parameters error  " + entry);
            }
            installedPackages.put(installedObject);
        }

        // Entry order is map keys first, then packageToProcess with state 1, then packagInTransfer
        // with state 0. Example: 3 keys, 2 to process and 1 in transfer give six entries.
        addParameters(installedPackages, packageToProcess, 1);
        addParameters(installedPackages, packagInTransfer, 0);

        // Uses getCommonJson, so unlike the body built in request() it has no screen width, height
        // or dpi fields.
        JSONObject localValue = getCommonJson();

        try {
            localValue.put("list", installedPackages);
        } catch (JSONException e) {
            e.printStackTrace();
            CXLog.e(TAG, "JSONObject splice was error." + localValue);
        }
        CXLog.d(TAG, "parameters===" + localValue.toString());

        // The whole JSON travels as one form field named jsondata beside plain pkg and grp fields;
        // addRecParams adds further shared fields.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jsondata", localValue.toString());
        params.put("pkg", mContext.getPackageName());
        params.put("grp", CXPackageManagerUtil.getChannel(mContext));
        NetRequestParamsUtil.addRecParams(params, mContext);
        // Only packageToProcess comes back to listeners as sourceData; the in-transfer list does
        // not.
        JsonDataListener listener = new JsonDataListener(packageToProcess, INSTALL_RECOMMEND);
        NormalPostRequest request = new NormalPostRequest(serverUrl, listener, listener, params);
        CXLog.d(TAG, "request url===" + serverUrl);
        // Goes straight onto the helper's queue rather than mQueue, and the counter is not raised
        // here.
        CXVolleyHelper.getInstance(mContext).getMe().add(request);
    }

    /**
     * Fields shared by the recommend requests, all as strings: the lowercased locale (zh_CN
     * becomes zh_cn), this app's version code, the channel from the package manager helper, the
     * static user id and the SDK level. If a put throws, the object keeps only the fields added
     * before it.
     */
    private JSONObject getCommonJson() {
        JSONObject localValue = new JSONObject();
        try {
            localValue.put("lang", Locale.getDefault().toString().toLowerCase(Locale.getDefault()));
            localValue.put("ver", "" + CXPackageManagerUtil.getVersionCode(mContext, mContext.getPackageName()));
            localValue.put("grp", "" + CXPackageManagerUtil.getChannel(mContext));
            localValue.put("usr", "" + UserParam.userId);
            localValue.put("api_level", "" + Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
            CXLog.e(TAG, "JSONObject splice was error." + localValue);
        }
        return localValue;
    }

    /**
     * 下载详情推荐
     *
     * @param list
     * @param downlading
     */
    public void requestDownloadRecommend(List<ApkModel> list, List<DownloadTask<? extends BaseFileModel>> downlading) {
        // The endpoint is built from DataModuleConfig.SERVERIP rather than URL_APP_SERVER.
        String serverUrl = DataModuleConfig.SERVERIP + DataModuleConfig.DOWNLOAD_RECOMMEND;
        JSONObject localValue = getCommonJson();
        JSONArray installedPackages = new JSONArray();
        // Models from list go in with state 0. Each download task follows with state 5 when its
        // getState() returns 2, and 4 otherwise. Example: two apps and one task in state 2 give
        // states 0, 0, 5.
        addParameters(installedPackages, list, 0);
        // One try covers the task loop and the final put, so a failing task entry drops the
        // remaining tasks and the whole list field from the body.
        try {
            for (DownloadTask<? extends BaseFileModel> task : downlading) {
                JSONObject object = new JSONObject();
                object.put("pkg_name", task.getModel().packageName);
                object.put("ver_code", task.getModel().versionCode);
                object.put("state", task.getState() == 2 ? 5 : 4);
                installedPackages.put(object);
            }
            localValue.put("list", installedPackages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jsondata", localValue.toString());
        params.put("pkg", mContext.getPackageName());
        NetRequestParamsUtil.addRecParams(params, mContext);
        // sourceData is null here; IResponseRecommendListener receives only the parsed list, so
        // nothing reads it.
        JsonDataListener listener = new JsonDataListener(null, DOWNLOAD_RECOMMEND);
        NormalPostRequest request = new NormalPostRequest(serverUrl, listener, listener, params);
        CXLog.d(TAG, "request url--->" + serverUrl);
        CXVolleyHelper.getInstance(mContext).getMe().add(request);
    }

    /**
     * 资料推荐
     *
     * @param list
     */
    public void requestDocRecommend(List<ApkModel> list) {
        // Goes through request(), so unlike the download recommend it is counted and is skipped
        // for a null or empty list.
        String serverUrl = DataModuleConfig.SERVERIP + DataModuleConfig.DOC_RECOMMEND;
        JsonDataListener listener = new JsonDataListener(list, DOC_RECOMMEND);
        request(serverUrl, list, listener, listener);
    }

    /**
     * Gives every model the same state. Because array.put sits outside the try, an entry whose put
     * fails is still appended, partly filled.
     */
    private void addParameters(JSONArray array, List<ApkModel> list, int state) {
        for (ApkModel model : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("pkg_name", model.getPackageName());
                object.put("ver_code", model.getVersionCode());
                object.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
                CXLog.d(TAG, "request parameters");
            }
            array.put(object);
        }
    }

    /**
     * Shared path for counted requests. It returns without sending or counting when sourceData is
     * null or empty, otherwise raises the counter before building the body. JsonDataListener
     * lowers the counter again.
     */
    private void request(final String serverUrl, List<ApkModel> sourceData, JsonDataListener listener, Response.ErrorListener errorListener) {
        if (sourceData == null || sourceData.isEmpty()) return;
        if (mQueue == null)
            mQueue = CXVolleyHelper.getInstance(mContext).getMe();
        CXLog.d(TAG, "request..." + serverUrl);
        mRequestCount.incrementAndGet();
        JSONArray array = new JSONArray();

        // An installed model is sent with state 0 and any other with 1. An entry whose put throws
        // is left out of the array, unlike addParameters, which keeps partial entries.
        for (int i = 0; i < sourceData.size(); i++) {
            ApkModel model = sourceData.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("pkg_name", model.getPackageName());
                object.put("ver_code", model.getVersionCode());
                object.put("state", model.isInstalled() ? 0 : 1);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
                CXLog.e(TAG, "request Params error..." + model.getPackageName());
            }
        }

        // The channel comes from CommonModule.mChannel, with a fixed fallback when it is null, and
        // the same value fills both the JSON grp and the form grp.
        String paramsGrp = CommonModule.mChannel;
        if (paramsGrp == null) paramsGrp = "chuanxin";
        JSONObject object = new JSONObject();

        try {
            object.put("lang", Locale.getDefault().toString().toLowerCase(Locale.getDefault()));
            object.put("api_level", "" + Build.VERSION.SDK_INT);
            object.put("usr", "" + UserParam.getUserId(mContext));//用户ID
            // Screen width, height and density are read from stored ints that default to 0, so a
            // device where they were never saved reports 0 for each.
            object.put("sw", "" + CXUtil.readInt(mContext, "display_sw", 0));
            object.put("sh", "" + CXUtil.readInt(mContext, "display_sh", 0));
            object.put("dpi", "" + CXUtil.readInt(mContext, "density_dpi", 0));
            object.put("ver", "" + CXPackageManagerUtil.getVersionCode(mContext, mContext.getPackageName()));
            object.put("grp", "" + paramsGrp);//渠道
            object.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
            CXLog.e(TAG, "JSONObject splice was error." + object);
        }

        CXLog.d(TAG, "jsondata===" + object.toString());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jsondata", object.toString());
        params.put("pkg", mContext.getPackageName());
        params.put("grp", paramsGrp);
        NetRequestParamsUtil.addRecParams(params, mContext);

        // NormalPostRequest takes the error listener before the success listener; at every call
        // site both are the same JsonDataListener.
        NormalPostRequest request = new NormalPostRequest(serverUrl, errorListener, listener, params);
        mQueue.add(request);
    }


    //-----------下载推送-----------
    public void downLoadPush(BaseFileModel item) {
        // Defaults beforehand to true, which the URL then sends as beforehand=false.
        downLoadPush(item, true);
    }

    /**
     * Sends a GET whose query carries version, channel, user, package, origin and source. It
     * returns quietly when the queue, the item or its package name is null, and does not fetch the
     * queue again.
     */
    public void downLoadPush(BaseFileModel item, boolean beforehand) {
        if (mQueue == null || item == null || item.packageName == null) {
            return;
        }
        String local = CXUrlConfig.URL_APKDL_UPLOAD_ORIGIN;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(local);
        stringBuilder.append("?ver=").append(CXPackageManagerUtil.getVersionCode(mContext, mContext.getPackageName()));
        stringBuilder.append("&grp=").append(CXPackageManagerUtil.getChannel(mContext));
        stringBuilder.append("&usr=").append(UserParam.userId);
        stringBuilder.append("&pkg=").append(item.packageName);
        stringBuilder.append("&org=").append(item.serverApkOrg);
        // The flag is inverted before sending: passing false yields beforehand=true.
        stringBuilder.append("&beforehand=").append(!beforehand);
        stringBuilder.append("&from=").append(item.from);
        CXLog.d(TAG, "ApkNetworkUtil-->downloadPush--->" + (stringBuilder.toString()));
        // The listener only logs, so the caller learns nothing of the outcome and nothing is
        // retried.
        DownLoadPushResultListener listener = new DownLoadPushResultListener();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, stringBuilder.toString(), listener, listener);
        mQueue.add(stringRequest);
    }

    private class DownLoadPushResultListener implements Response.ErrorListener, Response.Listener<String> {
        @Override
        public void onErrorResponse(VolleyError error) {
            CXLog.d(TAG, "ApkNetworkUtil-->DownLoadPushResultListener--->onErrorResponse:" + error.getMessage());
        }

        @Override
        public void onResponse(String response) {
            CXLog.d(TAG, "ApkNetworkUtil-->DownLoadPushResultListener--->onResponse:downloadPush success! response=" + response);
        }
    }


    /**
     * 安装失败上报
     *
     * @param packageName 包名、
     */
    public void installFaildReport(String packageName) {
        // Fetches the queue again when it is null, then sends a GET, the default method of this
        // StringRequest constructor, with the package name as the only query parameter. A null
        // packageName is appended as the text null.
        if (mQueue == null) mQueue = CXVolleyHelper.getInstance(mContext).getMe();
        StringBuilder builder = new StringBuilder(CXUrlConfig.URL_APK_INSTALLFAILD_REPORT);
        builder.append("?pkg=").append(packageName);
        CXLog.d(TAG, "request url=" + builder.toString());
        InstallFaildReportResultListener listener = new InstallFaildReportResultListener();
        StringRequest stringRequest = new StringRequest(builder.toString(), listener, listener);
        mQueue.add(stringRequest);
    }

    /**
     * Only logs either outcome; the report is fire-and-forget.
     */
    private class InstallFaildReportResultListener implements Response.ErrorListener, Response.Listener<String> {
        @Override
        public void onErrorResponse(VolleyError error) {
            CXLog.d(TAG, "InstallFaildReportResultListener---------onErrorResponse" + error);
        }

        @Override
        public void onResponse(String response) {
            CXLog.d(TAG, "InstallFaildReportResultListener---------onResponse sucess response=" + response);
        }
    }


    /**
     * Handles both outcomes of one JSON request. The type tag and the list that was sent are fixed
     * at construction, so each callback can hand the original input back to listeners.
     */
    private class JsonDataListener implements Response.ErrorListener, Response.Listener<JSONObject> {

        /**
         * The list that was sent, or null for the download recommend; it is passed unchanged to
         * every listener callback.
         */
        private final List<ApkModel> sourceData;
        private int mRequestType = 0;

        public JsonDataListener(List<ApkModel> sourceData, int requestType) {
            this.sourceData = sourceData;
            this.mRequestType = requestType;
        }


        @Override
        public void onResponse(JSONObject responseJson) {
            // Any exception a parser lets through, including runtime ones, is caught below. A
            // malformed reply is therefore only printed, and no error callback reaches listeners.
            CXLog.d(TAG, "onResponse...RequestType---->" + mRequestType + ",responseJson=" + responseJson);
            try {
                // The count is lowered before parsing, so a response that fails to parse still
                // counts as finished. Install and download recommend requests were never counted.
                if (mRequestType != INSTALL_RECOMMEND && mRequestType != DOWNLOAD_RECOMMEND)
                    mRequestCount.decrementAndGet();
                // Each type maps to exactly one parser; GROUP and UPDATE share the mListeners list
                // but call different methods on it.
                if (mRequestType == GROUP_REQUEST)//解析分组信息以及版本升级的信息
                    parseGroupData(responseJson);
                else if (mRequestType == UPDATE_REQUEST)//只有版本升级信息
                    parseUpdateData(responseJson);
                else if (mRequestType == GAME_IDENTIFY)//游戏识别
                    parseGameData(responseJson);
                else if (mRequestType == TIDY_RECOMMEND) {
                    parseTidyRecommand(responseJson);
                } else if (mRequestType == INSTALL_RECOMMEND) {
                    parseInstallRecommendData(responseJson);
                } else if (mRequestType == DOWNLOAD_RECOMMEND) {
                    parseDownloadRecommendJsonData(responseJson);
                } else if (mRequestType == DOC_RECOMMEND) {
                    parseDocRecommendJsonData(responseJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the required list array and turns each entry into an ApkModel. A missing list
         * throws, is only logged, and no listener is called.
         */
        private void parseTidyRecommand(JSONObject responseJson) {//解析整理推荐返回结果
            ArrayList<ApkModel> list = new ArrayList<>();
            try {
                JSONArray responseApks = responseJson.getJSONArray("list");
                for (int i = 0; i < responseApks.length(); i++) {
                    // For a non-object entry optJSONObject returns null, and parseModel then
                    // throws NullPointerException. This escapes the JSONException catch here and
                    // is swallowed in onResponse.
                    ApkModel apkModel = parseModel(responseApks.optJSONObject(i));
                    list.add(apkModel);
                }
                //返回结果后回调前通知数据
                synchronized (mTidyRecommendListeners) {
                    for (Iterator<WeakReference<IResponseTidyRecommend>> it = mTidyRecommendListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseTidyRecommend> reference = it.next();
                        IResponseTidyRecommend value = reference.get();
                        if (value != null) {
                            value.onResponseTidyRecommend(list, sourceData);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CXLog.e(TAG, "parseTidyRecommand error.");
            }
        }

        /**
         * 请求游戏识别后处理本地接口
         *
         * @param responseJson
         */
        private void parseGameData(JSONObject responseJson) {
            // Same shape as parseTidyRecommand, but builds AppDataModel entries so each game keeps
            // its storage and data file lists.
            ArrayList<AppDataModel> list = new ArrayList<>();
            try {
                JSONArray responseApks = responseJson.getJSONArray("list");
                for (int i = 0; i < responseApks.length(); i++) {
                    AppDataModel appDataModel = parseAppDataModel(responseApks.optJSONObject(i));
                    list.add(appDataModel);
                }
                //返回结果后回调前通知数据
                synchronized (mGameListeners) {
                    for (Iterator<WeakReference<IResponseGameListener>> it = mGameListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseGameListener> reference = it.next();
                        IResponseGameListener value = reference.get();
                        if (value != null) {
                            value.onResponseGame(list, sourceData);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CXLog.e(TAG, "parseUpdateData error.");
            }
        }

        //解析版本升级的信息
        private void parseUpdateData(JSONObject responseJson) {
            // No entry is filtered out: apps without a new version reach onResponseUpdateData too,
            // with their upgradable flag set from apk_update.
            ArrayList<ApkModel> list = new ArrayList<>();
            try {
                JSONArray responseApks = responseJson.getJSONArray("list");
                for (int i = 0; i < responseApks.length(); i++) {
                    ApkModel apkModel = parseModel(responseApks.optJSONObject(i));
                    list.add(apkModel);
                }
                CXLog.d(TAG, "parseUpdateData---->" + list.size());
                //返回结果后回调前通知数据
                synchronized (mListeners) {
                    for (Iterator<WeakReference<IResponseDataListener>> it = mListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseDataListener> reference = it.next();
                        IResponseDataListener value = reference.get();
                        if (value != null) {
                            value.onResponseUpdateData(list, sourceData);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CXLog.e(TAG, "parseUpdateData error.");
            }
        }

        //解析分组信息以及版本升级的信息
        private void parseGroupData(JSONObject responseJson) {
            try {
                // A missing cates key throws, which is logged and skips the listeners. An empty
                // cates array makes parseJsonArray return null, and listeners then receive null as
                // the group list.
                ArrayList<ApkModelGroup> list = parseJsonArray(responseJson.getJSONArray("cates"));

                //返回结果后回调前通知数据
                synchronized (mListeners) {
                    for (Iterator<WeakReference<IResponseDataListener>> it = mListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseDataListener> reference = it.next();
                        IResponseDataListener value = reference.get();
                        if (value != null) {
                            value.onResponseGroupData(list, sourceData);
                        }
                    }
                }
            } catch (JSONException e) {
                CXLog.d(TAG, "parse json data occur Exception...e = " + e, null);
            }
        }

        private void parseInstallRecommendData(JSONObject responseJson) {
            ArrayList<ApkModelGroup> list = new ArrayList<>();
            try {
                //未安装的推荐列表
                JSONArray unInstall = responseJson.getJSONArray("todo_list");
                ArrayList<ApkModel> uninstallModel = parseApkModeJsonArray(unInstall);
                if (uninstallModel != null) {
                    ApkModelGroup uninstallApkGroup = new ApkModelGroup(0, mContext.getString(R.string.uninstalled_app_title), uninstallModel);
                    list.add(uninstallApkGroup);
                }
                //必装应用
                JSONArray needInstall = responseJson.getJSONArray("need_list");
                ArrayList<ApkModel> needApkModel = parseApkModeJsonArray(needInstall);
                if (needApkModel != null && needApkModel.size() > 0) {
                    ApkModelGroup needApkGroup = new ApkModelGroup(1, mContext.getString(R.string.need_app_title), needApkModel);
                    list.add(needApkGroup);
                }
                //返回结果后回调前通知数据
                synchronized (installRecommendListeners) {
                    for (Iterator<WeakReference<IDataApkInstallResponse>> it = installRecommendListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IDataApkInstallResponse> reference = it.next();
                        IDataApkInstallResponse responseApkInstallRecommend = reference.get();
                        if (responseApkInstallRecommend != null) {
                            responseApkInstallRecommend.onDataRespones(list, sourceData);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * 下载推荐
         *
         * @param responseJson
         */
        private void parseDownloadRecommendJsonData(JSONObject responseJson) {
            // When list is absent, optJSONArray gives null and parseApkModeJsonArray turns that
            // into an empty list, so listeners are still called, with no items.
            JSONArray responseApks = responseJson.optJSONArray("list");
            try {
                ArrayList<ApkModel> list = parseApkModeJsonArray(responseApks);
                //返回结果通知数据
                synchronized (mDownloadRecommendListeners) {
                    for (Iterator<WeakReference<IResponseRecommendListener>> it = mDownloadRecommendListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseRecommendListener> reference = it.next();
                        IResponseRecommendListener value = reference.get();
                        if (value != null) {
                            value.onResponseRecommend(list);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private void parseDocRecommendJsonData(JSONObject responseJson) {
            // Handled like the download recommend, but delivered to the doc recommend listeners.
            JSONArray responseApks = responseJson.optJSONArray("list");
            try {
                ArrayList<ApkModel> list = parseApkModeJsonArray(responseApks);
                //返回结果通知数据
                synchronized (mDocRecommendListeners) {
                    for (Iterator<WeakReference<IResponseDocRecommendListener>> it = mDocRecommendListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseDocRecommendListener> reference = it.next();
                        IResponseDocRecommendListener value = reference.get();
                        if (value != null) {
                            value.onResponseRecommend(list);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns an empty list for null input. getJSONObject throws for a non-object entry, which
         * aborts the whole parse rather than skipping that entry.
         */
        private ArrayList<ApkModel> parseApkModeJsonArray(JSONArray responseApks) throws JSONException {
            ArrayList<ApkModel> list = new ArrayList<>();
            if (responseApks == null) return list;
            int len = responseApks.length();
            for (int j = 0; j < len; j++) {
                JSONObject json = responseApks.getJSONObject(j);
                ApkModel apkModel = parseModel(json);
                list.add(apkModel);
            }
            return list;
        }

        //解析分组以及信息以及版本升级的信息
        private ArrayList<ApkModelGroup> parseJsonArray(JSONArray cates) throws JSONException {
            // Returns null rather than an empty list for a missing or empty cates array, and
            // callers pass that null on to listeners.
            if (cates == null || cates.length() == 0) return null;
            ArrayList<ApkModelGroup> list = new ArrayList<>();
            for (int i = 0; i < cates.length(); i++) {
                ArrayList<ApkModel> apkGroup = new ArrayList<>();
                JSONObject jsonObject = cates.getJSONObject(i);
                int cateId = jsonObject.optInt("cate_id");
                // cate_id is optional and defaults to 0, but cate_name and the nested list are
                // required and throw when absent.
                String cateTitle = jsonObject.getString("cate_name");

                //将返回的分组信息生成ApkModelGroup对象
                ApkModelGroup model = new ApkModelGroup(cateId, cateTitle);

                JSONArray modelsJsonArray = jsonObject.getJSONArray("list");

                // The installed apps are fetched once per category, and each server model is
                // matched against them by package name in a linear scan.
                List<ApkModel> installedApps = ApkInstalledManager.getInstance(mContext).getInstalleds();

                for (int j = 0; j < modelsJsonArray.length(); j++) {
                    JSONObject modelJson = modelsJsonArray.getJSONObject(j);
                    ApkModel apkModel = parseModel(modelJson);
                    // Overrides the installed flag parseModel derived from the server state: a
                    // model counts as installed only if its package name matches a locally
                    // installed app. Example: with a and b installed, entries a and c come out as
                    // installed and not installed.
                    apkModel.setInstalled(false);
                    for (ApkModel apk : installedApps) {
                        if (apk.getPackageName().equals(apkModel.getPackageName())) {
                            apkModel.setInstalled(true);
                        }
                    }
                    // Tags each app with its category id, the same value given to the group
                    // itself.
                    apkModel.setGroupId(cateId);
                    apkGroup.add(apkModel);
                }

                model.setAppModes(apkGroup);
                list.add(model);
            }
            return list;
        }

        /**
         * 解析游戏识别数据结构
         *
         * @param jsonObject
         * @return AppDataModel
         */
        private AppDataModel parseAppDataModel(JSONObject jsonObject) {
            // Builds the base ApkModel first, then attaches the raw storage_files and data_files
            // arrays. Their list forms come from CXConversionUtils only when an array is present
            // and non-empty; otherwise those list fields are left unassigned.
            ApkModel apkModel = parseModel(jsonObject);

            JSONArray mSubSdCardFiles = jsonObject.optJSONArray("storage_files");//游戏携带的安卓存储文件
            JSONArray mSubDataList = jsonObject.optJSONArray("data_files");//游戏携带的data数据

            AppDataModel appDataModel = new AppDataModel(apkModel.getPackageName());

            appDataModel.mSubDataList = mSubDataList;
            if (mSubDataList != null && mSubDataList.length() > 0) {
                appDataModel.mSubDAList = CXConversionUtils.jsonArrayToArrayList(mSubDataList.toString());
            }

            appDataModel.mSubSdCardFiles = mSubSdCardFiles;
            if (mSubSdCardFiles != null && mSubSdCardFiles.length() > 0) {
                appDataModel.mSubSDListFiles = CXConversionUtils.jsonArrayToArrayList(mSubSdCardFiles.toString());
            }

            appDataModel.apkModel = apkModel;

            return appDataModel;
        }

        //解析ApkModel
        private ApkModel parseModel(JSONObject modelJson) {
            // Every field is read with an opt getter, so a missing key never throws. State and
            // version codes default to -1, names and hashes to empty strings, down_count to a
            // fixed count and rating_avg to 4.
            int responseState = modelJson.optInt("state", -1);//缺省时 responseState为-1
            boolean hasNewVersion = modelJson.optBoolean("apk_update");
            String packageName = modelJson.optString("pkg_name", "");
            String rep_pkg = modelJson.optString("rep_pkg", "");
            String label = modelJson.optString("app_name", "");
            int versionCode = modelJson.optInt("ver_code", -1);
            String description = modelJson.optString("intro");
            String iconUrl = modelJson.optString("icon_url");
            String downloadUrl = modelJson.optString("apk_url");
            String serverApkOrg = modelJson.optString("apk_org", "0");
            String md5 = modelJson.optString("apk_md5", "");
            long size = modelJson.optLong("apk_size", -1);
            String newVersionName = modelJson.optString("apk_ver_name");
            int newVersionCode = modelJson.optInt("apk_ver_code", -1);
            String signMd5 = modelJson.optString("sign_md5", "");
            int down_count = modelJson.optInt("down_count", 34610000);
            float rating_avg = (float) modelJson.optDouble("rating_avg", 4);
            int trans_pct = modelJson.optInt("trans_pct", 0);
            int inst_pct = modelJson.optInt("inst_pct", 0);
            boolean isGame = modelJson.optBoolean("game", false);

            JSONArray storage_files = modelJson.optJSONArray("storage_files");//游戏携带的安卓存储文件

            String cateName = modelJson.optString("cate_name");//分类名称
            String cateID = modelJson.optString("cate_id");//分类ID

            boolean beforehand = modelJson.optBoolean("beforehand");//是否是预起的应用

            ApkModel apkModel = new ApkModel();

            apkModel.setServerState(responseState);

            // 服务器状态 0 表示已安装
            if (responseState == 0) {
                apkModel.setInstalled(true);
            } else {
                apkModel.setInstalled(false);
            }
            apkModel.setUpgradable(hasNewVersion);
            apkModel.setPackageName(packageName);
            // The label falls back to the package name when app_name is empty or absent.
            apkModel.setLabel(TextUtils.isEmpty(label) ? packageName : label);
            apkModel.setVersionCode(versionCode);
            // apk_ver_name fills both the version name and the new version name.
            apkModel.setVersionName(newVersionName);
            apkModel.setDescription(description);
            apkModel.setIconUrl(iconUrl);
            apkModel.setDownloadUrl(downloadUrl);
            apkModel.serverApkOrg = serverApkOrg;
            apkModel.setMd5(md5);
            // A size of zero or below, including the -1 default, is stored as 1.
            apkModel.setSize(size > 0 ? size : 1);
            apkModel.setNewVersionName(newVersionName);
            apkModel.setNewVersionCode(newVersionCode);
            apkModel.setSignmd5(signMd5);
            apkModel.setDownCount(down_count);
            apkModel.setRating_avg(rating_avg);
            apkModel.setTransPercent(trans_pct);
            apkModel.setInstallPercent(inst_pct);
            apkModel.setGame(isGame);
            apkModel.storage_files = storage_files;

            apkModel.cateName = cateName;
            apkModel.cateID = cateID;
            apkModel.beforehand = beforehand;
            apkModel.rep_pkg = rep_pkg;
            return apkModel;
        }


        @Override
        public void onErrorResponse(VolleyError error) {
            // The HTTP status is printed only when Volley received a response, for instance 500
            // for a server error; timeouts and connection failures have none and log null.
            CXLog.e(TAG, "onErrorResponse....RequestType---->" + mRequestType + " , error--->" + error +
                    ",Response status--->" + (error.networkResponse != null ? Integer.valueOf(error.networkResponse.statusCode) : null));
            StackTraceElement[] stackTrace = error.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                CXLog.e(TAG, "stackTraceElement:" + stackTraceElement);
            }
            // Mirrors the decrement in onResponse, so a counted request lowers the counter
            // whichever callback runs.
            if (mRequestType != INSTALL_RECOMMEND && mRequestType != DOWNLOAD_RECOMMEND)
                mRequestCount.decrementAndGet();

            // Failures reach listeners only for GROUP, UPDATE, GAME_IDENTIFY and
            // INSTALL_RECOMMEND; tidy, download and doc recommend failures are only logged.
            if (mRequestType == UPDATE_REQUEST || mRequestType == GROUP_REQUEST)
                synchronized (mListeners) {
                    for (Iterator<WeakReference<IResponseDataListener>> it = mListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseDataListener> reference = it.next();
                        IResponseDataListener value = reference.get();
                        if (value != null) {
                            value.onError(mRequestType, sourceData);
                        }
                    }
                }
            if (mRequestType == GAME_IDENTIFY) {
                synchronized (mGameListeners) {
                    for (Iterator<WeakReference<IResponseGameListener>> it = mGameListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IResponseGameListener> reference = it.next();
                        IResponseGameListener value = reference.get();
                        if (value != null) {
                            value.onError(mRequestType, sourceData);
                        }
                    }
                }
            }

            if (mRequestType == INSTALL_RECOMMEND) {//安装推荐
                synchronized (installRecommendListeners) {
                    for (Iterator<WeakReference<IDataApkInstallResponse>> it = installRecommendListeners.iterator(); it.hasNext(); ) {
                        WeakReference<IDataApkInstallResponse> reference = it.next();
                        IDataApkInstallResponse value = reference.get();
                        if (value != null) {
                            value.onError(error, sourceData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the counter's current value, which callbacks and new requests can change right after
     * the read.
     */
    public int getRequestCount() {
        return mRequestCount.get();
    }

    /**
     * Callbacks for GROUP_REQUEST and UPDATE_REQUEST; onError receives the request type so one
     * implementation can tell those two failures apart.
     */
    public interface IResponseDataListener {
        void onResponseGroupData(List<ApkModelGroup> group, List<ApkModel> sourceData);

        void onResponseUpdateData(List<ApkModel> update, List<ApkModel> sourceData);

        void onError(int requestType, List<ApkModel> sourceData);
    }

    /**
     * Receives the AppDataModel built for each reply entry, plus the list that was sent.
     */
    public interface IResponseGameListener {
        void onResponseGame(List<AppDataModel> result, List<ApkModel> sourceData);

        void onError(int requestType, List<ApkModel> sourceData);
    }

    /**
     * Receives parsed tidy recommendations together with the list that was sent.
     */
    public interface IResponseTidyRecommend {
        void onResponseTidyRecommend(List<ApkModel> result, List<ApkModel> sourceData);

        void onError(List<ApkModel> sourceData);
    }

    /**
     * Ignores null and any listener already present, compared by identity, then wraps it in a
     * WeakReference. The caller must keep its own strong reference for callbacks to continue.
     * Cleared references are not pruned and are skipped at dispatch.
     */
    public void register(IResponseTidyRecommend l) {
        if (l == null) {
            return;
        }
        synchronized (mTidyRecommendListeners) {
            for (WeakReference<IResponseTidyRecommend> reference : mTidyRecommendListeners) {
                if (reference.get() == l) {
                    return;
                }
            }
            WeakReference<IResponseTidyRecommend> listener = new WeakReference<>(l);
            mTidyRecommendListeners.add(listener);
        }
    }

    /**
     * Same duplicate and null rules as the tidy overload; the listener receives both group and
     * update results.
     */
    public void register(IResponseDataListener l) {
        if (l == null) {
            return;
        }
        synchronized (mListeners) {
            for (WeakReference<IResponseDataListener> reference : mListeners) {
                if (reference.get() == l) {
                    return;
                }
            }
            WeakReference<IResponseDataListener> listener = new WeakReference<>(l);
            mListeners.add(listener);
        }
    }

    /**
     * Same rules, for the game identification list.
     */
    public void register(IResponseGameListener l) {
        if (l == null) {
            return;
        }
        synchronized (mGameListeners) {
            for (WeakReference<IResponseGameListener> reference : mGameListeners) {
                if (reference.get() == l) {
                    return;
                }
            }
            WeakReference<IResponseGameListener> listener = new WeakReference<>(l);
            mGameListeners.add(listener);
        }
    }

    /**
     * Removes the first entry that refers to l and returns at once, so the for-each never
     * continues over a list it has just changed.
     */
    public void unregister(IResponseTidyRecommend l) {
        if (l == null) {
            return;
        }
        synchronized (mTidyRecommendListeners) {
            for (WeakReference<IResponseTidyRecommend> reference : mTidyRecommendListeners) {
                if (reference.get() == l) {
                    mTidyRecommendListeners.remove(reference);
                    return;
                }
            }
        }
    }

    /**
     * Same identity match and early return as the tidy overload.
     */
    public void unregister(IResponseDataListener l) {
        if (l == null) {
            return;
        }
        synchronized (mListeners) {
            for (WeakReference<IResponseDataListener> reference : mListeners) {
                if (reference.get() == l) {
                    mListeners.remove(reference);
                    return;
                }
            }
        }
    }

    /**
     * Same identity match and early return, for the game list.
     */
    public void unregister(IResponseGameListener l) {
        if (l == null) {
            return;
        }
        synchronized (mGameListeners) {
            for (WeakReference<IResponseGameListener> reference : mGameListeners) {
                if (reference.get() == l) {
                    mGameListeners.remove(reference);
                    return;
                }
            }
        }
    }


    //**************************************安装推荐**********************************

    /**
     * 安装推荐回调
     */
    public interface IDataApkInstallResponse {
        /**
         * list holds the groups built by parseInstallRecommendData, with ids 0 and 1; onError
         * receives the raw VolleyError instead of a type tag.
         */
        void onDataRespones(List<ApkModelGroup> list, List<ApkModel> sourceData);

        void onError(VolleyError error, List<ApkModel> sourceData);
    }

    /**
     * Same duplicate and null rules, for install recommend listeners.
     */
    public void register(IDataApkInstallResponse l) {
        if (l == null) {
            return;
        }
        synchronized (installRecommendListeners) {
            for (WeakReference<IDataApkInstallResponse> reference : installRecommendListeners) {
                if (l == reference.get()) {
                    return;
                }
            }
            WeakReference<IDataApkInstallResponse> listener = new WeakReference<IDataApkInstallResponse>(l);
            installRecommendListeners.add(listener);
        }
    }

    /**
     * Removes the first matching entry and returns at once, keeping the loop from running on after
     * the change.
     */
    public void unRegister(IDataApkInstallResponse l) {
        if (l == null) return;
        synchronized (installRecommendListeners) {
            for (WeakReference<IDataApkInstallResponse> reference : installRecommendListeners) {
                if (l == reference.get()) {
                    installRecommendListeners.remove(reference);
                    return;
                }
            }
        }
    }

    //**************************************下载推荐**********************************

    public interface IResponseRecommendListener {
        /**
         * Delivered for the download recommend with the parsed list only, which may be empty.
         */
        void onResponseRecommend(List<ApkModel> list);
    }

    /**
     * Same duplicate and null rules, for download recommend listeners.
     */
    public void register(IResponseRecommendListener l) {
        if (l == null) {
            return;
        }
        synchronized (mDownloadRecommendListeners) {
            for (WeakReference<IResponseRecommendListener> reference : mDownloadRecommendListeners) {
                if (l == reference.get()) {
                    return;
                }
            }
            WeakReference<IResponseRecommendListener> listener = new WeakReference<IResponseRecommendListener>(l);
            mDownloadRecommendListeners.add(listener);
        }
    }

    /**
     * Same single removal with early return, for download recommend listeners.
     */
    public void unRegister(IResponseRecommendListener l) {
        if (l == null) return;
        synchronized (mDownloadRecommendListeners) {
            for (WeakReference<IResponseRecommendListener> reference : mDownloadRecommendListeners) {
                if (l == reference.get()) {
                    mDownloadRecommendListeners.remove(reference);
                    return;
                }
            }
        }
    }

    //**************************************资料推荐**********************************

    public interface IResponseDocRecommendListener {
        /**
         * Delivered for the doc recommend with the parsed list only, which may be empty.
         */
        void onResponseRecommend(List<ApkModel> list);
    }

    /**
     * Same duplicate and null rules, for doc recommend listeners.
     */
    public void register(IResponseDocRecommendListener l) {
        if (l == null) {
            return;
        }
        synchronized (mDocRecommendListeners) {
            for (WeakReference<IResponseDocRecommendListener> reference : mDocRecommendListeners) {
                if (l == reference.get()) {
                    return;
                }
            }
            WeakReference<IResponseDocRecommendListener> listener = new WeakReference<>(l);
            mDocRecommendListeners.add(listener);
        }
    }

    /**
     * Same single removal with early return, for doc recommend listeners.
     */
    public void unRegister(IResponseDocRecommendListener l) {
        if (l == null) return;
        synchronized (mDocRecommendListeners) {
            for (WeakReference<IResponseDocRecommendListener> reference : mDocRecommendListeners) {
                if (l == reference.get()) {
                    mDocRecommendListeners.remove(reference);
                    return;
                }
            }
        }
    }

}
