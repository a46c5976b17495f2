package com.cx.module.data.utils;

import java.io.File;
import java.util.zip.ZipFile;

public class ApkUtils {

    /**
     * An APK file is a non-empty zip archive that holds an AndroidManifest.xml. A missing, empty,
     * truncated or non-zip file is not valid.
     */
    public static boolean isValidApkFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
