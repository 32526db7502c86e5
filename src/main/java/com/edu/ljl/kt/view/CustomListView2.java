/*
 * A subclass that adds no behaviour of its own: each of its three constructors only forwards its
 * arguments to the matching CustomListView constructor, so it acts exactly like its parent.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 CustomListView 相同的下拉刷新/上拉加载列表 (同一个布局 id 在不同页面被转成两种类型)
 */
public class CustomListView2 extends CustomListView {

    public CustomListView2(Context context) {
        super(context);
    }

    public CustomListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
