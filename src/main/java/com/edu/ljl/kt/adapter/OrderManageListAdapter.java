/*
 * Shows a user's orders as list rows, one per OrderListResultDataItem, reusing row views through a
 * ViewHolder stored as the view's tag. getView fills the row's text, sets the status label and
 * action button from the order's status string, loads the course image through a MyImageLoader
 * created per adapter, and registers a click handler on the button. At click time the handler
 * reads the order's status again from mList and starts PayActivity, AddLessonCommentActivity or
 * one of six detail activities, passing order and lesson fields as intent extras. Both the image
 * and the comment screen prefix Constants.URL onto figure unless it already contains "http".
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
import com.edu.ljl.kt.activity.AddLessonCommentActivity;
import com.edu.ljl.kt.activity.DetailLessonAcitivity1;
import com.edu.ljl.kt.activity.DetailLessonAcitivity2;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailLessonAcitivity4;
import com.edu.ljl.kt.activity.DetailLessonAcitivity5;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.activity.PayActivity;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.bean.childbean.OrderListResultDataItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

/**
 * 订单管理-预览的Adapter
 */
public class OrderManageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the caller's list rather than a copy; both getView and the click handlers index into
     * it by position.
     */
    public List<OrderListResultDataItem> mList;
    private MyImageLoader myImageLoader;

    public OrderManageListAdapter(Context activity, List<OrderListResultDataItem> mlist) {
        super();
        this.context = activity;
        this.mList = mlist;
        // Each adapter gets its own loader built from the context passed in.
        this.myImageLoader = new MyImageLoader(activity);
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
        ViewHolder viewHolder = null;
        // Rows are inflated and their views looked up only when no recycled view is given;
        // otherwise the tagged holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_order_manage_item, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            viewHolder.tv_state = convertView.findViewById(R.id.tv_state);
            viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            viewHolder.tv_teacher_name = convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.tv_buy_state = convertView.findViewById(R.id.tv_buy_state);
            viewHolder.tv_stuty_num = convertView.findViewById(R.id.tv_stuty_num);
            viewHolder.tv_point = convertView.findViewById(R.id.tv_point);
            viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewHolder);//设置一个ViewHolder
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//总是拿到ViewHolder里的实例对象
        }
        //设置标题
        viewHolder.tv_title.setText(mList.get(position).title);//课程标题
        //订单号
        viewHolder.tv_num.setText("订单号："+mList.get(position).order_no);
        //订单时间
        viewHolder.tv_time.setText(mList.get(position).create_time);
        //主讲老师
        viewHolder.tv_teacher_name.setText("主讲老师："+mList.get(position).nickname);
        //学习人数
        viewHolder.tv_stuty_num.setText(mList.get(position).buy_number + "人学习过");
        //评分
        viewHolder.tv_point.setText(mList.get(position).point+"分");
        //价格
        viewHolder.tv_price.setText(mList.get(position).total_price.substring(0, mList.get(position).total_price.length() - 1));
        //设置订单状态
        viewHolder.tv_buy_state.setVisibility(View.VISIBLE);
        // These are separate ifs on one status string; only "0", "1", "2" and "4" set the labels,
        // so any other status leaves both texts as the recycled view last had them.
        if ("0".equals(mList.get(position).status)){
            //待付款 （立即付款）
            viewHolder.tv_buy_state.setText("立即付款");
            viewHolder.tv_state.setText("未付款");
        }
        if ("1".equals(mList.get(position).status)){
            //已付款 待评价（立即评价 ）
            viewHolder.tv_buy_state.setText("立即评价");
            viewHolder.tv_state.setText("待评价");
        }
        if ("2".equals(mList.get(position).status)){
            //评价完成 显示已完成
            viewHolder.tv_buy_state.setVisibility(View.INVISIBLE);
            viewHolder.tv_state.setText("已完成");
        }
        if ("4".equals(mList.get(position).status)){
            //已取消（再次购买）
            viewHolder.tv_buy_state.setText("再次购买");
            viewHolder.tv_state.setText("已取消");
        }
        //点击按钮按订单状态跳转
        viewHolder.tv_buy_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The status is read when the click happens, not when the row was bound, so a
                // changed list item takes effect without rebinding; a null status makes the switch
                // throw NullPointerException.
                String status_what = mList.get(position).status;
                switch (status_what){
                    case "0":
                        //跳转到支付页面
                        intent = new Intent(context, PayActivity.class);
                        // The total_price string goes through unchanged, including the last
                        // character the row text drops; order_no travels under "order_id" and the
                        // record's id under "order_id2".
                        intent.putExtra("pay_num",mList.get(position).total_price);
                        intent.putExtra("order_id",mList.get(position).order_no);
                        intent.putExtra("order_id2",mList.get(position).id);
                        context.startActivity(intent);
                        break;
                    case "1":
                        //跳转到评价页面
                        intent = new Intent(context, AddLessonCommentActivity.class);

                        intent.putExtra("lesson_title",mList.get(position).title);
                        intent.putExtra("price",mList.get(position).price);
                        intent.putExtra("stuty_num",mList.get(position).buy_number);
                        intent.putExtra("poin",mList.get(position).point);
                        // Here "order_id" carries the record's id, whereas the payment screen
                        // receives order_no under that key.
                        intent.putExtra("order_id",mList.get(position).id);
                        intent.putExtra("lesson_id",mList.get(position).lesson_id);
                        // The host is prefixed here only when figure is not already a full
                        // address, with the same "http" check as done for the row image.
                        intent.putExtra("imageUrl", mList.get(position).figure.contains("http") ? mList.get(position).figure : Constants.URL+mList.get(position).figure);

                        context.startActivity(intent);
                        break;
                    // Status "2" has no case, and other unlisted statuses also fall out of the
                    // switch without starting any activity.
                    case "4":
                        //跳转到详情页面
                        String lesson_type = mList.get(position).type;
                        // Types "0" to "5" open DetailLessonAcitivity1 to 6, each receiving guid
                        // and lesson_id as course_id. Any other type does nothing. A null type throws
                        // NullPointerException.
                        switch (lesson_type){
                            case "0":
                                Intent intent_type_0 = new Intent(context, DetailLessonAcitivity1.class);
                                intent_type_0.putExtra("guid",mList.get(position).guid);
                                intent_type_0.putExtra("course_id",mList.get(position).lesson_id);
                                context.startActivity(intent_type_0);
                                break;
                            case "1":
                                Intent intent_type_1 = new Intent(context, DetailLessonAcitivity2.class);
                                intent_type_1.putExtra("guid",mList.get(position).guid);
                                intent_type_1.putExtra("course_id",mList.get(position).lesson_id);
                                context.startActivity(intent_type_1);
                                break;
                            case "2":
                                Intent intent_type_2 = new Intent(context, DetailLessonAcitivity3.class);
                                intent_type_2.putExtra("guid",mList.get(position).guid);
                                intent_type_2.putExtra("course_id",mList.get(position).lesson_id);
                                context.startActivity(intent_type_2);
                                break;
                            case "3":
                                Intent intent_type_3 = new Intent(context, DetailLessonAcitivity4.class);
                                intent_type_3.putExtra("guid",mList.get(position).guid);
                                intent_type_3.putExtra("course_id",mList.get(position).lesson_id);
                                context.startActivity(intent_type_3);
                                break;
                            case "4":
                                Intent intent_type_4 = new Intent(context, DetailLessonAcitivity5.class);
                                intent_type_4.putExtra("guid",mList.get(position).guid);
                                intent_type_4.putExtra("course_id",mList.get(position).lesson_id);
                                context.startActivity(intent_type_4);
                                break;
                            case "5":
                                Intent intent_type_5 = new Intent(context, DetailLessonAcitivity6.class);
                                intent_type_5.putExtra("guid",mList.get(position).guid);
                                intent_type_5.putExtra("course_id",mList.get(position).lesson_id);
                                context.startActivity(intent_type_5);
                                break;
                        }
                        break;
                }
            }
        });



        //设置图片
        if (mList.get(position).figure.contains("http")){
            myImageLoader.DisplayImage(mList.get(position).figure, viewHolder.iv_pic);
        }else {
            myImageLoader.DisplayImage(Constants.URL+mList.get(position).figure, viewHolder.iv_pic);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; being an inner class, each holder also keeps a reference to
     * its adapter.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_num;
        TextView tv_state;
        TextView tv_time;
        TextView tv_teacher_name;
        TextView tv_buy_state;
        TextView tv_stuty_num;
        TextView tv_point;
        TextView tv_price;
        ImageView iv_pic;
    }
}
