/*
 * Lets the user request a verification code for a phone number, then set a new password using that
 * code. Each network request runs on its own background thread and posts the raw response to
 * handler on the main thread: code 4 for the code request, 34 for the password change. handler
 * parses the JSON and updates the views. Requesting a code also starts AuthCodeTimerService, which
 * sends countdown text to mCodeHandler; the service is stopped when sending fails or the activity
 * is destroyed. Submitting needs isCheckMsg to pass first, because it fills password and
 * verify_code, which addParams then copies into paramsPwd.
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
import com.edu.ljl.kt.app.RegularUtils;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.ChangePasswordItem;
import com.edu.ljl.kt.bean.SendCodeItem;
import com.edu.ljl.kt.service.AuthCodeTimerService;
import com.edu.ljl.kt.service.RegisterCodeTimer;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * @ Description：忘记密码
 */

public class ForgetPasswordActivty extends BaseActivity implements View.OnClickListener {


    private MyProgressDialog dialog;
    private Context context;

    /**
     * paramsCode carries only "mobile" and paramsPwd carries "code", "password" and "token". Both
     * maps are reused across clicks, so each request overwrites the previous values under the same
     * keys.
     */
    private Map<String, String> paramsCode;
    private Map<String, String> paramsPwd;

    private SendCodeItem sendCodeItem;
    private ChangePasswordItem changePasswordItem;

    private EditText et_phone;
    private EditText et_code;
    private EditText et_password_set;
    private EditText et_ensure_password;

    private String phone;
    private String password;
    private String verify_code;

    private TextView tv_code;
    private TextView tv_title;
    private TextView tv_title2;

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initLayout();
    }

    private void initLayout() {
        context = this;

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_code = (TextView) findViewById(R.id.tv_code);

        paramsCode = new HashMap<>();
        paramsPwd = new HashMap<>();

        // The intent is built once and reused, so each startService and stopService call targets
        // the same service.
        mIntent = new Intent(context, AuthCodeTimerService.class);
        // The handler is registered on the service class before any startService call, so
        // countdown updates reach this activity's button.
        AuthCodeTimerService.setHandler(mCodeHandler);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password_set = (EditText) findViewById(R.id.et_password_set);
        et_ensure_password = (EditText) findViewById(R.id.et_ensure_password);

        tv_code.setOnClickListener(this);

        et_phone.setText(getIntent().getStringExtra("phone"));

        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("密码修改中...");

        tv_title.setText("修改密码");
        tv_title2.setVisibility(View.INVISIBLE);
    }

    /**
     * Call this only after isCheckMsg returns true, because it reads password and verify_code from
     * that check. The token comes from shared preferences and defaults to "" when none is stored.
     */
    private void addParams() {
        paramsPwd.put("code", verify_code);
        paramsPwd.put("password", password);
        paramsPwd.put("token", SPUtils.getString("Token", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_code://获取验证码
                phone = et_phone.getText().toString().trim();
                // The phone is trimmed before the empty test, so a phone of only spaces counts as
                // empty and shows a prompt.
                if (!"".equals(phone)) {

                    paramsCode.put("mobile", phone);

                    tv_code.setTextColor(Color.parseColor("#888888"));
                    // The button stays disabled until handler re-enables it after a failed send,
                    // or mCodeHandler does so when the countdown ends. This blocks a second
                    // request while one is pending.
                    tv_code.setEnabled(false);

                    startService(mIntent);

                    new SendCodeThread().start();
                } else {
                    ToastUtil.showToast("请输入手机号码");
                }
                break;
            case R.id.btn_change://确认修改
                if (isCheckMsg()) {
                    addParams();
                    // The progress dialog is shown before the thread starts and is dismissed in
                    // handler case 34.
                    dialog.show();
                    new ChangePwdThread().start();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 检查输入信息
     */
    private boolean isCheckMsg() {
        // The checks run in order, and the first one that fails shows its toast and returns false.
        // Only when all pass are the trimmed password and code stored.
        if ("".equals(et_code.getText().toString())) {//验证码
            ToastUtil.showToast("请输入验证码");
        } else if (!RegularUtils.isPwd(et_password_set.getText().toString())) {//密码
            ToastUtil.showToastLong("密码格式为（8-16位数字、字母、字符，至少包含2种）");
        } else if ("".equals(et_ensure_password.getText().toString())) {//密码确认
            ToastUtil.showToast("请再次输入密码");
        } else if (!et_password_set.getText().toString().trim().equals(et_ensure_password.getText().toString().trim())) {
            ToastUtil.showToast("两次输入密码不一致,请重新输入");
        } else {
            password = et_password_set.getText().toString().trim();
            verify_code = et_code.getText().toString().trim();
            return true;
        }
        return false;
    }

    /**
     * 密码修改
     */
    private class ChangePwdThread extends Thread {
        @Override
        public void run() {
            // The what value picks the branch in handler.handleMessage. The message is only sent
            // if sendPostMsg returns without throwing.
            Message msg = Message.obtain();
            msg.what = 34;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.CHANGE_LOGIN_PWD_URL, paramsPwd);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取验证码
     */
    private class SendCodeThread extends Thread {
        @Override
        public void run() {
            // Tagged 4 so that handler treats the response as the code-request result.
            Message msg = Message.obtain();
            msg.what = 4;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_CODE_URL, paramsCode);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    sendCodeItem = new SendCodeItem();
                    try {
                        sendCodeItem = JSON.parseObject(msg.obj.toString(), SendCodeItem.class);
                        // Only errcode "SUCCESS" keeps the countdown running. Any other value
                        // shows the server's errmsg and restores the button: the service is
                        // stopped, and the colour, enabled state and label are reset.
                        if("SUCCESS".equals(sendCodeItem.errcode)){
                            ToastUtil.showToast("验证码发送成功");
                        }else{
                            ToastUtil.showToast(sendCodeItem.errmsg);
                            stopService(mIntent);
                            tv_code.setTextColor(Color.parseColor("#ee5e00"));
                            tv_code.setEnabled(true);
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
                case 34:
                    // The dialog is dismissed before parsing, so it closes whatever the outcome.
                    // Only a "SUCCESS" reply closes the screen.
                    dialog.dismiss();
                    changePasswordItem = new ChangePasswordItem();
                    try {
                        changePasswordItem = JSON.parseObject(msg.obj.toString(), ChangePasswordItem.class);
                        if ("SUCCESS".equals(changePasswordItem.errcode)) {
                            ToastUtil.showToast("修改成功");
                            finish();
                        } else {
                            ToastUtil.showToast(changePasswordItem.errmsg);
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
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service here ends the countdown once the screen goes away.
        stopService(mIntent);
    }

    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A 1001 message carries countdown text, shown while the button stays disabled.
            // END_RUNNING re-enables the button and shows whatever text the service sends.
            if (msg.what == 1001) {
                tv_code.setTextColor(Color.parseColor("#aaaaaa"));
                tv_code.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                tv_code.setTextColor(Color.parseColor("#ee5e00"));
                tv_code.setEnabled(true);
                tv_code.setText(msg.obj.toString());
            }
        }
    };

}
