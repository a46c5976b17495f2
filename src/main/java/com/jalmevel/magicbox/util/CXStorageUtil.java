/*
 * Resolves storage directories under the external storage root, falling back to the app's internal
 * cache directory when no external root is returned. getDirInCache creates the requested
 * subdirectory before returning it. getDLCacheRoot uses getDirInCache to get the Download folder.
 */
package com.jalmevel.magicbox.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * file storage util
 * 
 */
public class CXStorageUtil {
    public static final String APK_FILE_NAME = "/magicbox.apk";
    public static final String APK_TMP_FILE_NAME = "/magicbox";

    /**
     * 返回应用下载路径，一般是/sdcard/Download/
     */
    public static File getDLCacheRoot(Context context) {
        return getDirInCache(context, "/Download/");
    }

    /**
     * 返回应用根缓存路径下的指定子路径
     * 
     * @param dirNameInCacheRoot
     *            要指定的子路径
     */
    public static File getDirInCache(Context context, String dirNameInCacheRoot) {
        File root = new File(getCacheParent(context), dirNameInCacheRoot);
        if (!root.exists()) {
            // The result of mkdirs is not checked, so the returned File may not exist if creation
            // failed.
            root.mkdirs();
        }
        return root;
    }

    /**
     * 返回外部sdCard缓存路径，如果没有sdCard,返回内部缓存
     */
    public static File getCacheParent(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = context.getCacheDir();
        }
        return root;
    }
}
