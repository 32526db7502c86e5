/*
 * Shows the post layout with the title set to 发帖 and the second title hidden, and closes the
 * screen when the back layout is clicked.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edu.ljl.kt.R;

public class PostMessageActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView tv_title, tv_title2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message);
        initLayout();
    }

    private void initLayout() {
        context = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);

        tv_title.setText("发帖");
        tv_title2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Returns true without reading any field or view.
     */
    private boolean isCheckMsg() {

        return true;
    }
}
