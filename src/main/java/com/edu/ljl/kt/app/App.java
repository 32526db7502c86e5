package com.edu.ljl.kt.app;

import android.app.Application;

import com.edu.ljl.kt.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：给 SPUtils、ToastUtil 提供全局 Context，并初始化图片加载器。
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        ToastUtil.init(this);
        // universal-image-loader 默认配置（各页面再次 init 时会被忽略）。
        // The loader is a process-wide singleton; a new Application (e.g. in tests) replaces the
        // configuration so it never holds a stale context.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }
}
