/*
 * Lets a logged-in user set a new payment password after confirming an SMS code. Tapping tv_code
 * disables it, starts AuthCodeTimerService, whose countdown reaches mCodeHandler, and runs
 * SendCodeThread, whose response arrives at handler as message 4; a failed send stops the timer
 * and restores the button. Once PayPwdEditText reports a finished entry, btn_modify is enabled.
 * Pressing it checks the code, builds paramsPayPwd and runs ChangePayPwdThread, whose response
 * arrives as message 58 and closes the screen on success. Both worker threads only post results,
 * and every view change happens on the main thread in the two handlers.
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
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.ChangePasswordItem;
import com.edu.ljl.kt.bean.SendCodeItem;
import com.edu.ljl.kt.service.AuthCodeTimerService;
import com.edu.ljl.kt.service.RegisterCodeTimer;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.view.PayPwdEditText;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_code;
    private EditText et_phone;

    private EditText et_code;

    private Context context;
    private Intent intent;

    /**
     * paramsCode carries the mobile number for the code request; paramsPayPwd carries code,
     * password and token for the change request.
     */
    private Map<String, String> paramsCode;
    private Map<String, String> paramsPayPwd;

    private TextView tv_title;
    private TextView tv_title2;
    private Button btn_modify;

    private PayPwdEditText pay_password;

    private SendCodeItem sendCodeItem;
    private ChangePasswordItem changePasswordItem;

    private MyProgressDialog dialog;

    private Intent mIntent;

    /**
     * Set by onFinish and set again by addParams from the field's current text.
     */
    private String password = "";

    /**
     * Trimmed phone number, captured when the code is requested; only the code request sends it,
     * not the password change.
     */
    private String phone;
    /**
     * Package-private; isCheckMsg sets it and addParams reads it, so isCheckMsg must run first.
     */
    String verify_code = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_password);

        initLayout();
    }

    private void initLayout() {


        context = this;
        intent = getIntent();

        btn_modify = (Button)findViewById(R.id.btn_modify);

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_code = (EditText)findViewById(R.id.et_code);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        tv_code = (TextView)findViewById(R.id.tv_code);

        paramsCode = new HashMap<String, String>();
        paramsPayPwd = new HashMap<String, String>();

        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("更改支付密码中...");

        tv_title.setText("修改支付密码");
        tv_title2.setVisibility(View.INVISIBLE);

        pay_password = (PayPwdEditText)findViewById(R.id.pay_password);

        // Prefills the phone box with the saved "userName" value, or leaves it empty when none is
        // stored.
        et_phone.setText(SPUtils.getString("userName", ""));

        // One intent is reused to start and stop the timer service, so the stopService calls in
        // the handler and onDestroy target the same service.
        mIntent = new Intent(context, AuthCodeTimerService.class);

        // Registered before any startService call, so the countdown's first tick already reaches
        // this activity.
        AuthCodeTimerService.setHandler(mCodeHandler);

        pay_password.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.pay_password_color, 20);
        //监听支付密码输入情况
        pay_password.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String text) {
                password = text;
                // The button is enabled only from this callback, and its background switches to
                // the selector at the same time.
                btn_modify.setEnabled(true);
                btn_modify.setBackgroundResource(R.drawable.btn_login_selector);
            }});


        tv_code.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_code: //获取验证码
                phone = et_phone.getText().toString().trim();
                // An empty phone number only shows a toast; nothing is disabled and no service
                // starts.
                if(!"".equals(phone)) {
                    paramsCode.put("mobile", phone);
                    tv_code.setTextColor(Color.parseColor("#888888"));
                    // Stays disabled until a failed send (message 4) or the timer's END_RUNNING
                    // message turns it back on, which blocks repeated requests.
                    tv_code.setEnabled(false);
                    startService(mIntent);
                    new SendCodeThread().start();
                } else {
                    ToastUtil.showToast("请输入手机号码");
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_modify:

                // Only the verification code is checked; if the check fails, no dialog, params or
                // thread are touched.
                if(isCheckMsg()) {
                    addParams();
                    dialog.show();
                    new ChangePayPwdThread().start();
                }
                break;
            default:
                break;
        }
    }

    private boolean isCheckMsg() {
        boolean flag = true;



        verify_code = et_code.getText().toString();

        // Compared against "" without trimming, so a code made of spaces passes the check.
        if("".equals(verify_code)) {
            flag = false;
            ToastUtil.showToast("请输入验证码");
        } else {
            verify_code = et_code.getText().toString();
        }

        return flag;

    }

    /**
     * 修改密码参数
     */
    private void addParams() {
        // The digits shown now are sent, not the six that onFinish last delivered, so a
        // shortened entry is refused by the server.
        password = pay_password.getPwdText();
        paramsPayPwd.put("code", verify_code);
        paramsPayPwd.put("password", password);
        paramsPayPwd.put("token", SPUtils.getString("Token", ""));

    }

    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 4 is the code-send result; a successful send leaves the countdown
                // running.
                case 4:
                    sendCodeItem = new SendCodeItem();
                    try {

                        sendCodeItem = JSON.parseObject(msg.obj.toString(), SendCodeItem.class);

                        if("SUCCESS".equals(sendCodeItem.errcode)) {
                            ToastUtil.showToast("验证码发送成功");
                        } else {
                            ToastUtil.showToast(sendCodeItem.errmsg);
                            // Stopping the service ends the countdown, and the next three lines
                            // restore the button that onClick greyed out and disabled.
                            stopService(mIntent);

                            tv_code.setTextColor(Color.parseColor("#ee5e00"));
                            tv_code.setEnabled(true);
                            tv_code.setText("获取验证码");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();						//返回数据json格式有问题
                        ToastUtil.showToast("验证码发送失败");
                        stopService(mIntent);
                        tv_code.setTextColor(Color.parseColor("#ee5e00"));
                        tv_code.setEnabled(true);
                        tv_code.setText("获取验证码");
                    }
                    break;
                // Message 58 is the password-change result; the dialog is dismissed before parsing
                // so it closes on every outcome.
                case 58:
                    dialog.dismiss();
                    changePasswordItem = new ChangePasswordItem();
                    try {

                        changePasswordItem = JSON.parseObject(msg.obj.toString(), ChangePasswordItem.class);

                        if("SUCCESS".equals(changePasswordItem.errcode)) {
                            ToastUtil.showToast("修改成功");
                            finish();
                        } else {
                            ToastUtil.showToast(changePasswordItem.errmsg);
                        }


                    } catch (Exception e) {
                        // A response that fails to parse is only printed; the user gets no toast
                        // and stays on this screen.
                        e.printStackTrace();						//返回数据json格式有问题
                    }
                    break;
                default:
                    break;
            }

        }; };
    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1001 is a countdown tick, so the button stays disabled and shows the tick text;
            // END_RUNNING re-enables it with the text the timer supplies.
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
    /**
     * If the post throws, the exception is printed and no message 4 is sent, so only the timer's
     * END_RUNNING turns tv_code back on.
     */
    private class SendCodeThread extends Thread{
        @Override
        public void run() {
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
    /**
     * Sends message 58 only when the post returns; if the post throws, the exception is printed
     * and no message follows.
     */
    private class ChangePayPwdThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 58;
            try {

                msg.obj = PostUtils.sendPostMsg(Constants.CHANGE_PAY_PWD_URL, paramsPayPwd);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed, so the service stops sending ticks to
        // this activity's handler.
        stopService(mIntent);
    }
}
