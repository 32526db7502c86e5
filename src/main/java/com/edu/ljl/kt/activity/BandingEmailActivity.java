/*
 * Binds an email to the account, using a code sent by SMS to the user's phone to confirm it.
 * Tapping the code button disables it, starts AuthCodeTimerService, whose countdown reaches
 * mCodeHandler, and posts a code request. Tapping the bind button checks the email format and
 * posts the token, email and code. Both requests run on worker threads and report to handler with
 * what 4 for the code and 61 for the bind. The handler parses the fastjson reply and treats
 * errcode "SUCCESS" as success. After a successful bind, a modal tip dialog closes the screen.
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

public class BandingEmailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private Intent intent;

	private TextView tv_title, tv_title2, tv_code;
	private EditText et_phone, et_code, et_new_email;
	private Button btn_change;
	
	/**
	 * The token is set once. Email and code are written on each bind tap and replace the previous
	 * values.
	 */
	private Map<String, String> paramsEmail = new HashMap<String, String>();
	/**
	 * Holds only the mobile number, taken from the unmasked intent extra.
	 */
	private Map<String, String> paramsCode;
	private String verify_code, phone;
	private ChangePasswordItem changePasswordItem;
	private MyProgressDialog dialog;
	private SendCodeItem sendCodeItem;
	private Intent mIntent;

	/**
	 * Receives countdown updates from the timer service; it is handed over through the service's
	 * static setter in initLayout.
	 */
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1001: countdown tick
			if (msg.what == 1001) {
				// While counting, the code button turns grey and shows the text carried in
				// msg.obj.
				tv_code.setTextColor(Color.parseColor("#aaaaaa"));
				tv_code.setText(msg.obj.toString());
			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {
				// When the countdown ends, the button turns orange again and becomes tappable.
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
		context = this;
		intent = getIntent();

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_code = (TextView) findViewById(R.id.tv_code);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_change.setText("绑定邮箱");

		paramsCode = new HashMap<String, String>();; 
		paramsEmail.put("token", SPUtils.getString("Token", ""));

		mIntent = new Intent(context, AuthCodeTimerService.class);
		// The handler is registered with the service before any tap can start the service.
		AuthCodeTimerService.setHandler(mCodeHandler);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_new_email = (EditText) findViewById(R.id.et_new_email);
		tv_code.setOnClickListener(this);
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setMsg("正在发送请求...");

		// The field shows a masked phone number and can't be edited; the real number stays in the
		// "phone" extra.
		et_phone.setText(HideDataUtil.hidePhoneNo(intent.getStringExtra("phone")));
		et_phone.setEnabled(false);
		tv_title.setText(intent.getStringExtra("title"));
		tv_title2.setVisibility(View.INVISIBLE);

		WorksSizeCheckUtil.textChangeListener textChangeListener1 = new WorksSizeCheckUtil.textChangeListener();
		textChangeListener1.addAllEditText(et_code, et_new_email);
		// The bind button's enabled state and style follow the flag the check util reports for the
		// code and email fields.
		WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {

			@Override
			public void textChange(boolean isHasContent) {
				if (isHasContent) {
					btn_change.setBackgroundResource(R.drawable.btn_login_selector);
					btn_change.setEnabled(true);
				} else {
					btn_change.setBackgroundColor(Color.parseColor("#cccccc"));
					btn_change.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change:
            // The email format is checked on the trimmed text.
            if (RegularUtils.isEmail(et_new_email.getText().toString().trim())) {
                paramsEmail.put("email", et_new_email.getText().toString().toString());
				paramsEmail.put("code", et_code.getText().toString().toString());
				dialog.show();
				new BandingEmailThread().start();
            } else {
                ToastUtil.showToast("请输入正确邮箱地址");
            }
			break;
		case R.id.tv_code:
			phone = et_phone.getText().toString().trim();
			// et_phone holds the masked text, so this only checks that the phone extra produced
			// some text.
			if (!"".equals(phone)) {
				 paramsCode.put("mobile", intent.getStringExtra("phone"));
					tv_code.setTextColor(Color.parseColor("#888888"));
					// The button is disabled to block repeat sends until END_RUNNING or a failed
					// send turns it back on.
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
		default:
			break;
		}
	}

	private class BandingEmailThread extends Thread {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 61;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.BIND_EMAIL_URL, paramsEmail);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class SendCodeThread extends Thread {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 4;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_AUTH_CODE_URL, paramsCode);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 4: // 发送验证码
					sendCodeItem = new SendCodeItem();
					try {
						sendCodeItem = JSON.parseObject(msg.obj.toString(), SendCodeItem.class);
						if ("SUCCESS".equals(sendCodeItem.errcode)) {
							ToastUtil.showToast("验证码发送成功");
						} else {
							// On failure the countdown is stopped and the button restored, so the
							// user can ask for a code again.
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

				case 61: // 绑定邮箱
					dialog.dismiss();
					changePasswordItem = new ChangePasswordItem();
					try {
						changePasswordItem = JSON.parseObject(msg.obj.toString(),
								ChangePasswordItem.class);
						if ("SUCCESS".equals(changePasswordItem.errcode)) {
							// The server's result text is shown before the fixed instruction to
							// activate from the mailbox.
							sendEmailTipDialog(changePasswordItem.result+"请立即进入邮箱，点击链接完成激活！");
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
	/**
	 * Returns false with a toast at the first empty field, phone before code; otherwise it stores
	 * the trimmed code in verify_code and returns true.
	 */
	private boolean isCheckMsg() {

		if ("".equals(et_phone.getText().toString())) {
			ToastUtil.showToast("请输入手机号");
			return false;
		} else if ("".equals(et_code.getText().toString())) {
			ToastUtil.showToast("请输入验证码");
			return false;
		} else {
			verify_code = et_code.getText().toString().trim();
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown service started by the code button when the screen is destroyed.
		stopService(mIntent);
	}

	/**
	 * The dialog can't be cancelled, so only its button closes it, and that button also finishes
	 * the activity.
	 */
	private void sendEmailTipDialog(String tip) {
		View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog,
				null);
		TextView tv_tip = (TextView) viewDialogBroadcast
				.findViewById(R.id.tv_tip);
		tv_tip.setText(tip);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setView(viewDialogBroadcast);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {// 确定
				dialog.dismiss();
				finish();
			}
		});
		alertDialog.create();
		alertDialog.show();
	}
}
