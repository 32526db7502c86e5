/*
 * Lists students with name, phone and avatar, and a tap on the chat area opens the dialer with the
 * student's number. An empty fullname shows 暂无, and the avatar path always gets Constants.URL in
 * front.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.bean.childbean.AttentionResultDataItem;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

public class StudentManageAdapter extends BaseAdapter {

    private Context mContext;
    String phone_num = "";
    public List<AttentionResultDataItem> mList;

    public StudentManageAdapter(Context context,
                                List<AttentionResultDataItem> mList) {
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

    /**
     * position is final so the listener, set again on each bind, reads that row's telephone at tap
     * time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.student_manage_list_item, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_head = (CircleHeadView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.layout_chat = (LinearLayout) convertView.findViewById(R.id.layout_chat);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the empty string gets the placeholder; a null name goes to setText unchanged.
        if ("".equals(mList.get(position).fullname)) {
            viewHolder.tv_name.setText("暂无");
        } else {
            viewHolder.tv_name.setText(mList.get(position).fullname);
        }

        viewHolder.tv_phone.setText(mList.get(position).telephone);
        // There is no "http" check here, so headimg is always treated as a server path.
        viewHolder.iv_head.setImageUrl(Constants.URL+mList.get(position).headimg);

        viewHolder.layout_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer and needs no call permission.
                // An empty telephone shows a toast instead.
                if (!"".equals(mList.get(position).telephone)) {
                    Intent intent_phone = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + mList.get(position).telephone));
                    mContext.startActivity(intent_phone);
                } else {
                    ToastUtil.showToast("没有联系方式");
                }

            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name, tv_phone;
        CircleHeadView iv_head;
        LinearLayout layout_chat;
    }
}
