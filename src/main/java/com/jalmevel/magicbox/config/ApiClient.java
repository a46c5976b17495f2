/*
 * Singleton gateway for the VIP portal endpoints. Each method takes its address from ApiServer,
 * fills a string map with request fields (mostly device identifiers from SystemInfoUtil) and sends
 * it through the inherited portalPost or portalGet. Replies arrive at an OnPortalListener, where
 * code 0 means the transport succeeded; the body is then parsed with the shared Gson into a result
 * bean and handed to the caller's callback, otherwise onFailure runs. loadPayResult and
 * startAppTrial also check the bean's isSuccess flag before calling onSuccess.
 */
package com.jalmevel.magicbox.config;

import android.content.Context;

import com.jalmevel.magicbox.ui.bean.FeedbackResult;
import com.jalmevel.magicbox.ui.bean.LoadAliOrderInfoResult;
import com.jalmevel.magicbox.ui.bean.LoadAppLicenceResult;
import com.jalmevel.magicbox.ui.bean.LoadPayResultResult;
import com.jalmevel.magicbox.ui.bean.LoadWxOrderInfoResult;
import com.jalmevel.magicbox.ui.bean.PriceInfo;
import com.jalmevel.magicbox.ui.bean.PriceInfoResult;
import com.jalmevel.magicbox.ui.bean.StartAppTrialResult;
import com.jalmevel.magicbox.util.PackageUtil;
import com.jalmevel.magicbox.util.SystemInfoUtil;
import com.google.gson.Gson;
import com.yc.cbaselib.logic.BaseLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * api client
 *
 */
public class ApiClient extends BaseLogic {

    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the
     * only way to obtain an instance.
     */
    private static ApiClient instance;

    /**
     * One Gson instance shared by all response listeners to map JSON bodies onto result beans.
     */
    private Gson gson = new Gson();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * onSuccess receives the parsed licence bean; onFailure takes no argument, so the caller
     * cannot tell which error occurred.
     */
    public interface AppLicenceCallback {
        void onSuccess(LoadAppLicenceResult result);

        void onFailure();
    }

    /**
     * Sends the device fields as a POST: first IMEI, SDK level, Android ID, brand, model and
     * publish channel. Only imei1 of the MultiImei is used.
     */
    public void loadAppLicence(final Context context, final AppLicenceCallback callback) {
        String addr = ApiServer.getInstance().getLoadAppLicenceAddress();
        SystemInfoUtil.MultiImei imei = SystemInfoUtil.getMultiImei(context);
        Map<String, String> params = new HashMap<>();
        params.put("imei", imei.imei1);
        params.put("os", "" + android.os.Build.VERSION.SDK_INT);
        params.put("aid", SystemInfoUtil.getAndroidId(context));
        params.put("brand", SystemInfoUtil.getDeviceBrand());
        params.put("model", SystemInfoUtil.getSystemModel());
        params.put("channel", SystemInfoUtil.getPublishChannel(context));
        portalPost(addr, params, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if (code == 0) {
                    // fromJson returns null for an empty body, and that null is passed straight to
                    // onSuccess; a body Gson cannot parse throws inside the listener instead of
                    // reaching onFailure.
                    LoadAppLicenceResult appLicenceResult = gson.fromJson(result, LoadAppLicenceResult.class);
                    callback.onSuccess(appLicenceResult);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface PriceInfoCallback{
        void onSuccess(List<PriceInfo> list);
        void onFailure();
    }

    public void loadPriceInfo(final PriceInfoCallback callback){
        String addr = ApiServer.getInstance().getPriceInfoAddress();
        // A GET with no parameters; it is the only request here that sends no device or package
        // data.
        portalGet(addr, null, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if(code == 0){
                    PriceInfoResult priceInfoResult = gson.fromJson(result, PriceInfoResult.class);
                    // The callback receives only the list from getPayInfoList(), not the wrapper
                    // bean.
                    callback.onSuccess(priceInfoResult.getPayInfoList());
                }else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface AliOrderCallback{
        void onSuccess(LoadAliOrderInfoResult result);
        void onFailure();
    }

    /**
     * Adds the price code, package name and app name to the same device fields that loadAppLicence
     * sends.
     */
    public void loadAliOrderInfo(final Context context, String payCode, String pkg, String appName,
                          final AliOrderCallback callback){
        String addr = ApiServer.getInstance().getAliOrderInfoAddress();
        SystemInfoUtil.MultiImei imei = SystemInfoUtil.getMultiImei(context);
        Map<String, String> params = new HashMap<>();
        params.put("code", payCode);
        params.put("pkg", pkg);
        params.put("name", appName);
        params.put("imei", imei.imei1);
        params.put("os", "" + android.os.Build.VERSION.SDK_INT);
        params.put("aid", SystemInfoUtil.getAndroidId(context));
        params.put("brand", SystemInfoUtil.getDeviceBrand());
        params.put("model", SystemInfoUtil.getSystemModel());
        params.put("channel", SystemInfoUtil.getPublishChannel(context));
        portalPost(addr, params, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if(code == 0){
                    LoadAliOrderInfoResult orderInfoResult = gson.fromJson(result,
                            LoadAliOrderInfoResult.class);
                    callback.onSuccess(orderInfoResult);
                }else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface WxOrderCallback{
        void onSuccess(LoadWxOrderInfoResult result);
        void onFailure();
    }

    /**
     * Sends the same request body as loadAliOrderInfo to the wxpay order endpoint, and the reply
     * is parsed as LoadWxOrderInfoResult.
     */
    public void loadWxOrderInfo(final Context context, String payCode, String pkg, String appName,
                                 final WxOrderCallback callback){
        String addr = ApiServer.getInstance().getWxOrderInfoAddress();
        SystemInfoUtil.MultiImei imei = SystemInfoUtil.getMultiImei(context);
        Map<String, String> params = new HashMap<>();
        params.put("code", payCode);
        params.put("pkg", pkg);
        params.put("name", appName);
        params.put("imei", imei.imei1);
        params.put("os", "" + android.os.Build.VERSION.SDK_INT);
        params.put("aid", SystemInfoUtil.getAndroidId(context));
        params.put("brand", SystemInfoUtil.getDeviceBrand());
        params.put("model", SystemInfoUtil.getSystemModel());
        params.put("channel", SystemInfoUtil.getPublishChannel(context));
        portalPost(addr, params, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if(code == 0){
                    LoadWxOrderInfoResult orderInfoResult = gson.fromJson(result,
                            LoadWxOrderInfoResult.class);
                    callback.onSuccess(orderInfoResult);
                }else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface PayResultCallback{
        void onSuccess(LoadPayResultResult result);
        void onFailure();
    }

    /**
     * Reports a client-side pay outcome string for an order number; unlike the other device-field
     * requests, it sends no channel.
     */
    public void loadPayResult(final Context context, String orderNo, String resultStr,
                              final PayResultCallback callback){
        String url = ApiServer.getInstance().getPayResultAddress();
        SystemInfoUtil.MultiImei imei = SystemInfoUtil.getMultiImei(context);
        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        params.put("pay_result", resultStr);
        params.put("imei", imei.imei1);
        params.put("os", "" + android.os.Build.VERSION.SDK_INT);
        params.put("aid", SystemInfoUtil.getAndroidId(context));
        params.put("brand", SystemInfoUtil.getDeviceBrand());
        params.put("model", SystemInfoUtil.getSystemModel());
        portalPost(url, params, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if(code == 0){
                    LoadPayResultResult payResultResult = gson.fromJson(result, LoadPayResultResult.class);
                    // A transport success is not enough here: the server's isSuccess flag must
                    // also be true, so a rejected order reaches onFailure just like a network
                    // error.
                    if(payResultResult.isSuccess()){
                        callback.onSuccess(payResultResult);
                    }else {
                        callback.onFailure();
                    }
                }else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface StartAppTrialCallback{
        void onSuccess(StartAppTrialResult result);
        void onFailure();
    }

    /**
     * Asks the server to start a trial for pkg; as in loadPayResult, onSuccess runs only when the
     * parsed bean reports success.
     */
    public void startAppTrial(final Context context, String pkg, String appName,
                                final StartAppTrialCallback callback){
        String url = ApiServer.getInstance().getStartAppTrialAddress();
        SystemInfoUtil.MultiImei imei = SystemInfoUtil.getMultiImei(context);
        Map<String, String> params = new HashMap<>();
        params.put("pkg", pkg);
        params.put("name", appName);
        params.put("imei", imei.imei1);
        params.put("os", "" + android.os.Build.VERSION.SDK_INT);
        params.put("aid", SystemInfoUtil.getAndroidId(context));
        params.put("brand", SystemInfoUtil.getDeviceBrand());
        params.put("model", SystemInfoUtil.getSystemModel());
        params.put("channel", SystemInfoUtil.getPublishChannel(context));
        portalPost(url, params, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if(code == 0){
                    StartAppTrialResult trialResult = gson.fromJson(result, StartAppTrialResult.class);
                    if(trialResult.isSuccess()){
                        callback.onSuccess(trialResult);
                    }else {
                        callback.onFailure();
                    }
                }else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface FeedbackCallback{
        void onSuccess(boolean isSuccess);
        void onFailure();
    }

    /**
     * Posts the feedback with package name, version code and name, and channel in place of device
     * identifiers; user_id has the same fixed value on every request.
     */
    public void submitFeedback(final Context context, String content, String contactWay,
                              final FeedbackCallback callback){
        String url = ApiServer.getInstance().getFeedbackAddress();
        Map<String, String> params = new HashMap<>();
        PackageUtil.get();
        params.put("pkg", PackageUtil.getPackageName(context));
        params.put("content", content);
        params.put("contact_way", contactWay);
        params.put("ver_code", "" + PackageUtil.getVersionCode(context));
        params.put("ver_name", "" + PackageUtil.getVersionName(context));
        params.put("user_id", "4466");
        params.put("channel", SystemInfoUtil.getPublishChannel(context));
        portalPost(url, params, new OnPortalListener() {
            @Override
            public void onPortalResult(int code, String result) {
                if(code == 0){
                    FeedbackResult feedbackResult = gson.fromJson(result, FeedbackResult.class);
                    // Unlike loadPayResult, the server flag is passed to onSuccess rather than
                    // routed to onFailure, so onSuccess(false) means the request arrived but the
                    // server reported failure.
                    callback.onSuccess(feedbackResult.isSuccess());
                }else {
                    callback.onFailure();
                }
            }
        });
    }

}
