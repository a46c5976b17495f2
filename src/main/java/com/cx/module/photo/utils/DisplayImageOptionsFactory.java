/*
 * Builds DisplayImageOptions presets; each call returns a new object. Every preset caches in
 * memory, honours EXIF orientation, downsamples by powers of two and decodes to RGB_565, so they
 * differ only in disk caching, placeholder drawables, resetViewBeforeLoading and the ExtraParam
 * handed to the downloader. loadQuestImg uses the shared ImageLoader to load a bitmap for a
 * listener instead of a view.
 */
package com.cx.module.photo.utils;

import android.graphics.Bitmap;

import com.cx.base.R;
import com.cx.tools.utils.CXUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ExtraParam;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DisplayImageOptionsFactory {


    /**
     * Disk caching is off for local files, and thumbnailShrinkDisplayImageOptions builds identical
     * options.
     */
    public static DisplayImageOptions shrinkDisplayImageOptions() {

        return new DisplayImageOptions.Builder().cacheOnDisk(false)
                   .cacheInMemory(true).considerExifParams(true)
                   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                   .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.j_iv_loading)
                                .showImageOnFail(R.drawable.j_iv_loading_fail_large).build();
    }
    
    /**
     * Same as shrinkDisplayImageOptions except that loaded images are also kept in the disk cache.
     */
    public static DisplayImageOptions shrinkDisplayImageOptions2Net() {

        return new DisplayImageOptions.Builder().cacheOnDisk(true)
                   .cacheInMemory(true).considerExifParams(true)
                   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                   .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.j_iv_loading)
                                .showImageOnFail(R.drawable.j_iv_loading_fail_large).build();
    }

    public static DisplayImageOptions thumbnailShrinkDisplayImageOptions() {

        return new DisplayImageOptions.Builder().cacheOnDisk(false)
                                             .cacheInMemory(true).considerExifParams(true)
                                             .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                             .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.j_iv_loading)
                                             .showImageOnFail(R.drawable.j_iv_loading_fail_large).build();
    }

    /**
     * The key and containHead travel in an ExtraParam that the configured ImageDownloader receives
     * as its extra argument; isRectangles switches both placeholders to the rectangle drawables.
     * Results are disk-cached.
     */
    public static DisplayImageOptions getCloudImageOptions(String scrtKey, boolean containHead, boolean isRectangles){
        ExtraParam extraParam = new ExtraParam();
        extraParam.setSecrtImageKey(scrtKey);
        extraParam.setContainHead(containHead);
        return new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(isRectangles?R.drawable.j_iv_loading_rectangle:R.drawable.j_iv_loading)
                .showImageOnFail(isRectangles?R.drawable.j_iv_loading_fail_large_rectangle:R.drawable.j_iv_loading_fail_large)
                .extraForDownloader(extraParam)
                .build();
    }

    /**
     * Same as getCloudImageOptions except that nothing is written to the disk cache.
     */
    public static DisplayImageOptions getLocalSecretImageOptions(String scrtKey, boolean containHead, boolean isRectangles){
        ExtraParam extraParam = new ExtraParam();
        extraParam.setSecrtImageKey(scrtKey);
        extraParam.setContainHead(containHead);
        return new DisplayImageOptions.Builder().cacheOnDisk(false)
                .cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(isRectangles?R.drawable.j_iv_loading_rectangle:R.drawable.j_iv_loading)
                .showImageOnFail(isRectangles?R.drawable.j_iv_loading_fail_large_rectangle:R.drawable.j_iv_loading_fail_large)
                .extraForDownloader(extraParam)
                .build();
    }

    /**
     * Rectangle placeholders with no key and no disk caching.
     */
    public static DisplayImageOptions rectanglesHrinkDisplayImageOptions() {

        return new DisplayImageOptions.Builder().cacheOnDisk(false)
                .cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.j_iv_loading_rectangle)
                .showImageOnFail(R.drawable.j_iv_loading_fail_large_rectangle).build();
    }
    
    /**
     * 获取相册预览,大图预览图片所显示DisplayImageOptions
     */
    public static DisplayImageOptions getAttributeDisplayImageOptions(){
    	
    	// resetViewBeforeLoading clears the view before each load, and the same drawable is shown
    	// while loading and on failure.
    	return new DisplayImageOptions.Builder()
    		   .showImageOnLoading(R.drawable.w_photo_tidy_ani_img)
    		   .showImageOnFail(R.drawable.w_photo_tidy_ani_img)
    		   .resetViewBeforeLoading()
    		   .cacheInMemory(true)
    		   .cacheOnDisk(true)
    		   .considerExifParams(true)
    		   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    		   .bitmapConfig(Bitmap.Config.RGB_565).build();
    	
    }

    /**
     * 以file://路径加载图片，不显示到控件
     */
    public static void loadQuestImg(String uri,DisplayImageOptions options,ImageLoadingListener listener){

        // The prefix is added before the checks, so a null uri stays null and then triggers the
        // early return.
        if(uri != null && !uri.startsWith("file://")){
            uri = "file://"+uri;
        }

        // With any argument missing it returns silently and the listener gets no callback.
        if(options == null || CXUtil.isEmpty(uri) || listener == null) return;

        // The load is asynchronous; the bitmap arrives only through the listener.
        ImageLoader.getInstance().loadImage(uri,options,listener);

    }
}
