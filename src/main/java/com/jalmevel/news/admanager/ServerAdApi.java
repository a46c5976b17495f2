/*
 * Builds and sends the feed server's HTTP requests through xUtils. Each public method fills a
 * RequestParams for one HttpConfig endpoint and hands the reply to a new XutilResponsAgent, tagged
 * with that endpoint's type constant and the listener given at construction. getMainData keeps a
 * page counter across calls: a refresh resets it to 1, and every call advances it after sending.
 * destroy only clears the listener for requests made later, because agents already created keep
 * the reference they were given.
 */
package com.jalmevel.news.admanager;

import android.os.Build;
import android.provider.Settings;

import com.jalmevel.magicbox.App;
import com.jalmevel.news.NewsContext;
import com.jalmevel.news.config.HttpConfig;
import com.jalmevel.news.listener.XutilRequestListener;
import com.jalmevel.news.listener.XutilResponsAgent;
import com.jalmevel.news.model.AppModel;
import com.jalmevel.news.utils.CXDidUtil;
import com.jalmevel.news.utils.CXLog;
import com.jalmevel.news.utils.CXPackageManagerUtil;
import com.jalmevel.news.utils.DeviceUtil;
import com.jalmevel.news.utils.XDbOpenHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServerAdApi {
    private XutilRequestListener listener;

    public ServerAdApi(XutilRequestListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        this.listener = null;
    }

    /**
     * Next page number for getMainData. It is shared by refresh and load-more calls on the same
     * instance.
     */
    private int pageIndex = 1;

    /**
     * On refresh, lastData is ignored, pageQuery is "[]" and this category's entry in
     * NewsContext.reportUrls is dropped. Otherwise each lastData entry becomes one cursor object,
     * and each value array needs at least two elements. For example, {2 -> ["a1","1500"]} gives
     * [{"fromSource":"2","_id":"a1","insert_time":"1500"}]. A JSONException stops adding cursors,
     * but the request is still sent.
     */
    public void getMainData(boolean isRefresh, int cateId, HashMap<Integer, String[]> lastData) {
        RequestParams params = new RequestParams(HttpConfig.SERVER_GET_DATA_API);

        JSONArray jsonArray = new JSONArray();
        if (isRefresh) {
            pageIndex = 1;
            NewsContext.reportUrls.remove(Integer.valueOf(cateId));
        } else {
            try {
                for (Integer source : lastData.keySet()) {
                    JSONObject temp = new JSONObject();
                    temp.put("fromSource", source + "");
                    temp.put("_id", lastData.get(source)[0]);
                    temp.put("insert_time", lastData.get(source)[1]);
                    jsonArray.put(temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.addBodyParameter("pageQuery", jsonArray.toString());
        setParams(params, pageIndex, cateId);
        CXLog.d("test-lg", "pageIndex == " + pageIndex + " -- ServerAdApi request = " + params);
        x.http().post(params, new XutilResponsAgent(HttpConfig.SERVER_GET_DATA_API_TYPE, listener));
        // The page advances as soon as the request is queued, whether or not it succeeds. A first
        // refresh sends pageIndex 1 and leaves 2 for the next load-more.
        pageIndex++;
    }

    /**
     * Adds the device, screen, OS and app fields that go with every feed request, plus the page
     * and category.
     */
    private void setParams(RequestParams requestParams, int page, int cateId) {
        requestParams.addBodyParameter("androidId", Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        // A missing IMEI is hashed as an empty string, so imeiMd5 is always present even when imei
        // is null.
        requestParams.addBodyParameter("imeiMd5", MD5.md5(DeviceUtil.getPhoneImeiID(App.getInstance()) == null ? "" : DeviceUtil.getPhoneImeiID(App.getInstance())));
        requestParams.addBodyParameter("imei", DeviceUtil.getPhoneImeiID(App.getInstance()));
        requestParams.addBodyParameter("height", DensityUtil.getScreenHeight() + "");
        requestParams.addBodyParameter("width", DensityUtil.getScreenWidth() + "");
        requestParams.addBodyParameter("osVersion", Build.VERSION.SDK_INT + "");
        requestParams.addBodyParameter("package_name", "com.cx.huanji");
        requestParams.addBodyParameter("pageIndex", page + "");
        requestParams.addBodyParameter("version_id", "3.2.3");
        requestParams.addBodyParameter("versioncode_id", "53");
        requestParams.addBodyParameter("destGrpCode", "cx_xyds_coo");
        requestParams.addBodyParameter("udid", CXDidUtil.getInstance().getDidMD5());
        requestParams.addBodyParameter("cate_id", cateId + "");
        String imsi = DeviceUtil.getPhoneImsiID(App.getInstance());
        requestParams.addBodyParameter("imsi", imsi);
        requestParams.addBodyParameter("model", Build.MODEL);
        requestParams.addBodyParameter("brand", Build.BRAND);
        requestParams.addBodyParameter("mac", DeviceUtil.getMac(App.getInstance()));
        requestParams.addBodyParameter("network", DeviceUtil.getNetworkType(App.getInstance()));
        requestParams.addBodyParameter("user_agent", DeviceUtil.getWebUa(App.getInstance()));
    }

    /**
     * Sent as a GET, so how the body parameters are carried is left to xUtils.
     */
    public void getCate() {
        RequestParams requestParams = new RequestParams(HttpConfig.POST_CATE_DATA);
        requestParams.addBodyParameter("destGrpCode", "cx_xyds_coo");
        x.http().get(requestParams, new XutilResponsAgent(HttpConfig.POST_CATE_DATA_TYPE, listener));
    }

    /**
     * Reports this app's own version code and package name, unlike setParams, which sends fixed
     * values.
     */
    public void getOnOff() {
        RequestParams requestParams = new RequestParams(HttpConfig.GET_ONOFF_DATA);
        requestParams.addBodyParameter("code", "news_switch");
        requestParams.addBodyParameter("versioncode_id", CXPackageManagerUtil.getPackageVersionCode(App.getInstance()) + "");
        requestParams.addBodyParameter("package_name", CXPackageManagerUtil.getPackageName(App.getInstance()));
        requestParams.addBodyParameter("destGrpCode", "cx_xyds_coo");
        x.http().post(requestParams, new XutilResponsAgent(HttpConfig.GET_ONOFF_DATA_TYPE, listener));
    }

    public void getAppData() {
        RequestParams requestParams = new RequestParams(HttpConfig.POST_APP_DATA);
        requestParams.addBodyParameter("destGrpCode", "cx_xyds_coo");
        try {
            // The package names of all locally stored AppModel rows are joined with a trailing
            // comma, e.g. "a,b,". If the table is empty or unreadable, installed_pkgs is omitted
            // and the request is still sent.
            List<AppModel> appModels = XDbOpenHelper.getDb().findAll(AppModel.class);
            if (appModels != null && appModels.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (AppModel model : appModels) {
                    sb.append(model.pkgName + ",");
                }
                requestParams.addBodyParameter("installed_pkgs", sb.toString());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        x.http().get(requestParams, new XutilResponsAgent(HttpConfig.POST_APP_DATA_TYPE, listener));
    }
}
