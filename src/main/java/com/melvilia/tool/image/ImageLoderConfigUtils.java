/*
 * Sets up Universal-Image-Loader for the process and supplies the DisplayImageOptions passed to
 * its display calls. initImageLoderConfig takes the Application and must run before ImageLoader
 * shows any image. The static option fields and the two factory methods only decide how each image
 * is cached, decoded and replaced while loading or on failure. Every option set here caches in
 * memory and on disk and decodes as RGB_565.
 */
package com.melvilia.tool.image;

import android.app.Application;
import android.graphics.Bitmap;

import com.melvilia.tool.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal-Image-Loader 的全局配置和常用显示选项
 */
public class ImageLoderConfigUtils {

    /** 大图, 加载中和失败时显示 loading_big */
    public static DisplayImageOptions loading_big = newOptions(R.drawable.loading_big);
    /** 应用图标 */
    public static DisplayImageOptions logoOptions = newOptions(R.drawable.appgame_loading);

    public static void initImageLoderConfig(Application application) {
        // Loader threads run two steps below normal priority so decoding competes less with the UI
        // thread. Only one size per URI is kept in the memory cache. MD5 hashes of the URIs serve
        // as disk cache file names. The disk cache is capped at 50 MB (50 * 1024 * 1024 bytes).
        // LIFO loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader is a singleton, so this configures it for every later caller in the process.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 默认选项: 内存和磁盘缓存, 没有占位图
     */
    public static DisplayImageOptions getOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory but drops the
        // alpha channel.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 以drawableRes为加载中、空地址和失败时的占位图
     */
    public static DisplayImageOptions newOptions(int drawableRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
