/*
 * Wraps the universal-image-loader singleton with one shared set of display options. Every call to
 * displayEspImage therefore gets memory and disk caching, EXIF orientation and RGB_565 bitmaps.
 * The loader must already be initialized, which App.onCreate does.
 */
package com.edu.ljl.kt.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载 (universal-image-loader), 带内存和磁盘缓存.
 */
public class ImgLoadUtil {

    private static ImgLoadUtil instance;

    /**
     * RGB_565 stores two bytes per pixel and no alpha channel. considerExifParams applies the
     * rotation recorded in the image's EXIF data.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ImgLoadUtil() {
    }

    public static synchronized ImgLoadUtil getInstance() {
        if (instance == null) {
            instance = new ImgLoadUtil();
        }
        return instance;
    }

    /**
     * 显示图片. type 为调用方的图片类别 (目前都传 2), 各类别共用同一套显示参数.
     */
    public static void displayEspImage(String url, ImageView view, int type) {
        // A null view is ignored, so callers need no check of their own.
        if (view == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, view, OPTIONS);
    }
}
