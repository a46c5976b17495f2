package com.cx.base.conf;

/**
 * Server addresses of com.cx.base and the apk module (placeholder hosts).
 */
public class CXUrlConfig {

    /**
     * 应用服务接口根地址, the request path is appended
     */
    public static final String URL_APP_SERVER = "http://bs.appservice.example/app/";

    /**
     * 安装推荐
     */
    public static final String URL_FOR_GET_APP_INSTALL_RECOMMEND = "http://bs.appservice.example/app/installrecommend/";

    /**
     * 下载推送, "?ver=..." is appended
     */
    public static final String URL_APKDL_UPLOAD_ORIGIN = "http://bs.appservice.example/app/downloadpush/";

    /**
     * 安装失败上报, "?pkg=..." is appended
     */
    public static final String URL_APK_INSTALLFAILD_REPORT = "http://bs.appservice.example/app/installfail/";

    /**
     * 预下载资源列表
     */
    public static final String URL_GET_PRE_DOWN_RES = "http://bs.appservice.example/predownload/list/";

    /**
     * 数据上报
     */
    public static final String DATA_REPORT_URL = "http://tj0.appservice.example/datareport/";

    /**
     * 检查更新, ends in "?" so the query is appended directly
     */
    public static final String HUAN_JI_UPDATA_APP = "http://cnf.appservice.example/update/check/?";
}
