/*
 * Shows a screen titled "推广管理" without a window title bar and hosts a single
 * GeneralizeManageFragment in fragment_container. A back control closes the screen.
 */
package com.edu.ljl.kt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.GeneralizeManageFragment;

public class GeneralizeManageActivity extends FragmentActivity {

    TextView tv_title;
    TextView tv_title2;

    private GeneralizeManageFragment generalizeManageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_collect_list);
        initLayout();
    }

    private void initLayout() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);

        tv_title.setText("推广管理");
        tv_title2.setVisibility(View.INVISIBLE);

        // The container is checked first because, after the activity is recreated, the fragment
        // manager restores the earlier fragment. Adding a new one each time would stack
        // duplicates.
        generalizeManageFragment = (GeneralizeManageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (generalizeManageFragment == null) {
            generalizeManageFragment = new GeneralizeManageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, generalizeManageFragment).commit();
        }

    }

    /**
     * Only layout_back is handled, and it closes the activity. Every other view id is ignored.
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
