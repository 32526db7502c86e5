/*
 * Deletes a bound security card after the user enters a verification code requested for the
 * account's phone number. The card id and phone number arrive as intent extras, and the phone is
 * displayed masked and read-only. Tapping the code text starts AuthCodeTimerService, whose
 * countdown updates reach mCodeHandler, and starts SendCodeThread to post the phone number.
 * UnbandingCardThread sends the token, card id and code. Both workers post raw replies to handler
 * as message 4 and 72. The service is stopped when the code request fails and when the activity is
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

public class UnbundleCardActivity extends BaseActivity implements View.OnClickListener{
	/* 控件 */
	private TextView tv_title; // 头部文字
	private TextView tv_title2; // 头部文字2
	private EditText et_phone;
	private EditText et_code;
	private Button btn_change;
	private TextView tv_code;
	private String card_id; //安全卡id
	private Context context; // 上下文
	private Intent intent;
	// 启动一个服务对象
	private Intent mIntent;
	private MyProgressDialog dialog;
	
	/**
	 * Holds only mobile, set from the unmasked phone extra on each tap of tv_code.
	 */
	private Map<String, String> paramsCode; //获取验证码信息
	private SendCodeItem sendCodeItem; //获取验证码的json
	
	/**
	 * token is put once in initLayout; id and code are overwritten on each unbind attempt, so a
	 * retry sends the latest code.
	 */
	private Map<String, String> paramsCard = new HashMap<String, String>(); //绑定token
	private ChangePasswordItem changePasswordItem; //解除绑定的json
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbundle_card);
		initLayout();
	}

	private void initLayout() {

		context = this; // 获取上下文
		intent = getIntent();
		// 头部文本控件
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		card_id=intent.getStringExtra("card_id"); //获取从上个页面传过来的解绑的安全卡id
		btn_change = (Button) findViewById(R.id.btn_change);
		et_code=(EditText) findViewById(R.id.et_code);
		tv_code=(TextView) findViewById(R.id.tv_code);
		
		paramsCode=new HashMap<String, String>();
		paramsCard.put("token", SPUtils.getString("Token", "")); //绑定token
		
		 // AuthCodeTimerService的实例
		mIntent = new Intent(context, AuthCodeTimerService.class);
		// The service receives the handler through a static setter, so this runs before any
		// startService in onClick.
		AuthCodeTimerService.setHandler(mCodeHandler);
		
		// 绑定数据
		et_phone = (EditText)findViewById(R.id.et_phone);
		// Only the masked copy is shown; the unmasked extra is what goes into paramsCode.
		et_phone.setText(HideDataUtil.hidePhoneNo(intent.getStringExtra("phone"))); //设置隐藏后的手机号
		et_phone.setEnabled(false); //不能被编辑
		
	    dialog=new MyProgressDialog(context,R.style.CustomProgressDialog);
		dialog.setMsg("正在发送请求...");
		
		tv_title.setText("删除安全卡");
		tv_title2.setVisibility(View.INVISIBLE);
		
		/* 点击监听 */
		tv_code.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code: //获取验证码
			paramsCode.put("mobile", intent.getStringExtra("phone"));
			//按钮显示灰色
			tv_code.setTextColor(Color.parseColor("#888888"));
			tv_code.setEnabled(false);
			startService(mIntent); // 启动服务
			/*线程操作*/
			new SendCodeThread().start();
			break;
		case R.id.layout_back: // 返回
			finish();
			break;
		case R.id.btn_unbanding: //解绑
			String code = et_code.getText().toString().trim(); 

			// trim turns whitespace-only input into an empty string, so it is rejected here before
			// any network call.
			if("".equals(code)){
				ToastUtil.showToast("请输入验证码");
				return;
			}
			//进行解绑操作
			paramsCard.put("id", card_id);
			paramsCard.put("code", code);
			// The dialog stays up until message 72 arrives and is dismissed there.
			dialog.show();
			new Thread(new UnbandingCardThread()).start();
			break;
		}
	}
	
	 @SuppressLint("HandlerLeak")  
	    private Handler mCodeHandler = new Handler() {  
	 
	        public void handleMessage(android.os.Message msg) {   
	        	// 1001 is a countdown tick; msg.obj carries the text shown in place of the label.
	        	if (msg.what == 1001) { // 计时器正在运行   	   
	                tv_code.setTextColor(Color.parseColor("#aaaaaa"));
	        		tv_code.setText(msg.obj.toString());
	        	} else if (msg.what == RegisterCodeTimer.END_RUNNING) { // 计时器结束      
	                tv_code.setTextColor(Color.parseColor("#ee5e00"));
	        		tv_code.setEnabled(true); //设置文字可点击
	        		tv_code.setText(msg.obj.toString());
	        	}
	        }  
	    };  
	    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Stops the countdown service so it does not keep running once this screen is gone.
        stopService(mIntent); // 服务停止
    }
	
	/*消息处理*/
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 4: //获取验证码
				
				sendCodeItem = new SendCodeItem();
				try {
					sendCodeItem = JSON.parseObject(msg.obj.toString(),SendCodeItem.class);
					// Only the exact string SUCCESS counts as sent; the countdown keeps running.
					if ("SUCCESS".equals(sendCodeItem.errcode)) {
						ToastUtil.showToast("验证码发送成功");
					} else
					{
						//弹窗提示
						ToastUtil.showToast(sendCodeItem.errmsg);
						// Stopping the service and restoring the label undoes what onClick did, so
						// the user can request a code again at once.
						stopService(mIntent); // 服务停止
						//控件初始化
						tv_code.setTextColor(Color.parseColor("#ee5e00"));
		        		tv_code.setEnabled(true); //设置文字可点击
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
			
			case 72: //解绑安全卡
				// Dismissed first, so the dialog closes whatever the reply contains.
				dialog.dismiss();
				changePasswordItem = new ChangePasswordItem();
				try {
					changePasswordItem = JSON.parseObject(msg.obj.toString(),ChangePasswordItem.class);
					if ("SUCCESS".equals(changePasswordItem.errcode)) {
						ToastUtil.showToastLong("解绑成功");
						// The screen closes only on success; on a server error it stays open with
						// the entered code.
						finish();
					} else
					{
						//弹窗提示
						ToastUtil.showToast(changePasswordItem.errmsg);
					}
				} catch (Exception e) {
					// A reply that fails to parse only prints the trace, and the screen stays open
					// with no toast.
					e.printStackTrace();
				}
				break;
			}
		}

	};
	
	/*发送异步消息获取验证码信息*/
	private class SendCodeThread extends Thread{
		public void run() {
			Message msg=Message.obtain();
			// Must match case 4 in handler.
			msg.what=4;
			try{
				//非原生访问http连接
				msg.obj=PostUtils.sendPostMsg(Constants.GET_AUTH_CODE_URL,paramsCode);
			    handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*发送异步消息解绑安全卡*/
	private class UnbandingCardThread implements Runnable{
		@Override
		public void run() {
			Message msg=Message.obtain();
			// Must match case 72 in handler, which also dismisses the progress dialog.
			msg.what=72;
			try{
				msg.obj=PostUtils.sendPostMsg(Constants.DELETE_CARD_URL,paramsCard);
			    handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
