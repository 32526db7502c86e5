/*
 * Shows the love-coin screen. The coin count arrives as the string extra "love_coin" and is shown
 * in tv_love_coin, and a MyLoveCoinFragment fills fragment_container. Tapping tv_use opens
 * MainActivity and closes this screen.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.edu.ljl.kt.MainActivity;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.MyLoveCoinFragment;

public class MyLoveCoinActivity extends FragmentActivity implements View.OnClickListener {

    TextView tv_title, tv_title2;
    TextView tv_love_coin;
    private TextView tv_use;
    private MyLoveCoinFragment myLoveCoinFragment;
    private Context context;
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_love_coin);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title2 = (TextView) this.findViewById(R.id.tv_title2);
        tv_love_coin = (TextView)this.findViewById(R.id.tv_love_coin);
        // getStringExtra returns null when the extra is absent, and TextView shows null as empty
        // text.
        tv_love_coin.setText(intent.getStringExtra("love_coin"));
        tv_use = (TextView) this.findViewById(R.id.tv_use);
        tv_title.setText("我的爱心币");
        tv_title2.setVisibility(View.INVISIBLE);

        // After recreation, such as a rotation, the FragmentManager restores the fragment itself,
        // so one is added only when none is found; otherwise a second copy would be stacked in the
        // container.
        myLoveCoinFragment = (MyLoveCoinFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (myLoveCoinFragment == null) {
            myLoveCoinFragment = new MyLoveCoinFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myLoveCoinFragment).commit();
        }

        this.tv_use.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_use:
                // The intent carries no flags; finishing right after removes this screen from the
                // back stack.
                Intent intent_user = new Intent(context, MainActivity.class);
                startActivity(intent_user);
                this.finish();
                break;
            default:
                break;
        }
    }
}
