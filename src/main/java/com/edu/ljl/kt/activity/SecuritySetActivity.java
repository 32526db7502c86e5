/*
 * Shows the user's masked phone number and email address, and opens the screens for changing the
 * phone, email, password and pay password. initLayout builds a token parameter from SPUtils and
 * starts GetUserInfoThread. That thread posts to the user-info URL and hands the raw response to
 * the main-thread handler as message 18. The handler parses it with fastjson into userInfoItem and
 * fills the views. The phone and email rows in onClick read userInfoItem, so they do nothing until
 * that response has been parsed.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.UserInfoItem;
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全设置
 */
public class SecuritySetActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView tv_title,tv_title2,tv_phone,tv_email;
	/**
	 * Built once in initLayout before the thread starts; the worker thread only reads it.
	 */
	private Map<String, String> params_user_info;
	/**
	 * Stays null until message 18 arrives; onClick checks it before reading telephone or email.
	 */
	private UserInfoItem userInfoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_setting);
		initLayout();
	}

	private void initLayout() {
		context = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		params_user_info = new HashMap<String, String>();
		// An empty string is sent when no token is stored.
		params_user_info.put("token",SPUtils.getString("Token", ""));
		
		tv_title.setText("安全设置");
		tv_title2.setVisibility(View.INVISIBLE);
		
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		
		// The request runs off the main thread; its result reaches the views only through the
		// handler.
		new GetUserInfoThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.layout_back:
			finish();
			break;
		//修改手机号
		case R.id.layout_security_1:
			// The fetch is asynchronous, so a tap before the response is parsed, or after a failed
			// parse, just does nothing.
			if (userInfoItem == null || userInfoItem.result == null) {
				break;
			}
			Intent intent_security_1 = new Intent(context,BandingPhoneDetailActivity.class);
			intent_security_1.putExtra("phone", userInfoItem.result.telephone);
			startActivity(intent_security_1);
			break;
		//绑定/修改邮箱
		case R.id.layout_security_2:
			if (userInfoItem == null || userInfoItem.result == null) {
				break;
			}
			Intent intent_security_2 = null;
			// An empty email opens the bind screen; any other value, null included, opens the
			// detail screen with the current email.
			if ("".equals(userInfoItem.result.email)) {
				intent_security_2 = new Intent(context,BandingEmailActivity.class);
				intent_security_2.putExtra("title", "绑定邮箱");
				intent_security_2.putExtra("phone", userInfoItem.result.telephone);
			}else {
				intent_security_2 = new Intent(context,BandingEmailDetailActivity.class);
				intent_security_2.putExtra("title", "修改邮箱");
				intent_security_2.putExtra("phone", userInfoItem.result.telephone);
				intent_security_2.putExtra("email", userInfoItem.result.email);
			}
			startActivity(intent_security_2);
			break;
		//修改/找回密码
		case R.id.layout_security_3:
			Intent intent_security_3 = new Intent(context,ForgetPasswordActivty.class);
			// The phone comes from the stored userName preference, not userInfoItem, so this row
			// works before the fetch completes.
			intent_security_3.putExtra("phone", SPUtils.getString("userName", ""));
			startActivity(intent_security_3);
			break;
		//修改支付密码
		case R.id.layout_security_4:
			Intent intent_security_4 = new Intent(context,ModifyPayPasswordActivity.class);
			startActivity(intent_security_4);
			break;	
		}
	}

	private boolean isCheckMsg() {
		return true;
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 18:
				// If parseObject throws, the field keeps this fresh instance instead of the
				// previous value.
				userInfoItem = new UserInfoItem();
				try {
					userInfoItem = JSON.parseObject(msg.obj.toString(), UserInfoItem.class);
					// Views change only when errcode is "SUCCESS"; any other reply leaves the
					// layout defaults.
					if ("SUCCESS".equals(userInfoItem.errcode)) {
						tv_phone.setText(HideDataUtil.hidePhoneNo(userInfoItem.result.telephone));
						if ("".equals(userInfoItem.result.email)) {
							tv_email.setText("请输入邮箱地址");
							// The placeholder text is greyed to set it apart from a real address.
							tv_email.setTextColor(Color.parseColor("#AAAAAA"));
						} else {
							tv_email.setText(userInfoItem.result.email);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	

	private class GetUserInfoThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 18;
			// sendPostMsg blocks this worker thread; the views are touched only later, on the main
			// thread.
			msg.obj = PostUtils.sendPostMsg(Constants.GET_USER_INFO_URL, params_user_info);
			
			handler.sendMessage(msg);
		}
	}
	
}
