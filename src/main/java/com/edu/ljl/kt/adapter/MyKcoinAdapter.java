package com.edu.ljl.kt.adapter;

import android.content.Context;

import com.edu.ljl.kt.bean.childbean.MyEarningsResulDataItem;

import java.util.List;

/**
 * K币记录: remark, time, order number and the K-coin change of each row.
 */
public class MyKcoinAdapter extends MyEarningsAdapter {

    public MyKcoinAdapter(Context context, List<MyEarningsResulDataItem> list) {
        super(context, list, " K币");
    }
}
