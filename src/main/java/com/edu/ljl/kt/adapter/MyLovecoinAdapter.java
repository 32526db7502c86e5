package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.bean.childbean.MyEarningsResulDataItem;

import java.util.List;

/**
 * 爱心币记录: remark, time, order number and the love-coin change of each row.
 */
public class MyLovecoinAdapter extends BaseAdapter {

    private Context context;
    public List<MyEarningsResulDataItem> mList;

    public MyLovecoinAdapter(Context context, List<MyEarningsResulDataItem> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_my_earnings_adapter, null);
            viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            viewHolder.tv_change = (TextView) convertView.findViewById(R.id.tv_change);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyEarningsResulDataItem item = mList.get(position);
        viewHolder.tv_remark.setText(item.remark);
        viewHolder.tv_time.setText(item.create_time);
        // 没有订单号的记录(如充值、提现)不显示订单号
        if (item.order_no == null || "".equals(item.order_no)) {
            viewHolder.tv_order_no.setVisibility(View.GONE);
        } else {
            viewHolder.tv_order_no.setVisibility(View.VISIBLE);
            viewHolder.tv_order_no.setText("订单号：" + item.order_no);
        }
        // change 是带符号的金额字符串, 原样显示并加上单位
        viewHolder.tv_change.setText(item.change == null ? "" : item.change + " 爱心币");
        return convertView;
    }

    static class ViewHolder {
        TextView tv_remark, tv_time, tv_order_no, tv_change;
    }
}
