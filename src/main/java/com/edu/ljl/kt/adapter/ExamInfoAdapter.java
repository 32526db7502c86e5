/*
 * Renders multiple-choice questions, each with three to five lettered options parsed from a JSON
 * answer string, an optional picture and a radio group. The letter the user checks is stored per
 * list position in mapAnser. getView restores the stored letter whenever a row is bound, so a
 * choice survives view recycling. getJson turns the stored letters into a JSON array of
 * one-element arrays.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.bean.childbean.ExamCourseListItem;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamInfoAdapter extends BaseAdapter {

    private Context mContext;
    public List<ExamCourseListItem> mList;
    /**
     * Checked letter (A to E) keyed by list position; a position that was never answered has no
     * entry.
     */
    private Map<Integer, String> mapAnser = new HashMap<>();
    private MyImageLoader myImageLoader;

    public ExamInfoAdapter(Context context, List<ExamCourseListItem> mList) {
        this.mContext = context;
        this.mList = mList;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.exam_info_item, null);
            holder.rb_1 = (RadioButton) convertView.findViewById(R.id.rb_1);
            holder.rb_2 = (RadioButton) convertView.findViewById(R.id.rb_2);
            holder.rb_3 = (RadioButton) convertView.findViewById(R.id.rb_3);
            holder.rb_4 = (RadioButton) convertView.findViewById(R.id.rb_4);
            holder.rb_5 = (RadioButton) convertView.findViewById(R.id.rb_5);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.radio_group = (RadioGroup) convertView.findViewById(R.id.radio_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbering is one-based, so position 0 shows "1. ".
        int index = position + 1;
        holder.tv_index.setText(index + ". ");
        holder.tv_title.setText(mList.get(position).title);
        try {
            // The option count comes from splitting the raw answer text on commas, not from the
            // parsed keys. For example, {"A":"x","B":"y","C":"z"} splits into 3 parts and takes
            // case 3, and a comma inside an option's text raises the count.
            JSONObject jsonObject = new JSONObject(mList.get(position).answer);
            // A count other than 3, 4 or 5 matches no case, so the row keeps whatever option texts
            // and visibility it already had.
            switch (mList.get(position).answer.split(",").length) {
                // rb_1 to rb_3 are never hidden. Each case sets the visibility of rb_4 and rb_5
                // itself, because a recycled row may have had them hidden or shown.
                case 3:
                    String A = jsonObject.getString("A");
                    String B = jsonObject.getString("B");
                    String C = jsonObject.getString("C");
                    holder.rb_1.setText("A. " + A);
                    holder.rb_2.setText("B. " + B);
                    holder.rb_3.setText("C. " + C);
                    holder.rb_4.setVisibility(View.GONE);
                    holder.rb_5.setVisibility(View.GONE);
                    break;
                case 4:
                    String A2 = jsonObject.getString("A");
                    String B2 = jsonObject.getString("B");
                    String C2 = jsonObject.getString("C");
                    String D2 = jsonObject.getString("D");
                    holder.rb_1.setText("A. " + A2);
                    holder.rb_2.setText("B. " + B2);
                    holder.rb_3.setText("C. " + C2);
                    holder.rb_4.setText("D. " + D2);
                    holder.rb_4.setVisibility(View.VISIBLE);
                    holder.rb_5.setVisibility(View.GONE);
                    break;
                case 5:
                    String A3 = jsonObject.getString("A");
                    String B3 = jsonObject.getString("B");
                    String C3 = jsonObject.getString("C");
                    String D3 = jsonObject.getString("D");
                    String E3 = jsonObject.getString("E");
                    holder.rb_1.setText("A. " + A3);
                    holder.rb_2.setText("B. " + B3);
                    holder.rb_3.setText("C. " + C3);
                    holder.rb_4.setText("D. " + D3);
                    holder.rb_5.setText("E. " + E3);
                    holder.rb_4.setVisibility(View.VISIBLE);
                    holder.rb_5.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            // A missing letter key or malformed JSON is printed and ignored; option texts set
            // before the failure remain.
            e.printStackTrace();
        }
        // An empty img hides the picture; a value containing "http" is loaded as it is, and any
        // other value is prefixed with Constants.URL.
        if (!"".equals(mList.get(position).img)) {
            holder.iv_pic.setVisibility(View.VISIBLE);
            if (mList.get(position).img.contains("http")) {
                myImageLoader.DisplayImage(mList.get(position).img, holder.iv_pic);
            } else {
                myImageLoader.DisplayImage(Constants.URL + mList.get(position).img, holder.iv_pic);
            }
        } else {
            holder.iv_pic.setVisibility(View.GONE);
        }

        // The old listener is removed first because it still holds the position of the row this
        // view showed before. Without this, the check calls below would record this row's restored
        // answer under that old position.
        holder.radio_group.setOnCheckedChangeListener(null);
        String saved = mapAnser.get(position);
        if ("A".equals(saved)) {
            holder.radio_group.check(holder.rb_1.getId());
        } else if ("B".equals(saved)) {
            holder.radio_group.check(holder.rb_2.getId());
        } else if ("C".equals(saved)) {
            holder.radio_group.check(holder.rb_3.getId());
        } else if ("D".equals(saved)) {
            holder.radio_group.check(holder.rb_4.getId());
        } else if ("E".equals(saved)) {
            holder.radio_group.check(holder.rb_5.getId());
        } else {
            // With no saved letter the group is cleared, so a recycled view does not show the
            // previous question's choice.
            holder.radio_group.clearCheck();
        }
        // The anonymous listener needs a final variable to capture the holder.
        final ViewHolder finalHolder = holder;
        holder.radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the checked button back to its letter. clearCheck reports -1, which matches
                // no button, so the map keeps any earlier entry.
                if (checkedId == finalHolder.rb_1.getId()) {
                    mapAnser.put(position,"A");
                } else if (checkedId == finalHolder.rb_2.getId()) {
                    mapAnser.put(position,"B");
                } else if (checkedId == finalHolder.rb_3.getId()) {
                    mapAnser.put(position,"C");
                } else if (checkedId == finalHolder.rb_4.getId()) {
                    mapAnser.put(position,"D");
                } else if (checkedId == finalHolder.rb_5.getId()) {
                    mapAnser.put(position,"E");
                }
            }
        });
        return convertView;
    }

    /**
     * Builds one single-element array per answered question; for example, A at position 0 and C at
     * position 2 give [["A"],["C"]]. The order is whatever HashMap iteration over the values
     * yields, and unanswered positions are skipped, so entries carry no position.
     */
    public String getJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            List<String> list = new ArrayList<>(mapAnser.values());
            for (int i = 0; i < list.size(); i++) {
                JSONArray jsonArray1 = new JSONArray();
                jsonArray1.put(list.get(i));
                jsonArray.put(jsonArray1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }


    /**
     * Static holder that caches the row's views; it keeps no reference to the adapter.
     */
    static class ViewHolder {
        RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
        TextView tv_title;
        TextView tv_index;
        ImageView iv_pic;
        RadioGroup radio_group;
    }

}
