/*
 * Holds the server endpoint URLs and the integer type tags. The tag passed with a request comes
 * back as "what" in the listener callbacks, so one listener can tell replies apart.
 */
package com.jalmevel.news.config;

public class HttpConfig {
    public static String SERVER_GET_DATA_API = "https://ky.feed.example/headlines/news/";
    public static final int SERVER_GET_DATA_API_TYPE = 1;

    public static String POST_CATE_DATA = "https://ky.feed.example/headlines/news/cate/";
    public static final int POST_CATE_DATA_TYPE = 2;

    public static String GET_ONOFF_DATA = "https://ky.feed.example/dictionary/onoff/";
    public static final int GET_ONOFF_DATA_TYPE = 4;

    public static String POST_APP_DATA = "https://ky.feed.example/headlines/news/moreapp/";
    /**
     * The tag values are not in declaration order: the app list is 3 and the on/off switch is 4.
     */
    public static final int POST_APP_DATA_TYPE = 3;

    public static String POST_ACTION_REPORT_DATA = "https://ky.feed.example/stream/news/doreportstreamads/";
    public static String POST_APP_REPORT_DATA = "https://ky.feed.example/app/usual/report/";

    public static String URL_FEED_BACK = "https://bs.feed.example/opinion/feedback/";//反馈
    /**
     * Takes two positional arguments for String.format, a package name first and a group second.
     */
    public static String DOWN_APK = "https://cnf.feed.example/dlshareapp/?pkg=%1$s&grp=%2$s";
}
