/*
 * Shows the post-purchase screen with two exits. One opens the order detail for the order_id
 * passed in, and the other goes to MainActivity. Both exits finish this activity.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edu.ljl.kt.MainActivity;
import com.edu.ljl.kt.R;

/**
 * 购买成功页面
 */
public class BuySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_order_detail;
    private Intent intent;
    private Context context;
    private TextView tv_back_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_success);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        tv_order_detail = (TextView) findViewById(R.id.tv_order_detail);
        tv_back_home = (TextView) findViewById(R.id.tv_back_home);
        tv_order_detail.setOnClickListener(this);
        tv_back_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_order_detail:
                Intent intent_order_detail = new Intent(context,DetailOrderMsgActivity.class);
                // The order_id extra is passed through unchanged. finish() right after means Back
                // from the detail screen does not return to this success page.
                intent_order_detail.putExtra("order_id",intent.getStringExtra("order_id"));
                startActivity(intent_order_detail);
                finish();
                break;
            case R.id.tv_back_home:
                // Opens a new MainActivity with no flags and closes this screen. Screens below it
                // on the back stack are left as they are.
                Intent intent_home = new Intent(context,MainActivity.class);
                startActivity(intent_home);
                finish();
                break;
        }
    }
}
