/*
 * Shows today's live classes in the list_class_schedule_item layout: title, start time, teacher
 * nickname, price, picture and a class-state label. getView recycles rows through a ViewHolder and
 * maps the numeric status string to a label in MsgArrayConstants.LiveCourseType. It also trims the
 * price string and loads the picture through ImgLoadUtil. The layout's play label is always hidden
 * by this adapter.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.bean.childbean.TodaySheduleResultDataItem;

import java.util.List;

/**
 * 今日课表 (教师): today's live classes with title, start time, teacher, price, picture and
 * class state. The list only shows the schedule; it has no row action.
 */
public class TodaySheduleAdapter extends BaseAdapter {

    private Context context;
    public List<TodaySheduleResultDataItem> mList;

    public TodaySheduleAdapter(Context context, List<TodaySheduleResultDataItem> mList) {
        this.context = context;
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
            convertView = View.inflate(context, R.layout.list_class_schedule_item, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_class_state = (TextView) convertView.findViewById(R.id.tv_class_state);
            viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TodaySheduleResultDataItem item = mList.get(position);
        viewHolder.tv_title.setText(item.title);
        viewHolder.tv_time.setText("上课时间：" + item.start_time);
        viewHolder.tv_teacher_name.setText("主讲老师：" + item.nickname);
        // status 是 LiveCourseType 的下标 (0未上课 1已上课 2已结课)
        try {
            // Integer.parseInt throws on a null or non-numeric status, and the array lookup throws
            // on an index outside LiveCourseType. Both cases land in the catch, which leaves an
            // empty label instead of failing the whole list.
            viewHolder.tv_class_state.setText(MsgArrayConstants.LiveCourseType[Integer.parseInt(item.status)]);
        } catch (Exception e) {
            viewHolder.tv_class_state.setText("");
        }
        // 金额去掉最后一位小数, "128.00" 显示为 "￥128.0"
        if (item.price != null && item.price.length() > 0) {
            // Only the last character is cut, so the shown value assumes a price string with two
            // decimals. A null or empty price clears the field so a recycled row does not keep an
            // old price.
            viewHolder.tv_price.setText("￥" + item.price.substring(0, item.price.length() - 1));
        } else {
            viewHolder.tv_price.setText("");
        }
        // Only null clears the picture. Any non-null value, even an empty one, goes to the loader:
        // values containing "http" are used as is and others get Constants.URL in front.
        if (item.figure != null) {
            if (item.figure.contains("http")) {
                ImgLoadUtil.displayEspImage(item.figure, viewHolder.iv_pic, 2);
            } else {
                ImgLoadUtil.displayEspImage(Constants.URL + item.figure, viewHolder.iv_pic, 2);
            }
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous class's
            // picture.
            viewHolder.iv_pic.setImageDrawable(null);
        }
        viewHolder.tv_play.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_time, tv_teacher_name, tv_price, tv_class_state, tv_play;
        ImageView iv_pic;
    }
}
