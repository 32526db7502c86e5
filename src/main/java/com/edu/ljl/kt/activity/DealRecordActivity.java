/*
 * Screen that shows the fixed title 交易记录, closes on back, and on first creation puts one
 * DealRecordFragment into fragment_container.
 */
package com.edu.ljl.kt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.DealRecordFragment;

/**
 * 交易记录：承载 DealRecordFragment（充值记录 / 支付记录 / 退款记录）。
 */
public class DealRecordActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_record);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("交易记录");
        findViewById(R.id.layout_back).setOnClickListener(this);

        // On recreation the fragment manager restores the fragment already added, so adding again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new DealRecordFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }
}
