/*
 * Shows the user's earnings: the profit text passed in the launching intent, the embedded
 * MyEarningsFragment and two actions. The title bar's right-hand text opens WithdrawActivity and
 * forwards the profit and card_number extras this screen received. tv_card_manage opens
 * ChangeSafeCardActivity. The launching intent is kept in a field because onClick reads its extras
 * again.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.MyEarningsFragment;

/**
 * 我的收益
 *
 */
public class MyEarningsActivity extends FragmentActivity implements View.OnClickListener{

    TextView tv_title;
    TextView tv_title2;

    TextView tv_profit;

    private MyEarningsFragment myEarningsFragment;
    private Context context;

    /**
     * Kept so onClick can forward the profit and card_number extras without copying them first.
     */
    private Intent intent;
    private TextView tv_card_manage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earnings);

        initLayout();
    }

    private void initLayout() {


        intent = getIntent();

        context = this;

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 =(TextView)findViewById(R.id.tv_title2);
        tv_profit = (TextView)findViewById(R.id.tv_profit);
        tv_card_manage = (TextView)findViewById(R.id.tv_card_manage);

        // Shows the raw string extra with no formatting.
        tv_profit.setText(intent.getStringExtra("profit"));

        tv_title.setText("我的收益");
        tv_title2.setText("提现");

        tv_title2.setTextColor(Color.parseColor("#424242"));
        tv_title2.setOnClickListener(this);
        // Reuses the fragment the manager already restored, so recreation does not stack a second
        // one.
        myEarningsFragment = (MyEarningsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (myEarningsFragment == null) {
            myEarningsFragment = new MyEarningsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myEarningsFragment).commit();
        }

        tv_card_manage.setOnClickListener(this);
    }


        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_title2:
                    Intent intent_withdraw = new Intent(context, WithdrawActivity.class);
                    // The withdraw screen receives the profit under the key "amount", so its
                    // balance is whatever string this screen was given.
                    intent_withdraw.putExtra("amount", intent.getStringExtra("profit"));
                    intent_withdraw.putExtra("card_number", intent.getStringExtra("card_number"));
                    startActivity(intent_withdraw);
                    break;
                case R.id.layout_back:
                    finish();
                    break;
                case R.id.tv_card_manage:
                    Intent intent_card_manage = new Intent(context, ChangeSafeCardActivity.class);
                    // The card screen is opened with a title passed in as an extra.
                    intent_card_manage.putExtra("title", "安全卡管理");
                    startActivity(intent_card_manage);
                    break;
                default:
                    break;
            }
        }


}
