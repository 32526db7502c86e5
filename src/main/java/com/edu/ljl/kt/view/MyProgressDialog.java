/*
 * Loading dialog. onCreate inflates the layout and finds the message view. The text stored by
 * setMsg is applied whenever that view exists, so setMsg works both before show() (applied in
 * onCreate) and after it.
 */
package com.edu.ljl.kt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.edu.ljl.kt.R;

/**
 * 加载中对话框: 转圈加一行提示文字
 */
public class MyProgressDialog extends Dialog {

    private TextView tv_msg;
    private String msg;

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my_progress);
        tv_msg = (TextView) findViewById(R.id.tv_my_progress_msg);
        showMsg();
    }

    /**
     * 设置提示文字, 可在 show() 之前或之后调用
     */
    public void setMsg(String msg) {
        this.msg = msg;
        showMsg();
    }

    private void showMsg() {
        // A null or empty message leaves the layout's own text unchanged.
        if (tv_msg != null && !TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
    }
}
