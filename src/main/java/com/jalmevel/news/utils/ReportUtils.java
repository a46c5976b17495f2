/*
 * Sends one app-usage report as a form POST through xUtils; XutilResponsAgent, given the type,
 * handles the reply off the calling path.
 */
package com.jalmevel.news.utils;

import com.jalmevel.news.config.HttpConfig;
import com.jalmevel.news.listener.XutilResponsAgent;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 应用使用上报：type 9 为展示/打开，10 为点击
 */
public class ReportUtils {

    public static void postReport(String packageName, String versionName, String apkOrg, int type) {
        RequestParams params = new RequestParams(HttpConfig.POST_APP_REPORT_DATA);
        params.addBodyParameter("package_name", packageName);
        params.addBodyParameter("version_id", versionName);
        params.addBodyParameter("apk_org", apkOrg);
        // Sent as decimal text, e.g. "9".
        params.addBodyParameter("type", type + "");
        x.http().post(params, new XutilResponsAgent(type, null));
    }
}
