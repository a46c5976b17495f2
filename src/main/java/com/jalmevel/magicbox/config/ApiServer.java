/*
 * Singleton that builds the request URLs for ApiClient by appending fixed path segments to one
 * base address, logging each result at verbose level. The feedback address is the exception: it is
 * a complete URL on a different host and does not use baseUrl.
 */
package com.jalmevel.magicbox.config;

import com.yc.cbaselib.utils.http.BaseServer;

import cn.pelvanor.clog.LogFacade;

/**
 * api server
 *
 */
public class ApiServer extends BaseServer {

    private static final String TAG = "f";

    private static ApiServer instance;

    /**
     * Base for every address except getFeedbackAddress, and also the value of getServerAddress.
     * Paths are joined by plain concatenation, so this base must keep its trailing slash.
     */
    private static String baseUrl = "https://vip.portal.example/vip/";

    public static ApiServer getInstance() {
        if (instance == null) {
            instance = new ApiServer();
        }
        return instance;
    }

    private ApiServer() {
    }

    @Override
    public String getServerAddress() {
        return baseUrl;
    }

    public String getLoadAppLicenceAddress() {
        String result = baseUrl + "applicense/";
        LogFacade.verbose(TAG, "getLoadAppLicenceAddr:" + result);
        return result;
    }

    public String getPriceInfoAddress(){
        String result = baseUrl + "vippaylist/";
        LogFacade.verbose(TAG, "getPriceInfoAddr:" + result);
        return result;
    }

    public String getAliOrderInfoAddress(){
        String result = baseUrl + "alipay/orderinfo/";
        LogFacade.verbose(TAG, "getLoadAliOrderInfoAddr:" + result);
        return result;
    }

    public String getWxOrderInfoAddress(){
        String result = baseUrl + "wxpay/orderinfo/";
        LogFacade.verbose(TAG, "getLoadWxOrderInfoAddr:" + result);
        return result;
    }

    public String getPayResultAddress(){
        String result = baseUrl + "payorder/result/";
        LogFacade.verbose(TAG, "getLoadPayResultAddr:" + result);
        return result;
    }

    public String getFeedbackAddress(){
        String result = "http://bs.portal.example/opinion/feedback/";
        LogFacade.verbose(TAG, "getFeedbackAddr:" + result);
        return result;
    }

    public String getStartAppTrialAddress(){
        String result = baseUrl + "startapptrial/";
        LogFacade.verbose(TAG, "getStartAppTrialAddr:" + result);
        return result ;
    }

}
