/*
 * Loads a local path or a URL into an ImageView through Glide, center-cropped with every disk
 * cache level enabled, and resized only when both sizes are positive. The application context from
 * the latest display call is kept so that the memory cache can be cleared later.
 */
package com.edu.ljl.kt.activity.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 用 Glide 加载图片（本地路径或网络地址）。
 */
public class GlideImageLoader implements ImageLoader {

    private Context appContext;

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The application context outlives the activity, so clearMemoryCache can still use it
        // after this activity is gone. Before the first display call it is null, and
        // clearMemoryCache then does nothing.
        appContext = activity.getApplicationContext();
        DrawableRequestBuilder<String> request = Glide.with(activity)
                .load(path)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // A zero or negative size, for example width 0, skips override, and Glide then sizes the
        // image from the target view.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // 清除 Glide 的内存缓存（需在主线程调用）
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }
}
