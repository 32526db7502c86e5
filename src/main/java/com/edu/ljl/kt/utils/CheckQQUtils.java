/*
 * Tells whether an app with the given package name is installed by asking PackageManager for its
 * ApplicationInfo.
 */
package com.edu.ljl.kt.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * desc   : 检查某个apk是否安装
 */

public class CheckQQUtils {

    /**
     * 检查某包名应用是否已经安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without a lookup.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            // Any ApplicationInfo found counts as installed; NameNotFoundException means it is
            // absent.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
