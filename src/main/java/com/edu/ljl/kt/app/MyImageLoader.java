/*
 * Holds the universal-image-loader singleton and a fixed set of display options with memory and
 * disk caching and RGB_565 bitmaps. DisplayImage loads URLs into image views with those options.
 * Unlike ImgLoadUtil, it applies no EXIF orientation.
 */
package com.edu.ljl.kt.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表图片加载 (universal-image-loader), 内存 + 磁盘缓存.
 */
public class MyImageLoader {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public MyImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** 异步加载 url 到 imageView */
    public void DisplayImage(String url, ImageView imageView) {
        // A null target view is skipped.
        if (imageView != null) {
            imageLoader.displayImage(url, imageView, options);
        }
    }
}
