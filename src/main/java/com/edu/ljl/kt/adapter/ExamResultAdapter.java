/*
 * Binds a list of graded exam questions to a list widget, one row per question. Each row shows a
 * 1-based index, the title, four option texts, the correct answers joined by commas, a right or
 * wrong panel, the chosen option as a checked box, and an optional picture. getView inflates
 * exam_result_list_item only when it gets no recycled view, and keeps the child views in a
 * ViewHolder stored as the view's tag. Recycled rows only rebind data, so each branch sets every
 * visibility and checkbox state. Otherwise a row could keep state from the item it showed before.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.bean.childbean.ExamResultResultList;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExamResultAdapter extends BaseAdapter {
    private Context mContext;
    private MyImageLoader myImageLoader;
    /**
     * Assigned directly from the constructor argument with no copy, so getCount and getView read
     * whatever the caller's list holds when they run.
     */
    public List<ExamResultResultList> mList;

    public ExamResultAdapter(Context context, List<ExamResultResultList> list) {
        this.mContext = context;
        this.mList = list;
        // A new loader is built for each adapter from the given context. It is used only to show
        // each row's picture.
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
        // The row position is the id, so ids follow list order and are not tied to the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child lookups happen only for a newly inflated view. A recycled view gets its cached
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.exam_result_list_item, null);
            viewHolder.layout_right = convertView
                    .findViewById(R.id.layout_right);
            viewHolder.layout_error = convertView
                    .findViewById(R.id.layout_error);
            viewHolder.cb_1 = convertView.findViewById(R.id.cb_1);
            viewHolder.cb_2 = convertView.findViewById(R.id.cb_2);
            viewHolder.cb_3 = convertView.findViewById(R.id.cb_3);
            viewHolder.cb_4 = convertView.findViewById(R.id.cb_4);
            viewHolder.tv_title = convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_index = convertView
                    .findViewById(R.id.tv_index);
            viewHolder.tv_answer_1 = convertView
                    .findViewById(R.id.tv_answer_1);
            viewHolder.tv_answer_2 = convertView
                    .findViewById(R.id.tv_answer_2);
            viewHolder.iv_pic = convertView
                    .findViewById(R.id.iv_pic);
            viewHolder.tv_answer_3 = convertView
                    .findViewById(R.id.tv_answer_3);
            viewHolder.tv_answer_4 = convertView
                    .findViewById(R.id.tv_answer_4);
            viewHolder.tv_right_answer = convertView
                    .findViewById(R.id.tv_right_answer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The displayed index is one-based, so position 0 shows "1. ".
        viewHolder.tv_index.setText(String.valueOf(position + 1) + ". ");
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_answer_1.setText(mList.get(position).answer_list.A);
        viewHolder.tv_answer_2.setText(mList.get(position).answer_list.B);
        viewHolder.tv_answer_3.setText(mList.get(position).answer_list.C);
        viewHolder.tv_answer_4.setText(mList.get(position).answer_list.D);
        // Copies the right_answer array into a list so it can be joined. For example {"A","C"}
        // displays as "A,C", and an empty array leaves the text empty.
        List<String> right_as = new ArrayList<>();
        for (int i = 0; i < mList.get(position).right_answer.length; i++) {
            right_as.add(mList.get(position).right_answer[i]);
        }
        viewHolder.tv_right_answer.setText(StringUtils.join(right_as.toArray(), ","));
        // Only an is_right value of exactly 1 shows the right panel. Any other value shows the
        // error panel, and the other panel is always set to GONE.
        if (mList.get(position).is_right == 1) {
            viewHolder.layout_right
                    .setVisibility(View.VISIBLE);
            viewHolder.layout_error
                    .setVisibility(View.GONE);
        } else {
            viewHolder.layout_error
                    .setVisibility(View.VISIBLE);
            viewHolder.layout_right
                    .setVisibility(View.GONE);
        }

        // Only answer[0] is compared, so at most one of the four boxes ends up checked. For
        // example answer {"B"} checks cb_2 and clears the rest. A null answer clears all four.
        if (mList.get(position).answer != null) {
            if ("A".equals(mList.get(position).answer[0])) {
                viewHolder.cb_1.setChecked(true);
            } else {
                viewHolder.cb_1.setChecked(false);
            }
            if ("B".equals(mList.get(position).answer[0])) {
                viewHolder.cb_2.setChecked(true);
            } else {
                viewHolder.cb_2.setChecked(false);
            }
            if ("C".equals(mList.get(position).answer[0])) {
                viewHolder.cb_3.setChecked(true);
            } else {
                viewHolder.cb_3.setChecked(false);
            }
            if ("D".equals(mList.get(position).answer[0])) {
                viewHolder.cb_4.setChecked(true);
            } else {
                viewHolder.cb_4.setChecked(false);
            }
        } else {
            viewHolder.cb_1.setChecked(false);
            viewHolder.cb_2.setChecked(false);
            viewHolder.cb_3.setChecked(false);
            viewHolder.cb_4.setChecked(false);
        }
        // The picture is shown for any img other than the empty string. An img containing "http"
        // anywhere is loaded as given, and any other value is loaded with Constants.URL prefixed,
        // e.g. "/a.png" becomes Constants.URL + "/a.png".
        if (!"".equals(mList.get(position).img)) {
            viewHolder.iv_pic.setVisibility(View.VISIBLE);
            if (mList.get(position).img.contains("http")) {
                myImageLoader.DisplayImage(mList.get(position).img,
                        viewHolder.iv_pic);
            } else {
                myImageLoader.DisplayImage(
                        Constants.URL + mList.get(position).img,
                        viewHolder.iv_pic);
            }
        } else {
            viewHolder.iv_pic.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        LinearLayout layout_right, layout_error;
        CheckBox cb_1, cb_2, cb_3, cb_4;
        TextView tv_title, tv_index, tv_as_1, tv_as_2, tv_as_3, tv_as_4,
                tv_answer_1, tv_answer_2, tv_answer_3, tv_answer_4,
                tv_right_answer;
        ImageView iv_pic;
    }

}
