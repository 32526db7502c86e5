/*
 * Binds purchased package lessons to rows showing title, purchase time, a shortened price and a
 * cover image, and gives each row a button that opens DetailLessonAcitivity6. The click listener
 * is replaced on every bind and looks up the item by the row's final position, so a recycled row
 * always opens the lesson it currently shows. Covers go through ImgLoadUtil with the same third
 * argument, 2, in every case, and null is passed to it when there is no figure instead of skipping
 * the call.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.bean.childbean.LessonListResulDataItem;

import java.util.List;

/**
 * 我的课程: 打包课程. The button opens the package detail with the order and lesson of the row,
 * so the package's lessons are listed for this order.
 */
public class CourseAdapter4 extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and public; both the binding and the click handler read it at the time
     * they run.
     */
    public List<LessonListResulDataItem> mList;

    public CourseAdapter4(Context context, List<LessonListResulDataItem> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_my_course_list_item, null);
            viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewholder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewholder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        LessonListResulDataItem item = mList.get(position);
        viewholder.tv_title.setText(item.title);
        viewholder.tv_time.setText("购买时间：" + item.order_time);
        // 金额去掉最后一位小数, 与其他课程列表一致 ("99.00" → "99.0")
        if (item.price != null && item.price.length() > 0) {
            viewholder.tv_price.setText(item.price.substring(0, item.price.length() - 1));
        } else {
            viewholder.tv_price.setText("");
        }
        if (item.figure != null) {
            // A figure containing "http" is used as is; any other figure is prefixed with
            // Constants.URL.
            if (item.figure.contains("http")) {
                ImgLoadUtil.displayEspImage(item.figure, viewholder.iv_pic, 2);
            } else {
                ImgLoadUtil.displayEspImage(Constants.URL + item.figure, viewholder.iv_pic, 2);
            }
        } else {
            // Null is still passed, so the loader receives a call for this view on every bind.
            ImgLoadUtil.displayEspImage(null, viewholder.iv_pic, 2);
        }
        viewholder.tv_play.setText("查看课程");
        // 每次绑定都重设, 复用的行总是打开当前行的打包课程
        viewholder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailLessonAcitivity6.class);
                // guid, order_id and lesson_id come from the item at this position, and course_id
                // carries the same lesson_id value.
                intent.putExtra("guid", mList.get(position).guid);
                intent.putExtra("course_id", mList.get(position).lesson_id);
                intent.putExtra("order_id", mList.get(position).order_id);
                intent.putExtra("lesson_id", mList.get(position).lesson_id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_price;
        TextView tv_play;
        ImageView iv_pic;
    }
}
