/*
 * Asks the auth endpoint for the user's status and closes the screen once the reply reports
 * success. A background thread POSTs the saved token with type 0 and passes the raw reply to the
 * main-thread handler as message 38. Any other errcode, or a reply that fails to parse, leaves the
 * screen open.
 */
package com.edu.ljl.kt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.AuthItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class SwitchDialogActivity extends Activity {
    
    private TextView tv_content;
    private Map<String, String> params_auth = new HashMap<String, String>();
    private AuthItem authItem;
    private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_dialog);
		initLayout();
	}
	
	private void initLayout(){
		this.context = SwitchDialogActivity.this;
		tv_content = (TextView) findViewById(R.id.tv_content);
		params_auth.put("token", SPUtils.getString("Token",""));
		params_auth.put("type", "0");
		new GetAuthThread().start();
	}
    
    private class GetAuthThread extends Thread{

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 38;
            msg.obj = PostUtils.sendPostMsg(
                    Constants.GET_AUTH_URL,params_auth);
            handler.sendMessage(msg);
        }
    }
	
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 38:
            	authItem = new AuthItem();
            	try {
					// A null reply makes toString throw; the catch below absorbs it and the screen
					// stays open.
					authItem = JSON.parseObject(msg.obj.toString(), AuthItem.class);					
					// close the dialog once the auth request succeeds
					if ("SUCCESS".equals(authItem.errcode)) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            }
        }
        
	};

}
