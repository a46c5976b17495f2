/*
 * Decodes an image file scaled down toward a requested size, using a bounds-only pass followed by
 * a sampled decode, and captures a view's drawing cache as a bitmap.
 */
package com.cx.module.data.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cx.tools.loglocal.CXLog;

public class JBitmapUtils {

    /**
     * 压缩图片
     *
     * @param reqWidth  要求的图片大小
     * @param reqHeight 要求的图片大小
     */
    public static Bitmap decodeFile(String pathName, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; the real
        // decode happens after inSampleSize is set.
        BitmapFactory.decodeFile(pathName, options);
        // 调用calculateSampleSize计算inSampleSize值
        options.inSampleSize = calculateSampleSize(reqWidth, reqHeight, options);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }


    public static int calculateSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000x2000 image with a 400x400 request gives heightRatio 5 and widthRatio 10;
        // width is larger, so 5 is used, and the short side lands near the request while the long
        // side may exceed it.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择短边的比率作为inSampleSize的值
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * 将V生成Bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        CXLog.d("tracer", "width:" + w + ",height:" + h);
        view.clearFocus(); //关键，不调取的话会有光标闪烁
        view.setPressed(false); //关键	，不调取的话只能截取到按钮原始的样式，截不到点击效果
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

}
