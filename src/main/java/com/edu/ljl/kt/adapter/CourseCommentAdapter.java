/*
 * Binds lesson comments to rows showing avatar, nickname, score, text and time, with each row's
 * views cached in a holder stored in its tag. The score gets a 分 suffix only when one is present.
 * The avatar is either loaded through CircleHeadView.setImageUrl or cleared, so recycled rows keep
 * no stale values.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.bean.childbean.CourseCommentResultDataItem;
import com.edu.ljl.kt.view.CircleHeadView;

import java.util.List;

/**
 * 课程评论: avatar, nickname, score, content and time of each comment on a lesson.
 */
public class CourseCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and public; getCount reads it on every call, so it must not be null.
     */
    public List<CourseCommentResultDataItem> mList;

    public CourseCommentAdapter(Context context, List<CourseCommentResultDataItem> mList) {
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
            convertView = View.inflate(mContext, R.layout.item_course_comment_adapter, null);
            viewHolder.iv_head = (CircleHeadView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CourseCommentResultDataItem item = mList.get(position);
        viewHolder.tv_name.setText(item.nickname);
        // point 是字符串, 例如 "4.0"; 没打分的评论不显示分数
        if (item.point == null || "".equals(item.point)) {
            // The label stays visible with empty text, so a recycled row loses the previous
            // comment's score.
            viewHolder.tv_point.setText("");
        } else {
            viewHolder.tv_point.setText(item.point + "分");
        }
        viewHolder.tv_content.setText(item.content);
        viewHolder.tv_time.setText(item.create_time);
        if (item.headimg != null && !"".equals(item.headimg)) {
            // A value containing "http" is used as is; any other value is prefixed with
            // Constants.URL.
            if (item.headimg.contains("http")) {
                viewHolder.iv_head.setImageUrl(item.headimg);
            } else {
                viewHolder.iv_head.setImageUrl(Constants.URL + item.headimg);
            }
        } else {
            // The bitmap is cleared so a recycled row does not keep the previous commenter's
            // avatar.
            viewHolder.iv_head.setImageBitmap(null);
        }
        return convertView;
    }

    static class ViewHolder {
        CircleHeadView iv_head;
        TextView tv_name, tv_point, tv_content, tv_time;
    }
}
