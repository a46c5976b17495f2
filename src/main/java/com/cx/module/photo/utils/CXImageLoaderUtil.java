package com.cx.module.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cx.base.R;
import com.cx.tools.loglocal.CXLog;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public final class CXImageLoaderUtil {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private volatile static CXImageLoaderUtil _instance;

    protected Context mContext;

    protected ImageLoader mImageLoader;

    public static CXImageLoaderUtil getInstance(Context context) {

        if (_instance == null) {
            synchronized (CXImageLoaderUtil.class){
                if (_instance == null) {
                    _instance = new CXImageLoaderUtil(context);
                }
            }
        }
        return _instance;
    }

    private CXImageLoaderUtil(Context context) {

        // The application context is kept so the singleton does not hold on to whichever activity
        // called first.
        mContext = context.getApplicationContext();
        initImageLoader(mContext);
    }

    public ImageLoader getImageLoader(){
        return mImageLoader;
    }

    public void initImageLoader(Context context) {

        // 设置缓存图片的最大尺寸(480*800)
        int widthPixels = 480;
        int heightPixels = 800;
        // Kept as long: a heap above 2 GB overflows an int and the cache size turns negative.
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, ".imgCache");
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        // 配置DiskCache的Size
        long diskCacheSize = 1024 * 1024 * 200;
        // 配置DiskCache的缓存文件的数量
        int limitedFileCount =200;
        LruDiskCache diskCache = null;
        // If the cache can't be created, diskCache stays null and that null is what the
        // configuration builder receives.
        try {
            diskCache = new LruDiskCache(cacheDir, null, fileNameGenerator, diskCacheSize, limitedFileCount);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Half of the heap that can still be claimed: with max 256 MB, total 64 MB and free 16 MB,
        // (256 - 64 + 16) / 2 gives 104 MB.
        int memCacheSize = (int) ((max - total + free) / 2);
        LruMemoryCache memoryCache = new LruMemoryCache(memCacheSize);

        // Defaults for display calls made without their own options; both caches are on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.j_iv_loading)
                .showImageOnFail(R.drawable.j_iv_loading_fail_large)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .diskCache(diskCache)
                .imageDownloader(new SecretImageDownloader(context))
                .memoryCache(memoryCache)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                        // 线程池内加载的数量
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheExtraOptions(widthPixels, heightPixels)
                .diskCacheExtraOptions(widthPixels, heightPixels, null)
                .build();
        Runtime.getRuntime().maxMemory();
        CXLog.d("", "freeMem ---"+((int)Runtime.getRuntime().freeMemory())/3);

        // ImageLoader is process-wide, so this configuration applies to every
        // ImageLoader.getInstance() user.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
    }

    public void displayImageForUrl(ImageView imageView, String url) {

        mImageLoader.displayImage(url, imageView);
    }

    public void removeDiskCache(String url) {
        // The key must be the same URI string used when the image was loaded.
        mImageLoader.getDiskCache().remove(url);
    }

    public void displayImageFroFilePath(ImageView imageView, String path) {

        if(path!=null && !path.startsWith("file://")){
        	path  = "file://"+path;
        }
        mImageLoader.displayImage(path, imageView);
    }


    public void displayImageFroFilePath(ImageView imageView, String path, DisplayImageOptions options) {

        if(path!=null && !path.startsWith("file://")){
        	path  = "file://"+path;
        }
        mImageLoader.displayImage(path, imageView, options);
    }

    public void displayImageFroFilePathForAdv(ImageView imageView, String path, DisplayImageOptions options,
                                              ImageLoadingListener listener) {

        if(path!=null && !path.startsWith("file://")){
        	path  = "file://"+path;
        }
        mImageLoader.displayImage(path, imageView, options, listener);
    }

    /**
     * No prefix is added here; adapters pass an already prefixed file URI.
     */
    public void displayImage(ImageView imageView, String url, DisplayImageOptions options){

        mImageLoader.displayImage(url, imageView, options);
    }
    public void displayImage(ImageView imageView, String url, DisplayImageOptions options,ImageLoadingListener listener){

        mImageLoader.displayImage(url, imageView, options,listener);
    }

}
