/*
 * Captures the screen's display metrics and the default locale into static fields for other code
 * to read, and lazily builds a cached list of candidate screenshot folders. initLocConfig must run
 * before the screen fields are read. The same metrics are also handed to CXTLocConfig and written
 * to the log.
 */
package com.cx.base.conf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cx.tools.conf.CXTLocConfig;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.utils.CXStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class CXLocConfig {

    /**
     * -1 means initLocConfig has not run yet. initDisplayMetrics overwrites all five screen fields
     * together.
     */
    public static int ScreenHeightPixels = -1;
    public static int ScreenWidthPixels = -1;
    public static float ScreenDensity = -1.0f;
    public static int ScreenDensityDpi = -1;
    public static float ScreenScaledDensity = -1.0f;

    /**
     * Set from Locale.toString, so a US English device gives "en_US". It is null until
     * initLocConfig runs.
     */
    public static String systemLastLocale;

    /**
     * volatile is what makes the double-checked locking in getScreenshotsPath work: a thread that
     * sees a non-null list also sees its contents.
     */
    private static volatile ArrayList<String> ScreenshotsPaths = null;

    public static void initLocConfig(Context context) {

        initDisplayMetrics(context);
        systemLastLocale = Locale.getDefault().toString();

        printfDisplayInfo();
    }


    private static void initDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenHeightPixels = dm.heightPixels;
        ScreenWidthPixels = dm.widthPixels;
        ScreenDensity = dm.density;
        ScreenDensityDpi = dm.densityDpi;
        ScreenScaledDensity = dm.scaledDensity;

        CXTLocConfig.initDisplayMetrics(dm);
    }


    private static void printfDisplayInfo() {
        CXLog.i("CxLocConfig", "----------Local Info start----------");
        CXLog.i("CxLocConfig", "DEBUG:", false);
        CXLog.i("CxLocConfig", "ScreenHeightPixels:", ScreenHeightPixels, ", ScreenWidthPixels:", ScreenWidthPixels);
        CXLog.i("CxLocConfig", "ScreenDensity:", ScreenDensity, ", ScreenDensityDpi:", ScreenDensityDpi
                , ", ScreenScaledDensity:", ScreenScaledDensity);
        CXLog.i("CxLocConfig", "----------Local Info end----------");
    }

    public static ArrayList<String> getScreenshotsPath(final Context context) {
        // The outer null check avoids taking the lock once the list exists. The inner one stops
        // two threads that both saw null from building it twice.
        if(null == ScreenshotsPaths) {
            synchronized (CXLocConfig.class) {
                if(null == ScreenshotsPaths) {
                    // This local list shadows the field, so the list is filled completely before
                    // being published at the end and no reader ever sees it half built.
                    final ArrayList<String> ScreenshotsPaths = new ArrayList<String>();
                    final String screenshotsLast = "Screenshots" + File.separator;
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    if(null != path) {
                        // If DCIM is /storage/emulated/0/DCIM, this adds
                        // /storage/emulated/0/DCIM/Screenshots/, trailing separator included.
                        ScreenshotsPaths.add(path.getAbsolutePath()+File.separator + screenshotsLast);
                    }

                    File path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if(null != path2) {
                        ScreenshotsPaths.add(path2.getAbsolutePath() + File.separator + screenshotsLast);
                    }

                    final String externalStoragePath = CXStorageUtil.getExternalStorageDirectoryPath();
                    if (!TextUtils.isEmpty(externalStoragePath)) {
                        ScreenshotsPaths.add(externalStoragePath + File.separator + screenshotsLast);
                    }

                    // An extra vendor-specific folder is added only when the lowercased model name
                    // contains that vendor string.
                    if (!TextUtils.isEmpty(Build.MODEL)
                            && Build.MODEL.toLowerCase(Locale.getDefault()).contains("coolpad")) {
                        ScreenshotsPaths.add(externalStoragePath + File.separator + "Coolpad" + File.separator + screenshotsLast);
                    }
                    CXLocConfig.ScreenshotsPaths = ScreenshotsPaths;
                }
            }
        }
        // Every later call returns the same cached list, and the context argument is not used.
        return ScreenshotsPaths;
    }
}
