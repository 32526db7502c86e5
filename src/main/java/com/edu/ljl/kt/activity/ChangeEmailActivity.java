/*
 * Changes the account email in two requests. The first asks for a verification code for the phone
 * passed in the intent. The second posts the new email, that code and the stored token. The code
 * label is driven by AuthCodeTimerService through mCodeHandler and stays disabled while the timer
 * runs. The change button is enabled only while both the code and new-email fields have content,
 * and a tap also needs a valid email format. Both requests run on background threads and answer
 * handler as messages 4 and 62. A successful change ends in a dialog whose button closes the
 * activity.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.edu.ljl.kt.bean.ChangePasswordItem;
import com.edu.ljl.kt.bean.SendCodeItem;
import com.edu.ljl.kt.service.AuthCodeTimerService;
import com.edu.ljl.kt.service.RegisterCodeTimer;
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改邮箱页面
 */
public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView tv_title,tv_title2,tv_code;
    private EditText et_phone,et_new_email,et_code;
    /**
     * Only paramsEmail is initialized here; paramsCode is null until initLayout. paramsEmail gets
     * the token once in initLayout. Each tap on the change button then overwrites its email and
     * code keys, so the token set in initLayout is the one sent with every request.
     */
    private Map<String,String> paramsCode,paramsEmail = new HashMap<>();
    private ChangePasswordItem changePasswordItem;
    private Button btn_change;
    private Intent intent,mIntent;
    private SendCodeItem sendCodeItem;
    private String verify_code,phone;
    private MyProgressDialog dialog;

    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                //处理计时相关信息
                tv_code.setTextColor(Color.parseColor("#aaaaaa"));
                tv_code.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                //处理计时相关信息
                tv_code.setTextColor(Color.parseColor("#ee5e00"));
                tv_code.setEnabled(true);
                tv_code.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banding_email);
        initLayout();
    }

    private void initLayout() {
        context  = this;
        intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_code = (TextView) findViewById(R.id.tv_code);
        btn_change = (Button) findViewById(R.id.btn_change);
        paramsCode = new HashMap<>();
        paramsEmail.put("token",SPUtils.getString("Token",""));
        mIntent = new Intent(context, AuthCodeTimerService.class);
        AuthCodeTimerService.setHandler(mCodeHandler);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_new_email = (EditText) findViewById(R.id.et_new_email);
        tv_code.setOnClickListener(this);
        // A single progress dialog is reused for every change request. onClick shows it, and only
        // message 62 dismisses it.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("正在发送请求...");
        et_phone.setText(HideDataUtil.hidePhoneNo(intent.getStringExtra("phone")));
        et_phone.setEnabled(false);
        tv_title.setText("修改邮箱");
        tv_title2.setVisibility(View.INVISIBLE);

        //监听输入框是否为空
        WorksSizeCheckUtil.textChangeListener textChangeListener = new WorksSizeCheckUtil.textChangeListener();
        textChangeListener.addAllEditText(et_code,et_new_email);
        // The button's look and enabled state follow the callback. With either watched field
        // empty, it is greyed out and cannot be tapped.
        WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                if(isHasContent){
                    btn_change.setBackgroundResource(R.drawable.btn_login_selector);
                    btn_change.setEnabled(true);
                }else{
                    btn_change.setBackgroundColor(Color.parseColor("#cccccc"));
                    btn_change.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;

            case R.id.btn_change:
                // The format check runs only on tap. An invalid address toasts and leaves
                // paramsEmail and the dialog untouched.
                if(RegularUtils.isEmail(et_new_email.getText().toString().trim())){
                    paramsEmail.put("email", et_new_email.getText().toString().trim());
                    paramsEmail.put("code", et_code.getText().toString().trim());
                    dialog.show();
                    // The POST reads paramsEmail on the new thread. The puts above happen before
                    // start(), so their values are visible there. If sendPostMsg throws, message
                    // 62 is never sent and the dialog is not dismissed.
                    new ChangeEmailThread().start();
                }else{
                    ToastUtil.showToast("请输入正确邮箱地址");
                }

                break;
            case R.id.tv_code:
                // Disabling the label before the thread starts blocks duplicate code requests. The
                // label is re-enabled by END_RUNNING or by a failed reply in case 4.
                paramsCode.put("mobile", intent.getStringExtra("phone"));
                tv_code.setTextColor(Color.parseColor("#888888"));
                tv_code.setEnabled(false);
                startService(mIntent);
                new SendCodeThread().start();
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same handling as for the code reply elsewhere. A non-SUCCESS errcode or a parse
                // failure, including a null reply, stops the timer service and restores the label
                // so the code can be requested again.
                case 4:
                    sendCodeItem = new SendCodeItem();
                    try {
                        sendCodeItem = JSON.parseObject(msg.obj.toString(),SendCodeItem.class);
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

                case 62:
                    // The dialog is dismissed before parsing, so it closes on success, on an error
                    // errcode and on a parse exception alike. A parse exception is only logged and
                    // gives the user no message.
                    dialog.dismiss();
                    changePasswordItem = new ChangePasswordItem();
                    try {
                        changePasswordItem = JSON.parseObject(msg.obj.toString(),ChangePasswordItem.class);
                        if("SUCCESS".equals(changePasswordItem.errcode)){
                            sendEmailTipDialog("邮件发送成功，请进入邮箱点击链接完成激活！");
                        }else{
                            // On an error errcode the activity stays open with its fields intact,
                            // so the user can correct the input and tap again.
                            ToastUtil.showToast(changePasswordItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //显示邮件发送提示的dialog
    private void sendEmailTipDialog(String tip) {
        View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog, null);
        TextView tv_tip = (TextView)viewDialogBroadcast.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        // Not cancelable, so Back and outside taps do not close it. The positive button is the
        // only way out, and it finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer whenever the screen is destroyed, whether or not a code was requested.
        stopService(mIntent);
    }


    private class SendCodeThread extends Thread {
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
    private class ChangeEmailThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 62;
            try {
                // Sends the token, email and code as set in onClick. The result goes to handler on
                // the main thread, since this thread must not touch views.
                msg.obj = PostUtils.sendPostMsg(Constants.CHANGE_EMAIL_URL, paramsEmail);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
