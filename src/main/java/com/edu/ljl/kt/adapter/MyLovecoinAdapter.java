package com.edu.ljl.kt.adapter;

import android.content.Context;

import com.edu.ljl.kt.bean.childbean.MyEarningsResulDataItem;

import java.util.List;

/**
 * 爱心币记录: remark, time, order number and the love-coin change of each row.
 */
public class MyLovecoinAdapter extends MyEarningsAdapter {

    public MyLovecoinAdapter(Context context, List<MyEarningsResulDataItem> list) {
        super(context, list, " 爱心币");
    }
}
