/*
 * Shows a province, city or district list as plain text rows, one areaname per row, reusing row
 * views through a ViewHolder. getItem returns the AreaListResultItem itself, so a click handler
 * can read the chosen area by position.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.bean.childbean.AreaListResultItem;

import java.util.List;

/**
 * 省/市/区 下拉列表: one area name per row. The popup's item click (in the caller) does the
 * selection, so the rows take no clicks themselves.
 */
public class SelectAreaAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public so the caller can refill the list. getCount reads its size directly, so the list must
     * not be null.
     */
    public List<AreaListResultItem> mList;

    public SelectAreaAdapter(Context context, List<AreaListResultItem> list) {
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

    /**
     * Only the name is bound. The row sets no listener of its own, so clicks reach the list view's
     * item handler.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_select_area_adapter, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(mList.get(position).areaname);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
