/*
 * Shows the bound email from the "email" extra in a read-only field. Its change button opens
 * ChangeEmailActivity, passing the "phone" extra on, and then closes this screen.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.ljl.kt.R;

public class BandingEmailDetailActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private Intent intent;

	private TextView tv_title,tv_title2;
	private EditText et_email;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banding_email_detail);
        initLayout();
    }
	
    private void initLayout(){
    	context = this;
    	intent = getIntent();
    	
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		et_email = (EditText)findViewById(R.id.et_email);
		
		et_email.setText(intent.getStringExtra("email"));
		et_email.setEnabled(false);
    	tv_title.setText(intent.getStringExtra("title"));
		tv_title2.setVisibility(View.INVISIBLE);
    }
    
	@Override
	public void onClick(View v) {
		Intent intent_change;
		switch (v.getId()) {
		case R.id.btn_change:
			intent_change = new Intent(context, ChangeEmailActivity.class);
			intent_change.putExtra("phone", intent.getStringExtra("phone"));
			startActivity(intent_change);
			// This screen is closed, so going back from the change screen doesn't return to the
			// old email shown here.
			finish();
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
