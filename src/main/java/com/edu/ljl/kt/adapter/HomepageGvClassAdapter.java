/*
 * Fills grid cells with CourseDataItem course cards using the shared gv_homepage_api_item_1 layout
 * and a cached ViewHolder. Each bind builds the image URL from figure and sets the nickname and
 * the rating, treating a null point as zero stars. It shows or hides the subject label, fixes the
 * rating bar's height to the height of the icon_star_select drawable, and writes the title and a
 * price with its last character removed. The image is loaded through the shared ImgLoadUtil last.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

/**
 * GridView使用数据适配器
 */
public class HomepageGvClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and not copied from the constructor argument, so the adapter always shows the list's
     * current contents.
     */
    public List<CourseDataItem> mList;
    private ImgLoadUtil imgLoadUtil;
    /**
     * Starts at 0 and is refreshed on every bind from the decoded star drawable. A failed decode
     * leaves the previous value in place.
     */
    private int starsImgHeight;//星星背景图片高度

    public HomepageGvClassAdapter(Context context, List<CourseDataItem> dataList) {
        this.context = context;
        this.mList = dataList;
        imgLoadUtil = ImgLoadUtil.getInstance();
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
            convertView = View.inflate(context, R.layout.gv_homepage_api_item_1, null);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
            viewHolder.tv_teacher_name = convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.tv_subject_name = convertView.findViewById(R.id.tv_subject_name);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.rb_rating = convertView.findViewById(R.id.rb_rating);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A figure containing "http" anywhere is taken as a full URL. Any other value is prefixed
        // with Constants.URL.
        String url;
        if (mList.get(position).figure.contains("http")) {
            url = mList.get(position).figure;
        } else {
            url = Constants.URL + mList.get(position).figure;
        }
        viewHolder.tv_teacher_name.setText(mList.get(position).nickname);
        // A null point gives zero stars. A non-null point is parsed with Float.valueOf, which
        // throws NumberFormatException on non-numeric text.
        if (mList.get(position).point != null) {
            viewHolder.rb_rating.setRating(Float.valueOf(mList.get(position).point));
        } else {
            viewHolder.rb_rating.setRating(0);
        }
        // Visibility depends on section_name being non-null, but the text shown is subject_name.
        // When hidden, the label is INVISIBLE, so it keeps its space.
        if (mList.get(position).section_name != null) {
            viewHolder.tv_subject_name.setText(mList.get(position).subject_name);
            viewHolder.tv_subject_name.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_subject_name.setVisibility(View.INVISIBLE);
        }
        // The drawable is decoded on every bind. An exception is printed and the earlier height is
        // kept.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_star_select);
            starsImgHeight = bmp.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parent must be a RelativeLayout for this cast. The rating bar's height becomes one
        // star image and its width wraps its content.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rb_rating.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = starsImgHeight;
        viewHolder.rb_rating.setLayoutParams(lp);
        viewHolder.tv_title.setText(mList.get(position).title);
        // The last character of price is dropped before the currency sign is added, so "12.00"
        // shows as "￥12.0". An empty price makes substring throw StringIndexOutOfBoundsException.
        viewHolder.tv_price.setText("￥" + mList.get(position).price.substring(0, mList.get(position).price.length() - 1));
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_price, tv_teacher_name, tv_subject_name;
        RatingBar rb_rating;
        ImageView iv_pic;
    }
}
