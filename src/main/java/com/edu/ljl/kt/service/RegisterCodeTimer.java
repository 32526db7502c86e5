/*
 * Turns a CountDownTimer into Handler messages. Each tick sends IN_RUNNING with the remaining
 * whole seconds, and the end sends END_RUNNING.
 */
package com.edu.ljl.kt.service;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 验证码倒计时: 每秒发 IN_RUNNING (obj = "59s" 等剩余秒数), 结束时发 END_RUNNING (obj = "获取验证码").
 */
public class RegisterCodeTimer extends CountDownTimer {

    public static final int IN_RUNNING = 1001;
    public static final int END_RUNNING = 1002;

    private final Handler mHandler;

    public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        mHandler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 向上取整, 第一次显示 60s
        long seconds = (millisUntilFinished + 999) / 1000;
        send(IN_RUNNING, seconds + "s");
    }

    @Override
    public void onFinish() {
        send(END_RUNNING, "获取验证码");
    }

    private void send(int what, String text) {
        if (mHandler != null) {
            Message.obtain(mHandler, what, text).sendToTarget();
        }
    }
}
