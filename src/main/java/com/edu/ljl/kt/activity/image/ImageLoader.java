/*
 * Contract for showing the image at a path in an ImageView at a requested size, and for clearing
 * the memory cache.
 */
package com.edu.ljl.kt.activity.image;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void clearMemoryCache();

    void displayImage(Activity activity, String path, ImageView imageView ,int width,int height);
}
