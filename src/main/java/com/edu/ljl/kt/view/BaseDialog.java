/*
 * A base dialog whose onCreate removes the title and, when a window exists, pins it to the bottom
 * at full screen width, with height wrapping its content.
 */
package com.edu.ljl.kt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类: 无标题, 宽度铺满, 显示在底部; 子类可用 context 字段
 */
public class BaseDialog extends Dialog {

    /**
     * The Context passed to the constructor, kept for subclasses.
     */
    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
