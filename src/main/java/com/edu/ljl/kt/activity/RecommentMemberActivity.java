/*
 * Shows the promotion screen by placing a RecommentMemberFragment in fragment_container and
 * fetching a QR-code link in the background. The thread posts the stored token to the QR-code
 * endpoint and passes the reply to the main-thread handler. The handler parses the reply and, on
 * success, stores a share URL and a phone number. A share click turns that URL into a 260x260 QR
 * bitmap and opens ShareRecommendActivity with it, so sharing does nothing until a successful
 * reply has arrived.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.ZXingUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.fragment.RecommentMemberFragment;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class RecommentMemberActivity extends FragmentActivity implements View.OnClickListener{
 
	private RecommentMemberFragment recommentMemberFragment;

	private Intent intent;
	private Context context;
	/**
	 * Holds only the token, read from SPUtils under "Token" with "" as default; it is filled
	 * before the request thread starts.
	 */
	private Map<String,String> params;

	private RegistFinishItem registFinishItem;
	
	TextView tv_title;
	TextView tv_title2;
	TextView tv_profit;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_member);
		initLayout();
	}

	private void initLayout() {
		 
		intent = getIntent();
		context = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		
		tv_title.setText("推广管理");
		
		tv_title2.setVisibility(View.INVISIBLE);
		
		params = new HashMap<>();
		params.put("token",SPUtils.getString("Token", ""));
		
		// The fragment manager restores the fragment after recreation, so reusing it here keeps a
		// second copy from being added.
		recommentMemberFragment = (RecommentMemberFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (recommentMemberFragment == null) {
			recommentMemberFragment = new RecommentMemberFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, recommentMemberFragment).commit();
		}
		
		new getQrcodeUrlThread().start();
		
	}
	/**
	 * Written only by the handler on the main thread and read in onClick; both stay null until a
	 * SUCCESS reply is parsed.
	 */
	String codeUrl;
	String phoneNum;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_share:
			// Before a successful reply, a share tap is ignored.
			if (codeUrl == null) {
				break;
			}
			Bitmap bitmap = ZXingUtils.createQRImage(codeUrl, 260, 260);
			
			Intent intent_share = new Intent(context,ShareRecommendActivity.class);
			
			intent_share.putExtra("content1", codeUrl);
			intent_share.putExtra("content2", codeUrl);
			intent_share.putExtra("content3", phoneNum);
			intent_share.putExtra("bitmap", bitmap);
			
			startActivity(intent_share);
			break;
		}
	}
	private class getQrcodeUrlThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			// 54 is the code that the handler's only case matches.
			msg.what = 54;
			try {
				String result = PostUtils.sendPostMsg(Constants.GET_QR_CODE_URL, params);
				msg.obj = result;
				// If the post throws, no message is sent, so codeUrl stays null and sharing stays
				// disabled.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 54:
				registFinishItem = new RegistFinishItem();
				try {
					registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
					if ("SUCCESS".equals(registFinishItem.errcode)) {
						// Every "recommend" in the URL becomes "telephone"; for example
						// "a/recommend/b" becomes "a/telephone/b". If the result has fewer than 11
						// characters, the substring below throws and the catch logs it, leaving
						// codeUrl set and phoneNum unchanged.
						codeUrl = registFinishItem.result.replace("recommend", "telephone");
						// the last 11 characters of the returned URL are the phone number
						phoneNum = registFinishItem.result.substring(registFinishItem.result.length()-11, registFinishItem.result.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
