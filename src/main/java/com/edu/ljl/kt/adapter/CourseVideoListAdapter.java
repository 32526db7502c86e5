/*
 * Lists the chapters of a video lesson as rows numbered from 1, each with a title and a
 * description. Unlike the other adapters here, getCount accepts a null list and reports zero rows.
 * The play control in the row layout is hidden on every bind.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.bean.childbean.DetailLessonExtendItem;

import java.util.List;

/**
 * 课程视频列表: the chapters (extend items) of a video lesson, numbered from 1, with title and
 * description. Playing needs the purchase check of the detail screen, so this list has no play
 * button.
 */
public class CourseVideoListAdapter extends BaseAdapter {

    private Context context;
    public List<DetailLessonExtendItem> mList;

    public CourseVideoListAdapter(Context context, List<DetailLessonExtendItem> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so the adapter can be attached before the chapters arrive;
        // with a count of zero the list asks for no items or views.
        return mList == null ? 0 : mList.size();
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
            convertView = View.inflate(context, R.layout.video_list_item, null);
            viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
            viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DetailLessonExtendItem item = mList.get(position);
        // 第1节 对应 position 0
        viewHolder.tv_index.setText("第" + (position + 1) + "节");
        viewHolder.tv_title.setText(item.title);
        // A null or empty description shows 暂无 after the label instead of leaving it bare.
        if (item.desc == null || "".equals(item.desc)) {
            viewHolder.tv_intro.setText("视频描述：暂无");
        } else {
            viewHolder.tv_intro.setText("视频描述：" + item.desc);
        }
        // The control is set to GONE on every bind, recycled rows included, so it never appears in
        // this list.
        viewHolder.tv_play.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_index, tv_title, tv_intro, tv_play;
    }
}
