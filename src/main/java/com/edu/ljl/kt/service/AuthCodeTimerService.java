/*
 * Runs a 60-second countdown in a started service, ticking once a second, and forwards each tick
 * to the Handler last passed to setHandler.
 */
package com.edu.ljl.kt.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 获取验证码后的 60 秒倒计时服务. 页面先 setHandler, 再 startService;
 * 倒计时消息见 RegisterCodeTimer.
 */
public class AuthCodeTimerService extends Service {

    private static final long TOTAL_MILLIS = 60 * 1000;
    private static final long INTERVAL_MILLIS = 1000;

    /**
     * This field is static, so every instance shares it, and it must be set before startService.
     * When it is null, the timer still runs but its messages are dropped.
     */
    private static Handler mHandler;
    private RegisterCodeTimer mCodeTimer;

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 重复启动时重新计时
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        mCodeTimer = new RegisterCodeTimer(TOTAL_MILLIS, INTERVAL_MILLIS, mHandler);
        mCodeTimer.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
            mCodeTimer = null;
        }
        super.onDestroy();
    }
}
