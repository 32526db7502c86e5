package com.edu.ljl.kt.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具: 保存登录信息 (Token, Switch, UserType ...).
 * 由 Application 调用 init 传入全局 Context, 之后各处无需 Context 即可读写.
 */
public class SPUtils {

    private static final String FILE_NAME = "kt_config";
    private static Context sContext;

    /** 在 Application.onCreate 中调用一次 */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences sp() {
        return sContext == null ? null : sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 读取字符串, 未保存或尚未 init 时返回 defValue */
    public static String getString(String key, String defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    /** 保存字符串 */
    public static void putString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
