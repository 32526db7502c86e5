/*
 * Shows the user's K-coin balance from the launching intent's "k_coin" extra and hosts
 * MyKcoinFragment in fragment_container; the only action handled is closing through layout_back.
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
import com.edu.ljl.kt.fragment.MyKcoinFragment;

/**
 * 我的k币
 *
 */
public class MyKcoinActivity extends FragmentActivity implements View.OnClickListener{

    TextView tv_title;
    TextView tv_title2;

    private MyKcoinFragment myKcoinFragment;

    private Context context;
    private Intent intent;

    TextView tv_k_coin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_kcoin);

        initLayout();
    }

    private void initLayout() {

        context = this;
        intent = getIntent();

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        tv_k_coin = (TextView)findViewById(R.id.tv_k_coin);

        // Shows the raw string extra with no formatting.
        tv_k_coin.setText(intent.getStringExtra("k_coin"));

        tv_title.setText("我的K币");
        // The right-hand title is hidden, and onClick has no case for its id, so clicks on it do
        // nothing.
        tv_title2.setVisibility(View.INVISIBLE);

        tv_title2.setTextColor(Color.parseColor("#424242"));
        tv_title2.setOnClickListener(this);

        myKcoinFragment = (MyKcoinFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Creates and adds the fragment only when the manager holds none, which avoids a duplicate
        // after recreation.
        if (myKcoinFragment == null) {
            myKcoinFragment = new MyKcoinFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myKcoinFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {

        // layout_back closes the screen; all other ids fall through.
        switch (v.getId()) {

            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }
}
