/*
 * Lets the user ask for a verification code for the phone number passed in the launching intent,
 * then forwards that number and the entered code to ChangePhoneByPhoneActivity. Tapping the code
 * label disables it, starts AuthCodeTimerService and posts the number from SendCodeThread. The
 * reply comes back to the main thread as message 4 on handler. The timer service reports through
 * mCodeHandler, which initLayout registers beforehand, so the label shows the timer text and is
 * re-enabled on END_RUNNING. The service is stopped when sending fails and when the activity is
 * destroyed.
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
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class BandingPhoneDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView tv_title,tv_title2,tv_get_code;
    private EditText et_phone,et_code;
    /**
     * Only paramsEmail has an initializer. paramsCode stays null until initLayout assigns it, so
     * onClick relies on onCreate having run first. paramsCode carries just the mobile key that
     * SendCodeThread posts.
     */
    private Map<String,String> paramsCode,paramsEmail = new HashMap<>();
    private ChangePasswordItem changePasswordItem;
    private Button btn_change;
    private Intent intent,mIntent;
    private SendCodeItem sendCodeItem;
    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banding_phone_detail);
        initLayout();
    }

    private void initLayout() {
        context  = this;
        intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        btn_change = (Button) findViewById(R.id.btn_change);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        paramsCode = new HashMap<>();
        paramsEmail.put("token", SPUtils.getString("Token", ""));
        mIntent = new Intent(context, AuthCodeTimerService.class);
        // The handler is handed over through a static method before the service is ever started,
        // because the intent that starts the service carries no link back to this activity.
        AuthCodeTimerService.setHandler(mCodeHandler);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // The field shows only the masked number and cannot be edited. Each time the number is
        // sent or forwarded, the unmasked value is read again from the intent extra.
        et_phone.setText(HideDataUtil.hidePhoneNo(intent.getStringExtra("phone")));
        et_phone.setEnabled(false);
        tv_title.setText("修改手机号");
        tv_title2.setVisibility(View.INVISIBLE);
        tv_get_code.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                //处理计时相关信息
                tv_get_code.setTextColor(Color.parseColor("#aaaaaa"));
                tv_get_code.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                //处理计时相关信息
                tv_get_code.setTextColor(Color.parseColor("#ee5e00"));
                tv_get_code.setEnabled(true);
                tv_get_code.setText(msg.obj.toString());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_change:
                // Only emptiness is checked here. The trimmed code is forwarded unverified,
                // together with the unmasked phone. This activity stays on the back stack
                // underneath the next screen.
                if(!"".equals(et_code.getText().toString().trim())){
                    Intent intent_change = new Intent(context,ChangePhoneByPhoneActivity.class);
                    intent_change.putExtra("phone",intent.getStringExtra("phone"));
                    intent_change.putExtra("code",et_code.getText().toString().trim());
                    startActivity(intent_change);
                }else{
                    ToastUtil.showToast("请输入验证码");
                }
                break;
            case R.id.tv_get_code:
                // The label is disabled before the thread starts, so repeated taps cannot start a
                // second request. Writing paramsCode before start() makes the value visible to the
                // new thread. The label comes back through END_RUNNING or through a failed reply
                // in handler.
                paramsCode.put("mobile", intent.getStringExtra("phone"));
                tv_get_code.setTextColor(Color.parseColor("#888888"));
                tv_get_code.setEnabled(false);
                startService(mIntent);
                new SendCodeThread().start();
                break;
            default:
                break;
        }
    }

    /**
     * This handler is also bound to the main thread, which is why it, unlike SendCodeThread, may
     * stop the service and reset the label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 4 is the reply to SendCodeThread. On any errcode other than SUCCESS, the
                // countdown is stopped and the label restored so the user can try again. A missing
                // or unparseable reply is handled the same way.
                case 4:
                    sendCodeItem = new SendCodeItem();
                    try {
                        sendCodeItem = JSON.parseObject(msg.obj.toString(),SendCodeItem.class);
                        if("SUCCESS".equals(sendCodeItem.errcode)){
                            ToastUtil.showToast("验证码发送成功");
                        }else{
                            ToastUtil.showToast(sendCodeItem.errmsg);
                            stopService(mIntent);
                            tv_get_code.setTextColor(Color.parseColor("#ee5e00"));
                            tv_get_code.setEnabled(true);
                            tv_get_code.setText("获取验证码");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("验证码发送失败");
                        stopService(mIntent);
                        tv_get_code.setTextColor(Color.parseColor("#ee5e00"));
                        tv_get_code.setEnabled(true);
                        tv_get_code.setText("获取验证码");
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
        // Stopping the service here keeps the timer from running on after the screen that shows it
        // is gone.
        stopService(mIntent);
    }

    /**
     * The POST runs off the main thread, and its result reaches the handler as message 4. If
     * sendPostMsg fails, message 4 is sent without a reply.
     */
    private class SendCodeThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 4;
            try {
                // If sendPostMsg throws, sendMessage is skipped and handler gets nothing for this
                // request. The label then waits for the timer's END_RUNNING message to be
                // re-enabled.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_CODE_URL, paramsCode);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
