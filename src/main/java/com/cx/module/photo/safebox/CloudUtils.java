/*
 * Builds string paths for the private photo vault under the external storage root, and for the
 * temporary files used when sharing its images. Each album path is built by concatenation, one
 * level deeper than the method it calls.
 */
package com.cx.module.photo.safebox;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 私密相册（保险箱）的路径约定：
 * 根目录/相册目录/_q.pwd（加密配置）、photo/（加密大图 *.hz）、thumb/（加密缩略图）。
 * 相册的照片和缩略图目录以 "/" 结尾，调用方直接在后面拼接文件名。
 */
public class CloudUtils {

    private static final String SECRET_ROOT = ".cxphotosecret";
    private static final String SHARE_ROOT = ".cxphotoshare";

    public static String getPhotoSecretPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + SECRET_ROOT;
    }

    public static String getPhotoSecretAlbumPath(Context context, String dir) {
        return getPhotoSecretPath(context) + File.separator + dir;
    }

    public static String getPhotoSecretCongfigPath(Context context, String dir) {
        return getPhotoSecretAlbumPath(context, dir) + File.separator + "_q.pwd";
    }

    public static String getPhotoSecretPhotoPath(Context context, String dir) {
        // For dir "a" this gives <external>/.cxphotosecret/a/photo/, and a caller that appends
        // "1.hz" gets <external>/.cxphotosecret/a/photo/1.hz.
        return getPhotoSecretAlbumPath(context, dir) + File.separator + "photo" + File.separator;
    }

    public static String getPhotoSecretThumbPath(Context context, String dir) {
        return getPhotoSecretAlbumPath(context, dir) + File.separator + "thumb" + File.separator;
    }

    /**
     * 分享私密图片时解密出的临时文件，放在保险箱之外
     */
    public static String getPhotoSecretShareFileName(Context context) {
        return getPhotoSecretShareFileName(context, 0);
    }

    /**
     * 同时分享多张时，每张图片一个临时文件；第0张即上面的固定文件
     */
    public static String getPhotoSecretShareFileName(Context context, int index) {
        File dir = new File(Environment.getExternalStorageDirectory(), SHARE_ROOT);
        // The share directory is created on demand, while the vault paths above are only built as
        // strings.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Index 0 maps to secret_share.jpg and index 2 to secret_share_2.jpg, so the overload
        // without an index and index 0 share one file, and a later share overwrites it.
        return new File(dir, "secret_share" + (index == 0 ? "" : "_" + index) + ".jpg").getAbsolutePath();
    }
}
