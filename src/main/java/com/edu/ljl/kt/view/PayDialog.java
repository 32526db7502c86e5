/*
 * Collects a payment password and submits the order payment. The constructor fills the request map
 * with token, order_no and order_type, and stores the tid argument as order_id for the success
 * screen. When all password digits are entered, the dialog closes, adds the password, shows a
 * progress dialog and starts a background post. The post's result comes back as message 44 to a
 * handler on the dialog's thread. There the JSON reply is parsed, and an errcode of SUCCESS opens
 * BuySuccessActivity and closes the payment activity.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.BuySuccessActivity;
import com.edu.ljl.kt.activity.PayActivity;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付密码输入界面
 */
public class PayDialog extends BaseDialog {
    private MyProgressDialog dialog;
    private RegistFinishItem registFinishItem;
    private Map<String,String> params_pay;
    private PayPwdEditText payPwdEditText;
    private String order_id;

    public PayDialog(Context context,  String  token,String  order_id,String  order_type,String  tid) {
        super(context);
        // The tid argument is stored here, while the order_id argument is sent as order_no.
        this.order_id = tid;
        params_pay = new HashMap<String, String>();
        params_pay.put("token",token);
        params_pay.put("order_no", order_id);
        params_pay.put("order_type", order_type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog_lyaout);
        payPwdEditText = findViewById(R.id.ppet);
        payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.pay_password_color, 20);
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // Closing the input dialog first leaves only the progress dialog on screen while
                // the request runs.
                dismiss();
                params_pay.put("password",str);
                dialog.setMsg("正在支付");
                dialog.show();
                new OrderPayThread().start();
            }
        });
        // Created after the listener is set, but onFinish only fires on later user input, so
        // dialog is already assigned when it is used.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);

        // Focus is deferred by 100 ms so it runs after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                payPwdEditText.setFocus();
            }
        }, 100);
    }
    /**
     * Created while the dialog is constructed, so handleMessage runs on the constructing thread's
     * looper, not on OrderPayThread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 44://支付
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        // A null obj or invalid JSON throws here and is caught below; the progress
                        // dialog has already been dismissed by then.
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast("支付成功");
                            Intent intent = new Intent(context, BuySuccessActivity.class);
                            intent.putExtra("order_id", order_id);
                            context.startActivity(intent);
                            // Closes the payment screen through its static instance after the
                            // success screen has been started.
                            PayActivity.instance.finish();
                        } else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    };
    private class OrderPayThread extends Thread {
        @Override
        public void run() {
            // obtain() takes a Message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 44;
            try {
                // If the post throws, nothing is sent to the handler, so the progress dialog from
                // onFinish stays on screen.
                msg.obj = PostUtils.sendPostMsg(Constants.ORDER_PAY_URL, params_pay);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
