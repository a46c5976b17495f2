/*
 * Walks two fixed folders under the primary shared storage and renames files in place: hiding
 * appends a suffix to picture files, and recovering strips it. Each public method picks a folder
 * and a direction and hands both to one recursive walk that visits every subfolder.
 */
package com.jalmevel.magicbox.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Hides the pictures that WeChat and QQ keep on the shared storage from the gallery by renaming
 * "x.jpg" to "x.jpg.hide", and gives them back their names.
 */
public class FileNameHelper {

    static final String HIDDEN_SUFFIX = ".hide";
    private static final String[] PICTURE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".webp"};
    private static final String WX_PIC_DIR = "tencent/MicroMsg/WeiXin";
    private static final String QQ_PIC_DIR = "tencent/QQ_Images";

    public static void renameWxPic() {
        rename(picDir(WX_PIC_DIR), true);
    }

    public static void renameQqPic() {
        rename(picDir(QQ_PIC_DIR), true);
    }

    public static void recoverWxPic() {
        rename(picDir(WX_PIC_DIR), false);
    }

    public static void recoverQqPic() {
        rename(picDir(QQ_PIC_DIR), false);
    }

    private static File picDir(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static void rename(File dir, boolean hide) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, so an absent folder is
        // simply skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                rename(file, hide);
            } else if (hide && isPicture(name)) {
                file.renameTo(new File(dir, name + HIDDEN_SUFFIX));
            } else if (!hide && name.endsWith(HIDDEN_SUFFIX)) {
                // For example "a.png.hide" goes back to "a.png"; any file ending in the suffix is
                // renamed, picture or not.
                file.renameTo(new File(dir, name.substring(0, name.length() - HIDDEN_SUFFIX.length())));
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String type : PICTURE_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
