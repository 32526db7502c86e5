/*
 * Starts a WeChat app payment for the amount passed in the "sum" extra. onCreate creates the
 * WeChat API with the app id and fills params; tapping the pay button starts RefreshThread, which
 * posts params to the pay URL off the UI thread. The reply comes back to handler as
 * REFRESH_DATA_FINISH and is parsed into a PayItem. On errcode "SUCCESS", its result fields fill a
 * PayReq, which is sent to WeChat, and the activity closes.
 */
package com.edu.ljl.kt.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.wxinpay.Constants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.PayItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity {
    private static final int REFRESH_DATA_FINISH = 11;
    private IWXAPI api;
    /**
     * Built once in onCreate and reused by every tap; the token defaults to an empty string when
     * none is stored, and amount is null if the extra is absent.
     */
    private Map<String, String> params;
    private PayItem payItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        api = WXAPIFactory.createWXAPI(PayActivity.this, Constants.APP_ID);
        params = new HashMap<>();
        addParams(getIntent().getStringExtra("sum"));
        Button appayBtn = (Button) findViewById(R.id.appay_btn);
        appayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshThread mThread = new RefreshThread();
                mThread.start();
            }
        });
    }
    private void addParams(String sum){
        params.put("token",SPUtils.getString("Token",""));
        params.put("amount",sum);
    }
    private class RefreshThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = REFRESH_DATA_FINISH;
            // If the POST throws, the exception is only printed and no message is sent, so the
            // screen simply stays as it is.
            try {
                msg.obj = PostUtils.sendPostMsg(com.edu.ljl.kt.app.Constants.WX_PAY_URL,params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_FINISH:
                    //刷新数据完成
                    payItem = new PayItem();
                    try {
                        payItem =JSON.parseObject(msg.obj.toString(),PayItem.class);
                        // Any other errcode, or an exception such as a missing result, leaves the
                        // activity open with nothing shown.
                        if("SUCCESS".equals(payItem.errcode)){
                            PayReq req = new PayReq();
                            req.appId			= payItem.result.appid;
                            req.partnerId		= payItem.result.partnerid;
                            req.prepayId		= payItem.result.prepayid;
                            req.nonceStr		= payItem.result.noncestr;
                            req.timeStamp		= payItem.result.timestamp;
                            // Fixed package value of a WeChat app-pay request; every other field
                            // is copied from the server's prepay result.
                            req.packageValue	= "Sign=WXPay";
                            req.sign			= payItem.result.sign;
                            api.sendReq(req);
                            // Closes right after handing the request to WeChat; the payment
                            // outcome is not handled here.
                            PayActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
