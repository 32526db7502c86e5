/*
 * Shows a grid of teacher certification pictures from an array of image addresses, one cell per
 * entry, each loaded through MyImageLoader. An entry containing "http" loads as given, and any
 * other entry gets Constants.URL in front.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.Constants;

public class TeacherAuthPicAdapter extends BaseAdapter {

    private Context context;
    public String[] picAuth;
    private MyImageLoader imageLoader;

    public TeacherAuthPicAdapter(Context context, String[] picAuth) {
        this.context = context;
        this.picAuth = picAuth;
        imageLoader = new MyImageLoader(context);
    }

    @Override
    public int getCount() {
        return picAuth.length;
    }

    @Override
    public Object getItem(int position) {
        return picAuth[position];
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
            convertView = View.inflate(context,
                    R.layout.gv_teacher_auth_pic_item, null);
            viewHolder.iv_auth_pic = (ImageView) convertView
                    .findViewById(R.id.iv_auth_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For "/auth/1.jpg" the loader gets Constants.URL + "/auth/1.jpg". A null entry makes
        // contains throw.
        if (picAuth[position].contains("http")) {
            imageLoader.DisplayImage(picAuth[position], viewHolder.iv_auth_pic);
        } else {
            imageLoader.DisplayImage(Constants.URL + picAuth[position], viewHolder.iv_auth_pic);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_auth_pic;
    }
}
