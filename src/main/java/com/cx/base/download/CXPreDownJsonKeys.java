/*
 * Key names for JSON describing pre-downloaded apps. There are global settings (open, Wi-Fi and
 * charging flags, an interval, a Unix time) and per-app fields such as package, version, size,
 * download URL, MD5 values and icon URL.
 */
package com.cx.base.download;

public class CXPreDownJsonKeys {
    public static final String REQVOERDULTIME = "reqvoerdultime";
    public static final String UNIXTIME = "unix_time";

    public static final String ISOPEN = "isopen";

    public static final String ISWIFI = "iswifi";
    public static final String ISCHARGE = "ischarge";

    public static final String INTERVALTIME = "intervaltime";

    public static final String ID = "id";
    public static final String PKGNAME = "pkgName";
    public static final String APPNAME = "appName";
    public static final String VERNAME = "verName";
    public static final String VERCODE = "verCode";
    /**
     * The JSON key is just "size".
     */
    public static final String APKSIZE = "size";
    public static final String APKURL = "apkUrl";
    public static final String APKMD5 = "apkMd5";
    public static final String SIGNMD5 = "signMd5";
    public static final String DOWNCOUNT = "downCount";
    public static final String ICONURL = "iconUrl";
    public static final String APKORG = "apkOrg";
    public static final String OVERDUETIME = "overdueTime";

    /**
     * DESCRIPTION reads the JSON key "intro", not "description".
     */
    public static final String DESCRIPTION = "intro";

}
