/*
 * Backs a city picker in which each row is a group header followed by buttons for that group's
 * cities. getView builds the buttons afresh from the son list on every bind. A tap on a city
 * button, or on the header of a group with no cities, goes through selectCity, which puts the name
 * and id in a result Intent and finishes the hosting Activity. The Activity is used only for that
 * result and finish, while the Context inflates rows and creates the buttons.
 */
package com.edu.ljl.kt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.bean.CityListItem;
import com.edu.ljl.kt.bean.childbean.CityListResultItem;
import com.edu.ljl.kt.bean.childbean.CityListSonItem;

import java.util.List;

/**
 * 选择城市: one row per group (its name as a header, its cities under it). Tapping a city sends
 * its name and id back to the caller (extras "name" and "id", RESULT_OK) and closes the screen.
 * A group without cities is itself selectable.
 */
public class SelectCityAdapter extends BaseAdapter {

    private Activity activity;
    private Context context;
    /**
     * The whole reply; the rows are its result list.
     */
    private CityListItem cityListItem;
    public List<CityListResultItem> mList;

    public SelectCityAdapter(Activity activity, Context context, CityListItem cityListItem,
                             List<CityListResultItem> list) {
        this.activity = activity;
        this.context = context;
        this.cityListItem = cityListItem;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives. getItem
        // and getView still assume a non-null list and a valid position.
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
            convertView = View.inflate(context, R.layout.item_select_city_adapter, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.layout_city = (LinearLayout) convertView.findViewById(R.id.layout_city);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CityListResultItem item = mList.get(position);
        viewHolder.tv_name.setText(item.name);
        // 城市按钮每次重建, 复用的行不会留下上一组的城市
        viewHolder.layout_city.removeAllViews();
        // When the son list is null or empty, the header itself is the choice. The final item
        // captured by the listener supplies its name and id.
        if (item.son == null || item.son.size() == 0) {
            viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCity(item.name, item.id);
                }
            });
        } else {
            viewHolder.tv_name.setOnClickListener(null);
            // setOnClickListener marks the view clickable even when it is given null. Clickable is
            // therefore cleared afterwards, so a recycled header of a group with cities does not
            // react to taps.
            viewHolder.tv_name.setClickable(false);
            for (final CityListSonItem son : item.son) {
                // One TextView is created per city on every bind. Its styling is set in code
                // because these views are not inflated from a layout.
                TextView tv_city = new TextView(context);
                tv_city.setText(son.name);
                tv_city.setTextColor(Color.parseColor("#333333"));
                tv_city.setTextSize(15);
                // Padding is in pixels and the text size is in scaled pixels, which are the units
                // setPadding and setTextSize(float) take.
                tv_city.setPadding(36, 24, 36, 24);
                tv_city.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCity(son.name, son.id);
                    }
                });
                // Full width with wrap-content height stacks the city buttons one per line inside
                // layout_city.
                viewHolder.layout_city.addView(tv_city, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return convertView;
    }

    /**
     * 返回所选城市给调用者 (HomepageFragment 读取 name 和 id)
     */
    private void selectCity(String name, String id) {
        Intent data = new Intent();
        data.putExtra("name", name);
        data.putExtra("id", id);
        // The result must be set before finish so the caller receives name and id in
        // onActivityResult.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    static class ViewHolder {
        TextView tv_name;
        LinearLayout layout_city;
    }
}
