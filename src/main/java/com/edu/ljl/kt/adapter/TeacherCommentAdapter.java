/*
 * Binds comments on a teacher's lessons: the commenter's avatar and nickname, the score, lesson
 * title, comment text, an optional teacher reply and the time. Rows are recycled through a
 * ViewHolder. Every optional field is either filled and shown, or cleared or hidden, so a reused
 * row never shows data from another comment. Avatar addresses containing "http" are used as is,
 * and others are prefixed with Constants.URL.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.bean.childbean.TeacherCommentResultDataItem;
import com.edu.ljl.kt.view.CircleHeadView;

import java.util.List;

/**
 * 老师的评价: comments left on a teacher's lessons, with the lesson title, score, content, the
 * teacher's reply (if any) and time.
 */
public class TeacherCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Public list held by reference. getCount reads its size directly, so it must not be null.
     */
    public List<TeacherCommentResultDataItem> mList;

    public TeacherCommentAdapter(Context context, List<TeacherCommentResultDataItem> mList) {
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
            convertView = View.inflate(mContext, R.layout.item_teacher_comment_adapter, null);
            viewHolder.iv_head = (CircleHeadView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TeacherCommentResultDataItem item = mList.get(position);
        viewHolder.tv_name.setText(item.nickname);
        // An empty or null score clears the label; otherwise 分 is appended, so "4" shows as "4分".
        if (item.point == null || "".equals(item.point)) {
            viewHolder.tv_point.setText("");
        } else {
            viewHolder.tv_point.setText(item.point + "分");
        }
        // title 是被评价的课程名
        if (item.title == null || "".equals(item.title)) {
            // The title row is hidden when there is no title and made visible otherwise, because a
            // recycled row may still carry GONE from an earlier item.
            viewHolder.tv_title.setVisibility(View.GONE);
        } else {
            viewHolder.tv_title.setVisibility(View.VISIBLE);
            viewHolder.tv_title.setText("课程：" + item.title);
        }
        viewHolder.tv_content.setText(item.content);
        // 老师未回复时 reply_content 为空或 null
        if (item.reply_content == null || "".equals(item.reply_content)) {
            // The reply follows the same show-or-hide pattern. The 老师回复： prefix is added only when
            // reply text exists.
            viewHolder.tv_reply.setVisibility(View.GONE);
        } else {
            viewHolder.tv_reply.setVisibility(View.VISIBLE);
            viewHolder.tv_reply.setText("老师回复：" + item.reply_content);
        }
        viewHolder.tv_time.setText(item.create_time);
        // An empty or missing avatar clears the image. Without this, a recycled row would keep the
        // previous commenter's picture.
        if (item.headimg != null && !"".equals(item.headimg)) {
            if (item.headimg.contains("http")) {
                viewHolder.iv_head.setImageUrl(item.headimg);
            } else {
                viewHolder.iv_head.setImageUrl(Constants.URL + item.headimg);
            }
        } else {
            viewHolder.iv_head.setImageBitmap(null);
        }
        return convertView;
    }

    static class ViewHolder {
        CircleHeadView iv_head;
        TextView tv_name, tv_point, tv_title, tv_content, tv_reply, tv_time;
    }
}
