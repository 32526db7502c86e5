/*
 * Broadcast receiver that, on each broadcast it receives, creates a WeChat API handle and
 * registers this app's id from Constants with WeChat.
 */
package com.edu.ljl.kt.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.edu.ljl.kt.activity.wxinpay.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }
}
