package com.cx.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cx.module.data.utils.JBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码与保存；按尺寸采样解码由 JBitmapUtils 完成
 */
public class CXBitmapUtils {

    /**
     * Decodes the image sampled down to about size pixels a side; null when it cannot be decoded.
     */
    public static Bitmap getCompressBitmap(String path, int size) {
        return getImageBitmap(path, size, size);
    }

    public static Bitmap getImageBitmap(String path, int width, int height) {
        return JBitmapUtils.decodeFile(path, width, height);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return JBitmapUtils.calculateSampleSize(reqWidth, reqHeight, options);
    }

    /**
     * Writes the bitmap as a JPEG at full quality, creating the folder; false when it fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
