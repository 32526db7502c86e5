/*
 * Lists the members the current user has promoted, one row each with avatar, nickname, masked
 * telephone and registration time, using the item_attention_adapter row layout. getView recycles
 * rows through a ViewHolder and rebinds every field, including visibility and the avatar. This way
 * no value from a previous member stays in a reused row.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.bean.childbean.RecommendMemberDataItem;
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.view.CircleHeadView;

import java.util.List;

/**
 * 我推广的会员: avatar, nickname, masked phone and registration time.
 */
public class RecommendMemberAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Public, and it holds the caller's list reference rather than a copy. Changes the caller
     * makes to that list are what getCount and getView see on the next refresh.
     */
    public List<RecommendMemberDataItem> mList;

    public RecommendMemberAdapter(Context context, List<RecommendMemberDataItem> mList) {
        this.mContext = context;
        this.mList = mList;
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
            convertView = View.inflate(mContext, R.layout.item_attention_adapter, null);
            viewHolder.iv_head = (CircleHeadView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendMemberDataItem item = mList.get(position);
        // A missing or empty nickname falls back to the placeholder 暂无 instead of leaving the
        // previous row's name in place.
        if (item.nickname != null && !"".equals(item.nickname)) {
            viewHolder.tv_name.setText(item.nickname);
        } else {
            viewHolder.tv_name.setText("暂无");
        }
        // 手机号只显示前三后四位
        if (item.telephone == null || "".equals(item.telephone)) {
            // With no telephone the label is hidden rather than shown empty. The VISIBLE branch
            // restores recycled rows that an earlier item had hidden.
            viewHolder.tv_phone.setVisibility(View.GONE);
        } else {
            viewHolder.tv_phone.setVisibility(View.VISIBLE);
            viewHolder.tv_phone.setText(HideDataUtil.hidePhoneNo(item.telephone));
        }
        viewHolder.tv_time.setText(item.create_time);
        // 相对路径的头像拼上站点地址
        if (item.headimg != null && !"".equals(item.headimg)) {
            // An address containing "http" is passed to CircleHeadView as is. Otherwise it is a
            // site-relative path, so "/upload/head.png" becomes Constants.URL followed by
            // "/upload/head.png".
            if (item.headimg.contains("http")) {
                viewHolder.iv_head.setImageUrl(item.headimg);
            } else {
                viewHolder.iv_head.setImageUrl(Constants.URL + item.headimg);
            }
        } else {
            // 复用的行不保留上一行的头像
            viewHolder.iv_head.setImageBitmap(null);
        }
        return convertView;
    }

    static class ViewHolder {
        CircleHeadView iv_head;
        TextView tv_name, tv_phone, tv_time;
    }
}
