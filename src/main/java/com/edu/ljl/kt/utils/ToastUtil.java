/*
 * Shows toasts from any thread using the Context stored by init. Calls from a background thread
 * are posted to a main-looper Handler.
 */
package com.edu.ljl.kt.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Toast. Application 调用 init 传入 Context; 子线程调用时转到主线程显示.
 */
public class ToastUtil {

    private static Context sContext;
    private static Handler sMainHandler;

    /** 在 Application.onCreate 中调用一次 */
    public static void init(Context context) {
        // Prefers the application context, so the static field does not hold an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // Before init, or with null text, nothing is shown and no error is raised.
        if (sContext == null || text == null) {
            return;
        }
        // The current looper decides whether the toast is shown immediately or posted to the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, text, duration).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sContext, text, duration).show();
                }
            });
        }
    }
}
