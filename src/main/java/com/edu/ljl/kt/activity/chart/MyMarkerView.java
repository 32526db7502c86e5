/*
 * Marker shown above a tapped bar: refreshContent writes the entry's value truncated to an int, so
 * 3.7 displays as 3, and the offsets move the view left by half its width and up by its full
 * height.
 */
package com.edu.ljl.kt.activity.chart;

import android.content.Context;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * 柱状图点击某根柱子时弹出的数值提示 (布局 custom_marker_view, 文字控件 tvContent)
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    /** 每次显示前刷新内容: 显示该柱子的数值 */
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        tvContent.setText(String.valueOf((int) e.getVal()));
    }

    /** 水平居中于柱子 */
    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /** 显示在柱子上方 */
    @Override
    public int getYOffset() {
        return -getHeight();
    }
}
