/*
 * Renders one ledger row per item with its remark, creation time, optional order number and signed
 * amount followed by a unit suffix. The suffix is fixed per adapter instance: the public
 * constructor uses 元, and the K-coin and love-coin subclasses pass their own through the protected
 * constructor. As a result, every balance list shares this single row layout and binding code.
 */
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
 * 收支记录 (收益、充值、支付、退款): remark, time, order number and amount of each ledger row.
 */
public class MyEarningsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public so the owning screen can reach the backing list. The adapter keeps the caller's list
     * reference, and getCount and getView read it each time they run.
     */
    public List<MyEarningsResulDataItem> mList;
    /** 金额单位: 元, K币, 爱心币 */
    private final String unit;

    public MyEarningsAdapter(Context context, List<MyEarningsResulDataItem> list) {
        this(context, list, "元");
    }

    /**
     * The unit is appended with no separator, which is why the subclasses pass " K币" and " 爱心币"
     * with a leading space. For example, a change of "-30.00" in the K-coin list shows as "-30.00
     * K币".
     */
    protected MyEarningsAdapter(Context context, List<MyEarningsResulDataItem> list, String unit) {
        this.context = context;
        this.mList = list;
        this.unit = unit;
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
            // Visibility is set in both branches because a recycled row may arrive hidden or shown
            // from a previous item.
            viewHolder.tv_order_no.setVisibility(View.GONE);
        } else {
            viewHolder.tv_order_no.setVisibility(View.VISIBLE);
            viewHolder.tv_order_no.setText("订单号：" + item.order_no);
        }
        // change 是带符号的金额字符串, 原样显示并加上单位
        viewHolder.tv_change.setText(item.change == null ? "" : item.change + unit);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_remark, tv_time, tv_order_no, tv_change;
    }
}
