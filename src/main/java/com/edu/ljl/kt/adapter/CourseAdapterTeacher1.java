/*
 * Binds the teacher's own lessons to rows showing title, publish time, a price with the ￥ sign, a
 * status label and a cover image. Each bind rewrites every view and uses empty text when the price
 * or status cannot be shown, so recycled rows keep no old values. The adapter sets no click
 * handling; row taps are left to the list's owner.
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
import com.edu.ljl.kt.bean.childbean.LessonListResulDataItem;

import java.util.List;

/**
 * 教师模式下的我的课程: the teacher's own lessons of one type, with price, publish time and
 * review status. A row tap is handled by the hosting fragment (it opens the lesson detail).
 */
public class CourseAdapterTeacher1 extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and public, so the owner refreshes it and then notifies the adapter.
     */
    public List<LessonListResulDataItem> mList;

    public CourseAdapterTeacher1(Context context, List<LessonListResulDataItem> list) {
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
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_course_adapter_teacher1, null);
            viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewholder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        LessonListResulDataItem item = mList.get(position);
        viewholder.tv_title.setText(item.title);
        viewholder.tv_time.setText("发布时间：" + item.create_time);
        // 金额去掉最后一位小数, 与其他课程列表一致
        if (item.price != null && item.price.length() > 0) {
            // For example, "120.00" shows as ￥120.0, while a one-character price leaves only the ￥
            // sign.
            viewholder.tv_price.setText("￥" + item.price.substring(0, item.price.length() - 1));
        } else {
            viewholder.tv_price.setText("");
        }
        // status 是 TeacherLessonStatus 的下标 (0审核中 1已上架 2已下架 3已违规 4已结算)
        try {
            // A null or non-numeric status throws NumberFormatException, and a number outside the
            // array throws an index exception. Both land in the catch, which leaves the label
            // empty.
            viewholder.tv_status.setText(MsgArrayConstants.TeacherLessonStatus[Integer.parseInt(item.status)]);
        } catch (Exception e) {
            viewholder.tv_status.setText("");
        }
        if (item.figure != null) {
            // A figure containing "http" is used as is; any other figure is prefixed with
            // Constants.URL, and a null figure passes null to the loader.
            if (item.figure.contains("http")) {
                ImgLoadUtil.displayEspImage(item.figure, viewholder.iv_pic, 2);
            } else {
                ImgLoadUtil.displayEspImage(Constants.URL + item.figure, viewholder.iv_pic, 2);
            }
        } else {
            ImgLoadUtil.displayEspImage(null, viewholder.iv_pic, 2);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_time, tv_price, tv_status;
        ImageView iv_pic;
    }
}
