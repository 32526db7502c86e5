/*
 * Runs the first step of registration. The user enters a phone number, asks for an SMS code and
 * picks a registration type, and the number is checked with the server before the screen moves on.
 * Network calls run on worker threads (SendCodeThread, IsRegistThread), which post the raw
 * response to the main-thread handler under what codes 4 and 31. The handler parses the JSON and
 * updates the UI. A countdown service, started and stopped through mIntent, drives tv_code's label
 * via mCodeHandler. A successful check passes phone, code and reg_type to RegisterFinishActivity
 * and finishes this screen.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.MainActivity;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.IEditTextChangeListener;
import com.edu.ljl.kt.app.RegularUtils;
import com.edu.ljl.kt.app.WorksSizeCheckUtil;
import com.edu.ljl.kt.bean.IsRegisterItem;
import com.edu.ljl.kt.bean.SendCodeItem;
import com.edu.ljl.kt.service.AuthCodeTimerService;
import com.edu.ljl.kt.service.RegisterCodeTimer;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_next_step;
    private Context context;
    /**
     * Request body for the SMS code call; only the "mobile" key is ever put, so each tap
     * overwrites the previous number.
     */
    private Map<String,String> paramsCode;
    /**
     * Request body for the phone check; holds only "telephone", overwritten on each tap of the
     * next-step button.
     */
    private Map<String,String> params;
    /**
     * Shown just before IsRegistThread starts and dismissed at the top of handler case 31.
     */
    private MyProgressDialog dialog;
    private SendCodeItem  sendCodeItem;
    private IsRegisterItem isRegisterItem;
    private EditText et_phone,et_code;
    private ImageView iv_logo;
    /**
     * Read from the field at click time, then forwarded as the "phone" extra when the check
     * succeeds.
     */
    private String phone;
    private String verify_code;
    RadioGroup radio_group_login;
    RadioButton rb_login_1,rb_login_2;
    TextView tv_title,tv_title2;
    /**
     * Either "0" or "2", set by the radio group; initLayout starts it at "0" to match the
     * pre-checked rb_login_1.
     */
    private String reg_type;
    private TextView tv_code;
    /**
     * One Intent object is used both to start and to stop the countdown service, so each
     * stopService call targets the service started here.
     */
    private Intent mIntent;
    //计时器handler
    @SuppressLint("HandlerLeak")
    Handler mCodeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1001){
                tv_code.setTextColor(Color.parseColor("#aaaaaa"));
                tv_code.setText(msg.obj.toString());
            }else if (msg.what==RegisterCodeTimer.END_RUNNING){
                tv_code.setTextColor(Color.parseColor("#ee5e00"));
                tv_code.setEnabled(true);
                tv_code.setText(msg.obj.toString());
            }
        }
    };
    /**
     * Runs on the main thread and turns worker-thread responses into UI changes; msg.obj is the
     * raw response string posted by the threads below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4://获取验证码
                    sendCodeItem = new SendCodeItem();
                    try {
                        sendCodeItem = JSON.parseObject(msg.obj.toString(),SendCodeItem.class);
                        // Only an errcode of exactly "SUCCESS" counts; any other code shows the
                        // server's errmsg instead.
                        if ("SUCCESS".equals(sendCodeItem.errcode)) {
                            ToastUtil.showToast("验证码发送成功");
                        } else {
                            ToastUtil.showToast(sendCodeItem.errmsg);
                            // On a rejected request the countdown is stopped and tv_code restored
                            // to its clickable state, so the user can ask again; the catch below
                            // does the same for a response that fails to parse.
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
                case 31:
                    // Dismissed before parsing, so the dialog closes even when the response cannot
                    // be parsed.
                    dialog.dismiss();
                    isRegisterItem = new IsRegisterItem();
                    try {
                        isRegisterItem = JSON.parseObject(msg.obj.toString(),IsRegisterItem.class);
                        if ("SUCCESS".equals(isRegisterItem.errcode)) {
                            // The next screen needs the phone, the code typed here and the chosen
                            // type, because it submits all three with the final registration.
                            Intent intent_next = new Intent(context,RegisterFinishActivity.class);
                            intent_next.putExtra("phone",phone);
                            intent_next.putExtra("code",verify_code);
                            intent_next.putExtra("reg_type",reg_type);
                            startActivity(intent_next);
                            // Finishing removes this screen from the back stack, so pressing back
                            // on the next screen does not return here.
                            finish();
                        } else {
                            ToastUtil.showToast(isRegisterItem.errmsg);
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
        setContentView(R.layout.activity_register);
        initLayout();
    }
    private void initLayout(){
        context = this;
        paramsCode = new HashMap<String, String>();
        params = new HashMap<String, String>();
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        radio_group_login = (RadioGroup) findViewById(R.id.radio_group_login);
        rb_login_1 = (RadioButton) findViewById(R.id.rb_login_1);
        tv_code = (TextView) findViewById(R.id.tv_code);
        dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
        dialog.setMsg("正在验证手机号...");

        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_code.setOnClickListener(this);
        iv_logo.setOnClickListener(this);
        // Checking rb_login_1 here keeps the radio state consistent with the reg_type default of
        // "0" set below.
        rb_login_1.setChecked(true);
        tv_title.setText("注册");
        tv_title2.setText("登录");
        reg_type = "0";
        tv_title2.setOnClickListener(this);
        mIntent = new Intent(context, AuthCodeTimerService.class);
        // The handler is registered before any tap can start the service, so the first countdown
        // tick already has somewhere to go.
        AuthCodeTimerService.setHandler(mCodeHandler);

        radio_group_login.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.rb_login_1:
                        reg_type = "0";
                        break;
                    case R.id.rb_login_2:
                        reg_type = "2";
                        break;
                    default:
                        break;
                }
            }
        });
        // The watched fields report one isHasContent flag, which enables the next-step button and
        // sets its style only while that flag is true.
        WorksSizeCheckUtil.textChangeListener  textChangeListener1 = new WorksSizeCheckUtil.textChangeListener();
        textChangeListener1.addAllEditText(et_phone,et_code);
    WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
        @Override
        public void textChange(boolean isHasContent) {
            if (isHasContent){
                btn_next_step.setBackgroundResource(R.drawable.btn_login_selector);
                btn_next_step.setEnabled(true);
            }else {
                btn_next_step.setBackgroundColor(Color.parseColor("#cccccc"));
                btn_next_step.setEnabled(false);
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
            case R.id.iv_logo:
                Intent intent_iv_logo = new Intent(context,MainActivity.class);
                startActivity(intent_iv_logo);
                finish();
                break;
            case R.id.tv_title2:
                Intent intent_login = new Intent(context,UserLoginActivity.class);
                startActivity(intent_login);
                break;
            case R.id.btn_next_step:
                // Only the phone format is validated here; verify_code is forwarded as typed, even
                // when empty.
                phone = et_phone.getText().toString().trim();
                verify_code = et_code.getText().toString().trim();
                if (RegularUtils.isMobileNO(phone)) {
                    params.put("telephone",phone);
                    dialog.show();
                    new IsRegistThread().start();
                }else {
                    ToastUtil.showToast("请输入正确手机号码");
                }
                break;
            case R.id.tv_code:
                phone = et_phone.getText().toString().trim();
                if (RegularUtils.isMobileNO(phone)) {
                    paramsCode.put("mobile",phone);
                    // tv_code is greyed and disabled before the service and request start, so
                    // repeated taps cannot send a second request until handler case 4 or the
                    // END_RUNNING tick re-enables it.
                    tv_code.setTextColor(Color.parseColor("#888888"));
                    tv_code.setEnabled(false);
                    startService(mIntent);
                    new SendCodeThread().start();
                }else {
                    ToastUtil.showToast("请输入正确手机号码");
                }
                break;
            default:
                break;
        }
    }
    private boolean isCheckMsg(){
        boolean b = false;
        // Compares the untrimmed text, so a field holding only spaces counts as filled.
        if("".equals(et_phone.getText().toString())){
            ToastUtil.showToast("请输入手机号");
        }else if("".equals(et_code.getText().toString())){
            ToastUtil.showToast("请输入验证码");
        }else {
            b = true;
        }
        return b;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown service together with the screen, since the service would otherwise
        // keep posting to mCodeHandler.
        stopService(mIntent);
    }

    /**
     * Posts the response under what 4. If sendPostMsg throws, nothing is posted; the exception is
     * only printed, and tv_code then waits for the countdown's END_RUNNING message.
     */
    private class SendCodeThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 4;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_CODE_URL,paramsCode);
                handler.sendMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the phone-check response under what 31. When the call throws, no message is posted and
     * the handler never runs for this request.
     */
    private class IsRegistThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 31;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.iS_REGISTER_PHOEN_URL_,params);
                handler.sendMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
