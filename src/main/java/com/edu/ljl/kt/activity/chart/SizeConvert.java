/*
 * dip2px multiplies by screen density and rounds half up: 3 dp at density 1.5 gives 5 px.
 */
package com.edu.ljl.kt.activity.chart;

import android.content.Context;

/**
 * 尺寸换算
 */
public class SizeConvert {

    /** dp 转 px */
    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
