/*
 * Lets a signed-in user switch to a new phone number that is confirmed by an SMS code. initLayout
 * reads the old number and a code from the launching intent and puts the stored token into the
 * change-phone parameters. It also registers mCodeHandler2 with AuthCodeTimerService so countdown
 * updates reach this screen, and enables or disables the submit button as the watched fields
 * report content. Requesting a code starts the timer service and posts the new number on a worker
 * thread. Submitting posts the old and new numbers and both codes. Each worker hands its raw reply
 * to handler, which parses the JSON on the main thread and updates the UI.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.IEditTextChangeListener;
import com.edu.ljl.kt.app.RegularUtils;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.WorksSizeCheckUtil;
import com.edu.ljl.kt.bean.RegistFinishItem;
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
 * 功能：更改手机
 */

public class ChangePhoneByPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, used to build the progress dialog and the service intent.
     */
    private Context context;
    private TextView tv_get_code2,tv_title,tv_title2;
    private EditText et_phone2;
    private EditText et_code2;
    private Button btn_change;

    /**
     * Created once with the token added in initLayout. Each submit overwrites the same four keys,
     * so the map always holds the latest values.
     */
    private Map<String, String> params_change_phone = new HashMap<>();
    private Intent intent;
    /**
     * Set from the "phone" extra in initLayout. It is null when the launching intent lacks that
     * extra.
     */
    private String phone = "";
    private Intent mIntent;

    /**
     * Carries only the "mobile" key, which is the new number whose code is being requested.
     */
    private Map<String, String> paramsCode2;
    private Map<String, String> paramsCode;
    private SendCodeItem sendCodeItem;
    private MyProgressDialog dialog;
    private RegistFinishItem registFinishItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_change_phone_by_phone);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        phone = intent.getStringExtra("phone");
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title2=(TextView)findViewById(R.id.tv_title2);
        et_phone2 = (EditText) findViewById(R.id.et_phone2);
        et_code2 = (EditText) findViewById(R.id.et_code2);
        tv_get_code2 = (TextView) findViewById(R.id.tv_get_code2);
        btn_change = (Button) findViewById(R.id.btn_change);
        paramsCode = new HashMap<>();
        paramsCode2 = new HashMap<>();
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("手机号码更改信息提交...");
        // Reads the saved token with an empty-string default, so a missing token still yields a
        // key in the request.
        params_change_phone.put("token", SPUtils.getString("Token", ""));
        mIntent = new Intent(context, AuthCodeTimerService.class);
        mIntent = new Intent(context, AuthCodeTimerService.class);
        // The handler is registered here, before onClick can start the service, so the service's
        // messages go to mCodeHandler2.
        AuthCodeTimerService.setHandler(mCodeHandler2);

        tv_title.setText("修改手机号码");
        tv_title2.setVisibility(View.INVISIBLE);

        WorksSizeCheckUtil.textChangeListener textChangeListener = new WorksSizeCheckUtil.textChangeListener();
        textChangeListener.addAllEditText(et_phone2, et_code2);
        WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                // True re-enables the button with its normal drawable. False greys it out and
                // disables it, so an empty form cannot be submitted.
                if (isHasContent) {
                    btn_change.setBackgroundResource(R.drawable.btn_login_selector);
                    btn_change.setEnabled(true);
                } else {
                    btn_change.setBackgroundColor(Color.parseColor("#cccccc"));
                    btn_change.setEnabled(false);
                }
            }
        });


        tv_get_code2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code2:
                String phone_new = et_phone2.getText().toString().trim();
                // The new number must pass the mobile-number pattern before any request or
                // countdown begins.
                if (RegularUtils.isMobileNO(phone_new)) {
                    paramsCode2.put("mobile", phone_new);
                    tv_get_code2.setTextColor(Color.parseColor("#888888"));
                    // The button stays disabled while the countdown runs. It is re-enabled either
                    // by END_RUNNING in mCodeHandler2 or by the failure paths in handler.
                    tv_get_code2.setEnabled(false);//设置不可点击
                    // The countdown starts before the request goes out. If the server rejects it,
                    // handler stops the service and restores the button.
                    startService(mIntent);
                    new SendCodeThread2().start();
                } else {
                    ToastUtil.showToast("请输入正确手机号码");
                }

                break;
            case R.id.btn_change:
                String phone2 = et_phone2.getText().toString().trim();
                String code2 = et_code2.getText().toString().trim();
                if (!RegularUtils.isMobileNO(et_phone2.getText().toString())) {
                    ToastUtil.showToast("请输入正确手机号");
                } else {
                    // The original number and first code come from the launching intent's extras,
                    // not from this screen's fields. newCode is the code typed for the new number.
                    params_change_phone.put("originTelephone", intent.getStringExtra("phone"));
                    params_change_phone.put("telephone", phone2);
                    params_change_phone.put("code", intent.getStringExtra("code"));
                    params_change_phone.put("newCode", code2);
                    // This dialog is dismissed in handler's 0x3c case once the reply arrives.
                    dialog.show();
                    new ChangePhoneThread().start();

                }

                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 发送验证码（用于更换新手机号码）
     */
    private class SendCodeThread2 extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0x04;
            try {
                // The POST runs off the main thread. If sendPostMsg throws, no message is posted,
                // so handler's 0x04 branch does not run for this request.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_CODE_URL, paramsCode2);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更换手机号
     */
    private class ChangePhoneThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0x3c;
            try {
                // The reply is tagged 0x3c for handler. An exception here posts nothing.
                msg.obj = PostUtils.sendPostMsg(Constants.CHANGE_TEL_BY_TEL_URL, params_change_phone);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证码倒计时，更新获取验证码按钮
     */
    @SuppressLint("HandlerLeak")
    private Handler mCodeHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A 0x3e9 message carries countdown text in obj, which is shown on the greyed-out
            // button.
            if (msg.what == 0x3e9) {
                tv_get_code2.setTextColor(Color.parseColor("#aaaaaa"));
                tv_get_code2.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                tv_get_code2.setTextColor(Color.parseColor("#ee5e00"));
                tv_get_code2.setEnabled(true);//设置可点击
                tv_get_code2.setText(msg.obj.toString());
            }
        }
    };


    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * looper and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x04:
                    sendCodeItem = new SendCodeItem();
                    try {
                        // A null obj or malformed JSON throws here and lands in the catch, which
                        // resets the code button just as a server error does.
                        sendCodeItem = JSON.parseObject(msg.obj.toString(), SendCodeItem.class);
                        // The constant is compared first, so a null errcode counts as failure
                        // instead of throwing.
                        if ("SUCCESS".equals(sendCodeItem.errcode)) {
                            ToastUtil.showToast("验证码发送成功");

                        } else {
                            ToastUtil.showToast(sendCodeItem.errmsg);
                            // Stopping the service halts the countdown, so it no longer overwrites
                            // the button text that is reset just below.
                            stopService(mIntent);//弹出错误提示，停止计时服务 并将按钮恢复为初始状态
                            tv_get_code2.setTextColor(Color.parseColor("#ee5e00"));
                            tv_get_code2.setEnabled(true);//设置可点击
                            tv_get_code2.setText("获取验证码");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("验证码发送失败");
                        stopService(mIntent);
                        tv_get_code2.setTextColor(Color.parseColor("#ee5e00"));
                        tv_get_code2.setEnabled(true);
                        tv_get_code2.setText("获取验证码");
                    }

                    break;
                case 0x3c:
                    // The dialog is closed before parsing, so it closes whether the reply
                    // succeeds, fails or cannot be parsed.
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast("手机号码更改成功");
                            finish();
                        } else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged, and the user stays on this screen with
                        // no message.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown service started for this screen when the activity is destroyed.
        stopService(mIntent);
    }

}
