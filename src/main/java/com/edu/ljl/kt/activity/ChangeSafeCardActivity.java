/*
 * Shows the user's bank card details and submits a replacement after SMS-code confirmation.
 * initLayout builds the token-bearing parameter maps, registers mCodeHandler with
 * AuthCodeTimerService, and starts two background fetches, one for card data and one for user
 * info, whose replies prefill the form. Tapping the code view starts the countdown service and
 * posts the phone number. Submitting runs isCheckMsg, which validates the fields in order and
 * fills params_card, then ChangeCardThread posts it. Every network reply goes through handler,
 * which tells them apart by message code (0x04, 0x47, 0x12, 0x49). A successful change returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CardListItem;
import com.edu.ljl.kt.bean.ChangePasswordItem;
import com.edu.ljl.kt.bean.SendCodeItem;
import com.edu.ljl.kt.bean.UserInfoItem;
import com.edu.ljl.kt.service.AuthCodeTimerService;
import com.edu.ljl.kt.service.RegisterCodeTimer;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：更换银行卡
 */
public class ChangeSafeCardActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private EditText et_phone, et_code;
    private EditText et_name, et_card_type, et_card_name, et_card_number, et_card_number2;
    private TextView tv_code,tv_title,tv_title2;
    private String phone;
    private String verify_code;
    /**
     * Holds only "mobile", refilled on each code request.
     */
    private Map<String, String> paramsCode;
    /**
     * Starts with the token. isCheckMsg adds the card fields just before each submit.
     */
    private Map<String, String> params_card;
    private MyProgressDialog dialog;
    private ChangePasswordItem changePasswordItem;
    private SendCodeItem sendCodeItem;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_safe_card);
        initLayout();
    }

    private void initLayout() {
        context = this;
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title2=(TextView)findViewById(R.id.tv_title2);
        tv_code = (TextView) findViewById(R.id.tv_code);
        paramsCode = new HashMap<>();
        params_card = new HashMap<>();
        // Only one intent is built. It is reused for startService and for every stopService call,
        // including the one in onDestroy.
        mIntent = new Intent(context, AuthCodeTimerService.class);
        // The handler is registered before any code request can start the service, so countdown
        // messages reach mCodeHandler.
        AuthCodeTimerService.setHandler(mCodeHandler);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_card_type = (EditText) findViewById(R.id.et_card_type);
        et_card_name = (EditText) findViewById(R.id.et_card_name);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_card_number2 = (EditText) findViewById(R.id.et_card_number2);
        tv_code.setOnClickListener(this);
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("正在提交数据");
        // params_user_info is declared further down but assigned here. It must exist before the
        // two fetch threads below start, because both read it.
        params_user_info = new HashMap<>();
        params_user_info.put("token", SPUtils.getString("Token", ""));
        params_card.put("token", SPUtils.getString("Token", ""));

        // The title comes from the caller's "title" extra, so the same screen can be labelled
        // differently by different callers.
        tv_title.setText(getIntent().getStringExtra("title"));
        tv_title2.setVisibility(View.INVISIBLE);
        // The two fetches run at the same time and their replies can arrive in either order. Both
        // set et_name and et_phone, so whichever reply is handled last decides those fields.
        new Thread(new GetCardMsgThread()).start();
        new Thread(new GetUserInfoThread()).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change:
                if (isCheckMsg()) {
                    dialog.show();
                    new ChangeCardThread().start();
                }
                break;
            case R.id.tv_code:
                // 获取验证码
                phone = et_phone.getText().toString().trim();
                // Only emptiness is checked here. Any non-blank text is sent as the mobile number.
                if (!"".equals(phone)) {
                    paramsCode.put("mobile", phone);
                    tv_code.setTextColor(Color.parseColor("#888888"));
                    tv_code.setEnabled(false);//设置不可点击
                    startService(mIntent);
                    new SendCodeThread().start();

                } else {
                    ToastUtil.showToast("请输入手机号码");
                }
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 检验输入数据是否正确
     */
    private boolean isCheckMsg() {
        // The checks run in this order, and only the first failing one shows a toast. The name and
        // phone fields are not checked.
        if ("".equals(et_card_type.getText().toString())) {
            ToastUtil.showToast("请输入开户行");
        } else if ("".equals(et_card_name.getText().toString())) {
            ToastUtil.showToast("请输入开户行名称");
        } else if ("".equals(et_card_number.getText().toString())) {
            ToastUtil.showToast("请输入银行卡号");
        } else if ("".equals(et_card_number2.getText().toString())) {
            ToastUtil.showToast("请再次输入银行卡号");
        } else if (!et_card_number.getText().toString().trim().equals(et_card_number2.getText().toString().trim())) {
            ToastUtil.showToast("两次输入银行卡账号不一致,请重新输入");
        } else if ("".equals(et_code.getText().toString())) {
            ToastUtil.showToast("请输入验证码");
        } else {
            // Reached only when every check passes. Values are put into params_card only on this
            // path, overwriting any from an earlier attempt.
            verify_code = et_code.getText().toString().trim();
            params_card.put("fullname", et_name.getText().toString());//姓名
            params_card.put("bank_name", et_card_type.getText().toString());//开户行
            params_card.put("bank_address", et_card_name.getText().toString());//开户行名称
            params_card.put("card_number", et_card_number.getText().toString());
            params_card.put("telephone", et_phone.getText().toString());
            params_card.put("code", verify_code);
            return true;
        }
        // Returned after any toast above, so onClick skips the submit.
        return false;
    }

    /**
     * 验证码倒计时，更新获取验证码按钮
     */
    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A 0x3e9 message carries countdown text in obj. The code view shows it in grey.
            if (msg.what == 0x3e9) {
                tv_code.setTextColor(Color.parseColor("#aaaaaa"));
                tv_code.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                tv_code.setTextColor(Color.parseColor("#ee5e00"));
                tv_code.setEnabled(true);//设置可点击
                tv_code.setText(msg.obj.toString());
            }
        }
    };

    /**
     * 发送验证码
     */
    private class SendCodeThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // Tags the reply 0x04 for handler. If sendPostMsg throws, nothing is posted.
            msg.what = 0x04;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_CODE_URL, paramsCode);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更改银行卡信息
     */
    private class ChangeCardThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0x47;
            try {
                // The change is posted to ADD_CARD_URL with the token, card fields, phone and
                // code, and the reply is tagged 0x47.
                msg.obj = PostUtils.sendPostMsg(Constants.ADD_CARD_URL, params_card);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private UserInfoItem userInfoItem;

    /**
     * 获取用户信息
     */
    private class GetUserInfoThread implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0x12;
            // This run has no try block around sendPostMsg, so an exception ends the thread
            // without posting a message.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_USER_INFO_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    private Map<String, String> params_user_info;
    private CardListItem cardListItem;

    /**
     * 获取银行卡信息
     */
    private class GetCardMsgThread implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0x49;
            // The card list request reuses params_user_info, so it sends only the token.
            msg.obj = PostUtils.sendPostMsg(Constants.CARD_LIST_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    /**
     * Field-initialised on the main thread, so every reply below is handled on the main looper
     * where views can be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x04:
                    // This placeholder is replaced by the parse result. If parsing throws, the
                    // catch resets the code view and stops the countdown.
                    sendCodeItem = new SendCodeItem();
                    try {
                        sendCodeItem = JSON.parseObject(msg.obj.toString(), SendCodeItem.class);
                        // A null errcode fails the equals check and takes the error path.
                        if ("SUCCESS".equals(sendCodeItem.errcode)) {
                            ToastUtil.showToast("验证码发送成功");

                        } else {
                            ToastUtil.showToast(sendCodeItem.errmsg);
                            stopService(mIntent);//弹出错误提示，停止计时服务 并将按钮恢复为初始状态
                            tv_code.setTextColor(Color.parseColor("#ee5e00"));
                            tv_code.setEnabled(true);//设置可点击
                            tv_code.setText("获取验证码");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("验证码发送失败");
                        stopService(mIntent);
                        tv_code.setTextColor(Color.parseColor("#ee5e00"));
                        tv_code.setEnabled(true);
                        tv_code.setText("获取验证码");
                    }

                    break;
                case 0x47:
                    // The submit dialog is closed before parsing, so it closes on success, on a
                    // server error and on a parse failure.
                    dialog.dismiss();
                    changePasswordItem = new ChangePasswordItem();
                    try {
                        changePasswordItem = JSON.parseObject(msg.obj.toString(), ChangePasswordItem.class);
                        if ("SUCCESS".equals(changePasswordItem.errcode)) {
                            ToastUtil.showToast("修改成功");
                            // An empty result intent with RESULT_OK tells a caller that started
                            // this screen for a result that the card changed.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showToast(changePasswordItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Fills name and phone only on success. A failure or a parse error leaves the
                // fields as they are.
                case 0x12:
                    userInfoItem = new UserInfoItem();
                    try {
                        userInfoItem = JSON.parseObject(msg.obj.toString(), UserInfoItem.class);
                        if ("SUCCESS".equals(userInfoItem.errcode)) {
                            et_name.setText(userInfoItem.result.fullname);
                            et_phone.setText(userInfoItem.result.telephone);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x49:
                    cardListItem = new CardListItem();
                    try {
                        cardListItem = JSON.parseObject(msg.obj.toString(), CardListItem.class);
                        // On success this fills the name, phone and card fields. It can replace
                        // the name and phone set by the 0x12 reply if it arrives later.
                        if ("SUCCESS".equals(cardListItem.errcode)) {
                            et_name.setText(cardListItem.result.fullname);
                            et_card_type.setText(cardListItem.result.bank_name);
                            et_phone.setText(cardListItem.result.telephone);
                            et_card_name.setText(cardListItem.result.bank_address);
                            et_card_number.setText(cardListItem.result.card_number);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown service through the shared intent when the screen is destroyed.
        stopService(mIntent);
    }
}
