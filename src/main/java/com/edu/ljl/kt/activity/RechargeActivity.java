/*
 * Collects a recharge amount and a payment method, fetches a payment order from the server on a
 * background thread, and hands that order to the WeChat or Alipay SDK. onClick checks the amount,
 * fills params_wx_order or params_order, shows the progress dialog and starts GetWxPayOrderThread
 * (message 84) or GetOrderThread (message 83). handler receives those replies on the main thread.
 * For WeChat it sends a PayReq and finishes with RESULT_OK; for Alipay it runs PayTask on another
 * thread, whose result comes back to mHandler as SDK_PAY_FLAG. initLayout must run before any
 * click, because it creates dialog, api and the views these paths read.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.alipay.PayResult;
import com.edu.ljl.kt.app.KeyBoardUtil;
import com.edu.ljl.kt.app.RegularUtils;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CardListItem;
import com.edu.ljl.kt.bean.PayItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_title2, tv_account_num, tv_pay_way;//信息详情
    private EditText et_sum;
    private Map<String, String> params_user_info;
    private Context context;
    private MyProgressDialog dialog;
    private KeyboardView mKeyboard;
    /**
     * These maps are reused across taps, and each put overwrites the same keys, so a second tap
     * resends with the latest token and amount.
     */
    private Map<String, String> params_order = new HashMap<>();
    private Map<String, String> params_wx_order = new HashMap<>();
    private PayItem payItem;
    /**
     * Only mHandler uses this what value, so it cannot clash with the 73, 83 and 84 cases in
     * handler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;
    private CardListItem cardListItem;
    /**
     * Created as a field on the main thread, so its cases run there and may touch views. Each case
     * dismisses the progress dialog first, so the spinner closes whether parsing then succeeds or
     * throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 73:      //检查是否已绑定安全卡
                    dialog.dismiss();
                    cardListItem = new CardListItem();
                    try {
                        // A malformed reply throws here and is only logged, so the user sees
                        // nothing.
                        cardListItem = JSON.parseObject(msg.obj.toString(), CardListItem.class);
                        if ("SUCCESS".equals(cardListItem.errcode)) {
                            // A SUCCESS reply with a null result opens ChangeSafeCardActivity
                            // titled "绑定安全卡" and closes this screen.
                            if (cardListItem.result == null) {
                                Intent intent_card = new Intent(context, ChangeSafeCardActivity.class);
                                intent_card.putExtra("title", "绑定安全卡");
                                startActivity(intent_card);
                                finish();

                                ToastUtil.showToastLong("您还未绑定安全卡，请绑定安全卡");
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 84: //微信支付
                    dialog.dismiss();
                    payItem = new PayItem();
                    try {
                        // If parsing throws, the failure toast is shown; a parsed reply whose
                        // errcode is not SUCCESS is ignored silently.
                        payItem = JSON.parseObject(msg.obj.toString(), PayItem.class);
                        if ("SUCCESS".equals(payItem.errcode)) {
                            // Every field except packageValue is copied as-is from the server's
                            // result; packageValue is the fixed string "Sign=WXPay".
                            PayReq req = new PayReq();
                            req.appId = payItem.result.appid;
                            req.partnerId = payItem.result.partnerid;
                            req.prepayId = payItem.result.prepayid;
                            req.nonceStr = payItem.result.noncestr;
                            req.timeStamp = payItem.result.timestamp;
                            req.packageValue = "Sign=WXPay";
                            req.sign = payItem.result.sign;
                            api.sendReq(req);
                            // The activity reports RESULT_OK as soon as the request is handed to
                            // WeChat, before the payment's outcome is known.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        ToastUtil.showToast("获取订单失败，请重试");
                    }
                    break;
                case 83: //阿里支付

                    dialog.dismiss();
                    try {
                        // The whole server reply is passed unchanged to Alipay as the order
                        // string; it is final so the anonymous Runnable can capture it.
                        final String payInfo = msg.obj.toString();
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the user leaves the Alipay flow, which
                                // is why it runs on payThread and not on the main thread.
                                PayTask alipay = new PayTask(RechargeActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo, false);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The raw result goes to mHandler, so the toast and finish() run
                                // back on the main thread.
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();


                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("获取订单失败，请重试");
                    }

                    break;
                default:
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw result string; only its resultStatus decides which
                    // toast is shown.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast("支付成功");
                        finish();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast("支付结果确认中");
                        } else {
                            // 其他值按支付取消处理
                            ToastUtil.showToast("支付取消");
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };



    /**
     * Only sets the layout and delegates all setup to initLayout.
     */
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initLayout();
    }

    private void initLayout () {
        context = this;
        // The third argument true asks the WeChat SDK to check the app signature when it registers
        // this app id.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_account_num = (TextView) findViewById(R.id.tv_account_num);
        tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
        et_sum = (EditText) findViewById(R.id.et_sum);
        // The dialog and its message are set up once here and reused for both order requests.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        mKeyboard = (KeyboardView) findViewById(R.id.ky_keyboard);
        params_user_info = new HashMap<>();
        params_user_info.put("token", SPUtils.getString("Token", ""));
        tv_title.setText("充值");
        tv_title2.setVisibility(View.INVISIBLE);
        // The account number is shown exactly as the launching Intent passed it under
        // "account_num"; a missing extra leaves the view blank.
        tv_account_num.setText(getIntent().getStringExtra("account_num"));
        dialog.setMsg("正在获取订单数据...");
        // A new KeyBoardUtil is built on each touch while the field has focus. Returning false
        // lets the EditText still handle the touch itself.
        et_sum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (et_sum.hasFocus()) {
                    KeyBoardUtil keyBoardUtil = new KeyBoardUtil(mKeyboard,et_sum);
                    keyBoardUtil.showKeyboard();
                }
                return false;
            }
        });


    }

    @Override
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_pay:
                if ("".equals(et_sum.getText().toString().trim())) {
                    ToastUtil.showToast("请输入充值金额");
                } else if (!RegularUtils.isSum(et_sum.getText().toString().trim())) {
                    ToastUtil.showToast("请输入正确金额");
                } else {
                    params_wx_order.put("token", SPUtils.getString("Token", ""));
                    params_wx_order.put("amount", et_sum.getText().toString().trim());
                    // A method counts as chosen once tv_pay_way no longer shows this exact text;
                    // any text other than "微信" then takes the Alipay branch.
                    if ("请选择充值方式".equals(tv_pay_way.getText().toString())) {
                        ToastUtil.showToast("请选择充值方式");
                        return;
                    }
                    dialog.show();
                    if ("微信".equals(tv_pay_way.getText().toString())) {
                        new GetWxPayOrderThread().start();
                    } else {
                        params_order.put("token", SPUtils.getString("Token", ""));
                        params_order.put("is_app",  "1") ;
                        params_order.put("amount", et_sum.getText().toString().trim());
                        new GetOrderThread().start();
                    }
                }

                break;
            case R.id.layout_personal_3:
                showPayWayDialog();
                break;
        }
    }

    /**
     * The dialog's index picks the text shown in tv_pay_way, and onClick compares that text, so
     * these labels must match its string checks.
     */
    String[] pay_way = {"微信", "支付宝"};

    private void showPayWayDialog () {
        //创建对话框对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 is only pre-ticked in the list; tv_pay_way changes only when an item is actually
        // clicked.
        builder.setSingleChoiceItems(pay_way, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which){
                //修改选项
                tv_pay_way.setText(pay_way[which]);
                // This dialog is the chooser passed in as a parameter, which shadows the
                // progress-dialog field.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts params_order to Constants.ALIPAY_URL and forwards the reply as message 83. A null
     * reply makes toString throw inside case 83's try, so the failure toast is shown.
     */
    private class GetOrderThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 83;
            msg.obj = PostUtils.sendPostMsg(Constants.ALIPAY_URL, params_order);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts params_wx_order to Constants.WX_PAY_URL and forwards the reply as message 84. Because
     * sendMessage sits inside the try, a request that throws sends no message for this attempt.
     */
    private class GetWxPayOrderThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 84;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.WX_PAY_URL, params_wx_order);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
