/*
 * Holds the server endpoints the tools call: log upload, activation, daily-activity reporting,
 * holiday and card data, and the cloud policy version and file. Only the two policy URLs are
 * non-final, so initTestUrl can point them at test hosts while the other endpoints stay fixed.
 */
package com.cx.tools.conf;

public class CXToolsURLConf {
    /**
     * 日志上传接口
     */
    public static final String URL_FOR_LOG_UPLOAD_0 = "http://tj0.appservice.example/sdklogup/?";
    public static final String URL_FOR_LOG_UPLOAD_1 = "http://tj1.appservice.example/sdklogup/?";
    public static final String URL_FOR_LOG_UPLOAD_2 = "http://tj2.appservice.example/sdklogup/?";

    /**
     * 用户激活接口
     */
    public static final String URL_FOR_USER_ACTIVE = "http://au.appservice.example/sdkactivate/?";

    //用户日活跃
    public static final String URL_FOR_USER_DAY_ACTIVE = "http://au.appservice.example/sdkdau/?";
    /**
     * 获取节日数据
     */
    public static final String JIERI_DATA_URL = "http://bs.appservice.example/photo/listAll/";

    /**
     * 获取卡片列表
     */
    public static final String URL_CARD_LIST = "http://bs.appservice.example/card/config/card/";

    //获取云端配置文件的版本号
    public static String POLICY_VERSION_URL = "http://cnf.appservice.example/detect/version/";

    //下载云端配置文件url
    public static String POLICY_FILE_URL = "http://cnf.appservice.example/detect/policy/";

    /**
     * Changes only the two policy URLs; code that read them earlier keeps the default values.
     */
    private static void initTestUrl() {
        /** 获取云端配置文件的版本号 */
        POLICY_VERSION_URL = "http://cnf.test.appservice.example/detect/version/";
        /** 下载云端配置文件url */
        POLICY_FILE_URL = "http://cnf.test.appservice.example/detect/policy/";
    }

}
