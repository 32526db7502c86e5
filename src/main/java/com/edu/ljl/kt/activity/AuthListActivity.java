/*
 * Menu screen of verification options. Identity verification is always offered. The teacher
 * verification row is shown only when the stored "Switch" preference equals "teacher", and each
 * row's click opens its own activity.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;

public class AuthListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private TextView tv_title, tv_title2;
	private RelativeLayout layout_auth_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_list);
		initLayout();
	}

	private void initLayout() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		layout_auth_2 = (RelativeLayout) findViewById(R.id.layout_auth_2);

		tv_title.setText("认证中心");
		tv_title2.setVisibility(View.INVISIBLE);
		 //如果是老师身份可以实名和身份认证
    	if("teacher".equals(SPUtils.getString("Switch", ""))){
    		layout_auth_2.setVisibility(View.VISIBLE);
    	}else{
    		// With GONE the row takes no space and can't be tapped, so users who are not teachers
    		// have no way to reach TeacherAuthActivity from here.
    		layout_auth_2.setVisibility(View.GONE);
    	}
	}

	@Override
	public void onClick(View v) {
		Intent intent_auth_1, intent_auth_2;
		// Picks the screen to open from the id of the tapped row.
		switch (v.getId()) {
		case R.id.layout_auth_1:
			intent_auth_1 = new Intent(context, IdentityVerifyActivity.class);
			startActivity(intent_auth_1);
			break;
		case R.id.layout_auth_2:
			intent_auth_2 = new Intent(context, TeacherAuthActivity.class);
			startActivity(intent_auth_2);
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
