/*
 * Shows the favorites screen: sets the title text, hides the secondary title and hosts
 * MyCollectListFragment in fragment_container.
 */
package com.edu.ljl.kt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.MyCollectListFragment;

/**
 * 我的收藏
 *
 */
public class MyCollectListActivity extends FragmentActivity {


    private MyCollectListFragment myCollectListFragment;

    TextView tv_title;
    TextView tv_title2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect_list);

        initLayout();
    }

    private void initLayout() {


        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 =(TextView)findViewById(R.id.tv_title2);
        tv_title.setText("收藏夹");
        tv_title2.setVisibility(View.INVISIBLE);

        // After recreation the fragment manager restores the fragment it already holds; looking it
        // up first keeps a second copy from being added on top.
        myCollectListFragment = (MyCollectListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (myCollectListFragment == null) {
            myCollectListFragment = new MyCollectListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myCollectListFragment).commit();
        }
    }

    /**
     * A click on the view with id layout_back closes the screen; other ids are ignored.
     */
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
