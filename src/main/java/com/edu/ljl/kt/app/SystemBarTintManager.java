/*
 * Sets an activity's status bar to a colour resource. setStatusBarTintResource does nothing unless
 * setStatusBarTintEnabled(true) was called first and the device runs API 21 or newer.
 */
package com.edu.ljl.kt.app;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色: API 21+ 直接设置状态栏颜色; 更低版本保持透明状态栏.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    /** 用颜色资源给状态栏着色 */
    @SuppressWarnings("deprecation")
    public void setStatusBarTintResource(int res) {
        // Window.setStatusBarColor exists only from API 21, so older versions return here and
        // leave the window unchanged.
        if (!statusBarTintEnabled || activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        int color = activity.getResources().getColor(res);
        Window window = activity.getWindow();
        // 透明状态栏下 setStatusBarColor 不生效, 改为由系统绘制状态栏背景
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window paints the colour passed to setStatusBarColor only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
