/*
 * Password login. initLayout binds the views, click handlers and a reusable progress dialog.
 * Pressing login runs isCheckMsg, which reads and trims both fields and puts them in params only
 * when both are non-empty. LoginThread then posts params off the main thread and hands the raw
 * reply to handler. On a SUCCESS reply with a non-empty token, handleMessage stores Token,
 * userName and, when present, UserType, then closes; any other outcome toasts a message and leaves
 * the form open.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.LoginItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录：成功后保存 Token 和 userName（手机号）并关闭页面。
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private MyProgressDialog dialog;
    /**
     * Reused for every attempt; each valid attempt overwrites both keys before a thread is
     * started.
     */
    private Map<String, String> params;
    private LoginItem loginItem;

    private EditText et_phone;
    private EditText et_password;
    private Button btn_login;
    private TextView tv_title;
    private TextView tv_register;
    private TextView tv_forget;

    /**
     * Set by isCheckMsg and read later by the handler, so the stored userName is the number sent
     * with the request, not whatever the field holds when the reply arrives.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        initLayout();
    }

    private void initLayout() {
        context = this;
        params = new HashMap<>();

        tv_title = (TextView) findViewById(R.id.tv_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget = (TextView) findViewById(R.id.tv_forget);

        tv_title.setText("登录");
        findViewById(R.id.layout_back).setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);

        // Built once and reused; shown before each request and dismissed first thing when the
        // reply arrives.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("登录中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_login://登录
                // No dialog and no thread unless both fields pass the check.
                if (isCheckMsg()) {
                    dialog.show();
                    new LoginThread().start();
                }
                break;
            case R.id.tv_register://注册
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            case R.id.tv_forget://忘记密码
                Intent intent_forget = new Intent(context, ForgetPasswordActivty.class);
                // The trimmed phone number, possibly empty, is passed on to prefill the reset
                // screen.
                intent_forget.putExtra("phone", et_phone.getText().toString().trim());
                startActivity(intent_forget);
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入信息
     */
    private boolean isCheckMsg() {
        // Both values are trimmed, so input of only spaces counts as empty; the phone is checked
        // first, so only one toast shows.
        phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast("请输入手机号码");
        } else if ("".equals(password)) {
            ToastUtil.showToast("请输入密码");
        } else {
            params.put("telephone", phone);
            params.put("password", password);
            return true;
        }
        return false;
    }

    /**
     * 登录请求
     */
    private class LoginThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = Constants.LOGIN_WHAT;
            // The blocking network call runs on this worker thread; the reply string returns to
            // the main thread in msg.obj.
            msg.obj = PostUtils.sendPostMsg(Constants.LOGIN_ACCOUNT_URL, params);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs where it may touch the
     * dialog and toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.LOGIN_WHAT:
                    // Dismissed before parsing, so the dialog closes on success, on a server error
                    // and on an exception alike.
                    dialog.dismiss();
                    loginItem = new LoginItem();
                    try {
                        loginItem = JSON.parseObject(msg.obj.toString(), LoginItem.class);
                        // A SUCCESS code alone is not enough: without a non-empty token nothing is
                        // stored and the failure branch runs.
                        if ("SUCCESS".equals(loginItem.errcode) && loginItem.result != null
                                && loginItem.result.token != null && !"".equals(loginItem.result.token)) {
                            SPUtils.putString("Token", loginItem.result.token);
                            SPUtils.putString("userName", phone);
                            // With no type in the reply, no UserType is written.
                            if (loginItem.result.type != null) {
                                SPUtils.putString("UserType", loginItem.result.type);
                            }
                            ToastUtil.showToast("登录成功");
                            finish();
                        } else {
                            // Falls back to a generic message when the server sends no errmsg.
                            ToastUtil.showToast(loginItem.errmsg != null ? loginItem.errmsg : "登录失败");
                        }
                    } catch (Exception e) {
                        // Any exception, including a null msg.obj or an unparsable reply, toasts
                        // the network hint and keeps the form open.
                        e.printStackTrace();
                        ToastUtil.showToast("登录失败，请检查网络");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
