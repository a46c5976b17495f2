/*
 * Holds the static ad-related IDs and the ONLT_SHOW_NEWS flag, all of them public and non-final,
 * so other code can reassign them at runtime.
 */
package com.jalmevel.news.config;

public class CXConfig {
    public static boolean ONLT_SHOW_NEWS = false;

    public static String GDT_APPID = "YOUR_GDT_APP_ID";
    public static String GDT_SplashPosID = "YOUR_GDT_SPLASH_POS_ID";
    public static String QM_ID = "YOUR_QM_ID";
    public static String QM_KEY = "YOUR_QM_KEY";
    public static String[] GDT_BannerPosID = {"YOUR_GDT_BANNER_POS_ID_1", "YOUR_GDT_BANNER_POS_ID_2", "YOUR_GDT_BANNER_POS_ID_3", "YOUR_GDT_BANNER_POS_ID_4"};
    public static String DBSSP_AD_ID = "YOUR_DBSSP_AD_ID";

    static {
        // If the compared strings are equal, the app, splash and banner IDs are replaced with
        // another set. The QM and DBSSP values always keep their declared values.
        if ("com.jalmevel.magicbox".equals("com.cx.tidy")) {
            GDT_APPID = "YOUR_TIDY_GDT_APP_ID";
            GDT_SplashPosID = "YOUR_TIDY_GDT_SPLASH_POS_ID";
            GDT_BannerPosID = new String[]{"YOUR_TIDY_GDT_BANNER_POS_ID_1", "YOUR_TIDY_GDT_BANNER_POS_ID_2", "YOUR_TIDY_GDT_BANNER_POS_ID_3", "YOUR_TIDY_GDT_BANNER_POS_ID_4"};
        } else if ("com.jalmevel.magicbox".equals("com.cx.photo")) {
            GDT_APPID = "YOUR_PHOTO_GDT_APP_ID";
            GDT_SplashPosID = "YOUR_PHOTO_GDT_SPLASH_POS_ID";
            GDT_BannerPosID = new String[]{"YOUR_PHOTO_GDT_BANNER_POS_ID_1", "YOUR_PHOTO_GDT_BANNER_POS_ID_2", "YOUR_PHOTO_GDT_BANNER_POS_ID_3", "YOUR_PHOTO_GDT_BANNER_POS_ID_4"};
        }
    }

}
