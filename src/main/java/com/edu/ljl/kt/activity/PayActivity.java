/*
 * Runs the payment step for one order. initView reads the order ids and amount from the intent,
 * builds three token-bearing request maps, shows a progress dialog and starts
 * GetUserAccountThread. On SUCCESS, the handler dismisses the dialog and stores the account
 * balance. Pressing pay opens a PayDialog only when that balance covers payOrderNum, passing the
 * order_type chosen in the pay-type picker. Cancelling posts cancelOrder on a background thread,
 * and the screen finishes when the reply is SUCCESS. Worker threads report back through handler
 * with message codes 20, 44 and 45.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.UserAccountItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.view.PayDialog;
import com.edu.ljl.kt.app.Constants;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Points at the most recently created PayActivity; onCreate sets it and onDestroy clears it
     * when it still points at the destroyed instance.
     */
    public static PayActivity instance = null;
    /**
     * params_collect_num carries only the token for the account query; params_pay starts with the
     * token and the order number.
     */
    private Map<String, String> params_collect_num, params_pay;
    private MyProgressDialog dialog;
    private TextView tv_pay_num, tv_type, tv_cancel;
    private RegistFinishItem registFinishItem;
    private UserAccountItem userAccountItem;
    private String token, order_id, order_id2;
    private Context context;
    private Intent intent;
    private String typeName;
    private Map<String, String> params_cancel_order;
    /**
     * "0" is the default pay type. The picker sets "0", "1" or "2", and PayDialog receives
     * whatever value is current when pay is pressed.
     */
    private String order_type = "0";


    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch views. Each case dismisses the progress dialog before
     * parsing, so the dialog closes even when parsing fails.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    dialog.dismiss();
                    userAccountItem = new UserAccountItem();
                    try {
                        userAccountItem = JSON.parseObject(msg.obj.toString(),
                                UserAccountItem.class);
                        if ("SUCCESS".equals(userAccountItem.errcode)) {
                            // Going through a double carries binary rounding into the BigDecimal.
                            // For example, "0.1" becomes 0.1000000000000000055511151231257827…, so
                            // the comparison uses the double's exact value, not the decimal text.
                            balance = new BigDecimal(Double.parseDouble(userAccountItem.result.balance));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 44:// 支付完成
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast("订单已取消");
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 45:
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        // Only a SUCCESS reply closes the screen; any other errcode or a parse
                        // error leaves it open and shows the failure toast.
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast("订单已取消");
                            finish();
                        } else {
                            ToastUtil.showToast("取消订单失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("取消订单失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * balance stays null until a case-20 reply parses with SUCCESS; payOrderNum is set once in
     * initView.
     */
    private BigDecimal balance;
    private BigDecimal payOrderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.alert_dialog);
        context = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void initView() {
        intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        order_id2 = intent.getStringExtra("order_id2");
        token = SPUtils.getString("Token", "");
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        params_cancel_order = new HashMap<String, String>();
        params_pay = new HashMap<String, String>();
        params_collect_num = new HashMap<String, String>();
        params_cancel_order.put("order_id", order_id);
        params_cancel_order.put("token", token);
        params_collect_num.put("token", token);
        params_pay.put("token", token);
        params_pay.put("order_no", order_id);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_pay_num.setText("￥" + intent.getStringExtra("pay_num"));
        // payOrderNum is built the same way as balance. A missing pay_num extra makes
        // Double.parseDouble throw during onCreate.
        payOrderNum = new BigDecimal(Double.parseDouble(intent.getStringExtra("pay_num")));

        tv_cancel.setOnClickListener(this);
        // The progress dialog stays up until message 20 arrives, because only the handler
        // dismisses it.
        dialog.show();
        new GetUserAccountThread().start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // balance stays null until the account request has succeeded
                if (balance != null && balance.compareTo(payOrderNum) >= 0) {
                    // 去支付
                    params_pay.put("password", token);
                    params_pay.put("order_type", order_id);
                    // Example: a balance of 50 against a payOrderNum of 49.9 gives compareTo 1, so
                    // the dialog opens; equal amounts also pass. The check always uses
                    // payOrderNum, built from pay_num, whatever order_type is selected.
                    PayDialog payDialog = new PayDialog(context, token, order_id, order_type, order_id2);
                    payDialog.show();
                } else {
                    ToastUtil.showToast("当前余额不足");
                }

                break;
            case R.id.tv_cancel:
                // 取消订单
                ToastUtil.showToast("取消订单");
                // The cancel request runs in the background. The toast above appears before any
                // server reply; case 45 handles the reply and finishes the screen on success.
                OrderCancelThread orderCancelThread = new OrderCancelThread();
                // params_cancel_order carries the order_id and token that initView stored.
                orderCancelThread.start();
                break;
            case R.id.layout_pay_type:
                // 支付方式
                setDialogBroadcast();
                break;
            default:
                break;
        }
    }

    //选择器的设置
    private void setDialogBroadcast() {
        View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.pay_select_dialog, null);
        RadioGroup groupBroadcast = (RadioGroup) viewDialogBroadcast.findViewById(R.id.radio_group);
        RadioButton rb_1 = (RadioButton) viewDialogBroadcast.findViewById(R.id.rb_1);
        RadioButton rb_2 = (RadioButton) viewDialogBroadcast.findViewById(R.id.rb_2);
        RadioButton rb_3 = (RadioButton) viewDialogBroadcast.findViewById(R.id.rb_3);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // typeName stays null until a radio button is checked, so confirming without a
                // choice leaves tv_type empty.
                tv_type.setText(typeName);
            }
        });
        alertDialog.create();
        alertDialog.show();
        // Each check change updates order_type and the shown amount right away, before the confirm
        // button is pressed; the confirm button only copies typeName into tv_type.
        groupBroadcast.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_1.getId()) {
                    order_type = "0";
                    typeName = "账户余额";
                    tv_pay_num.setText("￥" + intent.getStringExtra("pay_num"));
                } else if (checkedId == rb_2.getId()) {
                    order_type = "1";
                    typeName = "K币+余额";
                    // The combined K-coin and balance option shows pay_num2, the total minus the
                    // K-coin amount that OrderEnsureActivity computed.
                    tv_pay_num.setText("￥" + intent.getStringExtra("pay_num2"));
                } else if (checkedId == rb_3.getId()) {
                    order_type = "2";
                    typeName = "爱心币";
                    tv_pay_num.setText("￥" + intent.getStringExtra("pay_num"));
                }
            }
        });
    }

    private class GetUserAccountThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 20;
            // Posts the token-only map to the getUserAccount action; handler case 20 receives the
            // reply string.
            msg.obj = PostUtils.sendPostMsg(Constants.URL + "/appApi/"
                    + "?p=users&a=getUserAccount", params_collect_num);
            handler.sendMessage(msg);
        }
    }

    private class OrderPayThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 44;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.URL + "/appApi/"
                        + "?p=order&m=pay", params_pay);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class OrderCancelThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 45;
            try {
                // The reply goes to handler case 45. If sendPostMsg throws, no message is posted
                // and the screen stays open with no further feedback.
                msg.obj = PostUtils.sendPostMsg(Constants.URL + "/appApi/"
                        + "?p=order&a=cancelOrder", params_cancel_order);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
