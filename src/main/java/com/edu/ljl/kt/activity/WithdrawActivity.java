/*
 * Submits a cash withdrawal. On start it loads the bound bank card and, if one exists, shows the
 * available amount from the launching intent beside the masked card number; with no card it opens
 * the bind-card screen and closes. The amount and password fields drive the submit button's
 * enabled state through a text-change callback, and a submit posts the token, amount and password
 * from a worker thread. Replies return to a main-thread Handler keyed by message code 73 for the
 * card and 51 for the withdrawal, and a successful withdrawal closes the screen.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.IEditTextChangeListener;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.WorksSizeCheckUtil;
import com.edu.ljl.kt.bean.CardListItem;
import com.edu.ljl.kt.bean.WithdrawItem;
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现管理界面
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private Intent intent;
    private TextView tv_title, tv_title2, tv_amount, tv_all, tv_cart_name, tv_card_number;
    private EditText et_num, et_password;
    private Button btn_withdraw;
    private WithdrawItem withdrawItem;
    private CardListItem cardListItem;
    private MyProgressDialog dialog;
    /**
     * params holds the token, set once in initLayout, plus price and password overwritten on every
     * submit; params_user_info is the token-only body for the card query.
     */
    private Map<String, String> params = new HashMap<>(), params_user_info;
    /**
     * Built on the main thread with the activity, so both reply branches run there and may touch
     * views and finish the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51:
                    dialog.dismiss();
                    withdrawItem = new WithdrawItem();
                    try {
                        withdrawItem = JSON.parseObject(msg.obj.toString(), WithdrawItem.class);
                        // A success code ends the screen immediately after the toast; any other
                        // code shows the server's errmsg and keeps the form for another try.
                        if ("SUCCESS".equals(withdrawItem.errcode)) {
                            ToastUtil.showToast("提现成功,后台审核中");
                            finish();
                        } else {
                            ToastUtil.showToast(withdrawItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparsable reply still gets a toast, since the request may have
                        // reached the server.
                        ToastUtil.showToast("提现结果获取失败，请稍后查看");
                    }
                    break;
                case 73:
                    dialog.dismiss();
                    cardListItem = new CardListItem();
                    try {
                        cardListItem = JSON.parseObject(msg.obj.toString(), CardListItem.class);
                        // A non-success code only leaves the card fields empty, with the dialog
                        // already closed and no message.
                        if ("SUCCESS".equals(cardListItem.errcode)) {
                            if (cardListItem.result != null) {
                                // The amount shown is the launching intent's "amount" extra,
                                // displayed only once a bound card is confirmed.
                                tv_amount.setText(intent.getStringExtra("amount"));
                                tv_cart_name.setText(cardListItem.result.bank_name);
                                tv_card_number.setText(HideDataUtil.hideCardNo(cardListItem.result.card_number));
                            } else {
                                // A success reply without a result means no card is bound: the
                                // bind-card screen opens with its title set and this screen
                                // finishes, with the toast shown after finish.
                                Intent intent_card = new Intent(context, ChangeSafeCardActivity.class);
                                intent_card.putExtra("title", "绑定安全卡");
                                startActivity(intent_card);
                                finish();
                                ToastUtil.showToastLong("您还未绑定安全卡，请绑定安全卡");
                            }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_all = (TextView) findViewById(R.id.tv_all);
        et_num = (EditText) findViewById(R.id.et_num);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_cart_name = (TextView) findViewById(R.id.tv_cart_name);
        tv_card_number = (TextView) findViewById(R.id.tv_card_number);
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        params_user_info = new HashMap<>();
        params_user_info.put("token", SPUtils.getString("Token", ""));
        tv_title.setText("提现");
        tv_title2.setVisibility(View.INVISIBLE);
        tv_all.setOnClickListener(this);
        params.put("token", SPUtils.getString("Token", ""));
        // Both input fields are registered with the watcher; the callback below enables the button
        // only while it reports content, otherwise it turns grey and disabled.
        WorksSizeCheckUtil.textChangeListener textChangeListener1 = new WorksSizeCheckUtil.textChangeListener();
        textChangeListener1.addAllEditText(et_num, et_password);
        WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                if (isHasContent) {
                    btn_withdraw.setBackgroundResource(R.drawable.btn_login_selector);
                    btn_withdraw.setEnabled(true);
                } else {
                    btn_withdraw.setBackgroundColor(Color.parseColor("#cccccc"));
                    btn_withdraw.setEnabled(false);
                }
            }
        });
        dialog.setMsg("正在获取数据中...");
        dialog.show();
        // The card query runs off the main thread and answers through handler branch 73, which
        // closes this dialog.
        new GetCardMsgThread().start();
    }

    private class GetCardMsgThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 73;
            msg.obj = PostUtils.sendPostMsg(Constants.CARD_LIST_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_all:
                // Fills the amount field with the full available amount from the intent, e.g. an
                // extra of "100.00" is entered as is.
                et_num.setText(intent.getStringExtra("amount"));
                break;
            case R.id.btn_withdraw:
                dialog.setMsg("提现申请中...");
                // Both values are trimmed before sending, so surrounding spaces never reach the
                // request.
                String price = et_num.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (isCheckMsg()) {
                    params.put("price", price);
                    params.put("password", password);
                    dialog.show();
                    new WithdrawThread().start();
                }
                break;
        }
    }

    /**
     * Checks only that both fields are non-empty after trimming, amount first, so a single toast
     * names the first missing field.
     */
    private boolean isCheckMsg() {
        boolean flg = false;
        if ("".equals(et_num.getText().toString().trim())) {
            ToastUtil.showToast("请输入提现金额");
            return flg;
        } else if ("".equals(et_password.getText().toString().trim())) {
            ToastUtil.showToast("请输入支付密码");
            return flg;
        }
        flg = true;
        return flg;
    }

    private class WithdrawThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 51;
            try {
                // The blocking POST runs on this worker thread; its reply goes to handler branch
                // 51, and if the call throws, no message is posted.
                msg.obj = PostUtils.sendPostMsg(Constants.APPLY_CASH_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
