/*
 * Shows one row per lesson item with its title, purchase time, price and picture, plus a button
 * whose label and target depend on the item's is_kaoshi value. When is_kaoshi is "0" the button
 * opens ExamAnswerActivity; otherwise it opens ExamResultActivity. Both activities receive the
 * item's order_id and lesson_id as extras.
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
import com.edu.ljl.kt.activity.ExamAnswerActivity;
import com.edu.ljl.kt.activity.ExamResultActivity;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.bean.childbean.LessonListResulDataItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

/**
 * 我的课程
 */
public class CourseAdapter3 extends BaseAdapter {

    private Context context;
    public List<LessonListResulDataItem> mList;
    private boolean flag;
    private MyImageLoader myImageLoader;

    public CourseAdapter3(Context context, List<LessonListResulDataItem> list) {
        this.context = context;
        this.mList = list;
        // One image loader per adapter, shared by every row's picture.
        myImageLoader = new MyImageLoader(context);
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
        // The holder is a local variable, so each bind works only on the row it returns.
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

        viewholder.tv_title.setText(mList.get(position).title);
        viewholder.tv_time.setText("购买时间：" + mList.get(position).order_time);
        // Drops the last character of the price, so a price string must have at least one
        // character.
        viewholder.tv_price.setText(mList.get(position).price.substring(0, mList.get(position).price.length() - 1));
        // A figure containing "http" is loaded as it is; any other value is treated as a path
        // relative to Constants.URL.
        if (mList.get(position).figure.contains("http")) {
            myImageLoader.DisplayImage(mList.get(position).figure, viewholder.iv_pic);
        } else {
            myImageLoader.DisplayImage(Constants.URL + mList.get(position).figure, viewholder.iv_pic);
        }

        // Only the exact string "0" counts as not yet answered; any other value, including null,
        // shows the view-results label.
        if ("0".equals(mList.get(position).is_kaoshi)) {
            viewholder.tv_play.setText("立即答题");
        } else {
            viewholder.tv_play.setText("查看成绩");
        }
        // The listener is set on every bind so that a recycled row opens the activity for its
        // current position; it repeats the same is_kaoshi test when clicked.
        viewholder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(mList.get(position).is_kaoshi)) {//未答题
                    Intent intent2 = new Intent(context, ExamAnswerActivity.class);
                    intent2.putExtra("order_id", mList.get(position).order_id);
                    intent2.putExtra("lesson_id", mList.get(position).lesson_id);
                    context.startActivity(intent2);
                } else {
                    Intent intent = new Intent(context, ExamResultActivity.class);
                    intent.putExtra("order_id", mList.get(position).order_id);
                    intent.putExtra("lesson_id", mList.get(position).lesson_id);
                    context.startActivity(intent);
                }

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
