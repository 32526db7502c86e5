/*
 * Fills grid cells with lesson cards from a list of BaseLessonItem. Each card shows the title, the
 * price after a currency sign, the teacher nickname, a star rating parsed from the point string,
 * an optional subject name, and a cover image loaded through the shared ImgLoadUtil instance.
 * Cells are reused through a ViewHolder kept in the view's tag. On every bind, the rating bar's
 * height is set to the height of the icon_star_select drawable, decoded again and stored in
 * starsImgHeight.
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
import com.edu.ljl.kt.bean.childbean.BaseLessonItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

public class GvHomePageApiAdapter1 extends BaseAdapter {
    public List<BaseLessonItem> mList;
    private Context context;
    private ImgLoadUtil imgLoadUtil;
    /**
     * Starts at 0. Each getView overwrites it with the decoded star image's height. If decoding
     * throws, the last stored value is applied instead, which is 0 on the first call.
     */
    private int starsImgHeight;//星星背景图片高度

    public GvHomePageApiAdapter1(Context context, List<BaseLessonItem> list) {
        this.context = context;
        this.mList = list;
        // The image loader comes from ImgLoadUtil.getInstance rather than being built per adapter.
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
        final ViewHolder viewHolder;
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
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_price.setText("￥" + mList.get(position).price);
        viewHolder.tv_teacher_name.setText(mList.get(position).nickname);
        // point is a string parsed with Float.valueOf, so "4.5" gives four and a half stars and a
        // non-numeric value throws NumberFormatException.
        viewHolder.rb_rating.setRating(Float.valueOf(mList.get(position).point));
        //设置图片
        if (mList.get(position).figure.contains("http")) {
            // A figure that contains "http" anywhere is loaded as given. Any other value is
            // treated as a relative path and prefixed with Constants.URL.
            imgLoadUtil.displayEspImage(mList.get(position).figure, viewHolder.iv_pic, 2);
        } else {
            imgLoadUtil.displayEspImage(Constants.URL + mList.get(position).figure, viewHolder.iv_pic, 2);
        }
        // The star drawable is decoded on every bind. Any exception is only printed, and the
        // previous starsImgHeight is kept.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_star_select);
            starsImgHeight = bmp.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null subject name uses INVISIBLE rather than GONE, so the view still takes up its
        // space and the card layout does not shift.
        if (mList.get(position).subject_name != null) {
            viewHolder.tv_subject_name.setText(mList.get(position).subject_name);
            viewHolder.tv_subject_name.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_subject_name.setVisibility(View.INVISIBLE);
        }
        // The cast requires the rating bar's parent in the item layout to be a RelativeLayout,
        // otherwise it throws ClassCastException. The width wraps its content and the height
        // matches one star image.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rb_rating.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = starsImgHeight;
        viewHolder.rb_rating.setLayoutParams(lp);
        return convertView;

    }

    static class ViewHolder {
        TextView tv_title, tv_price, tv_teacher_name, tv_subject_name;
        RatingBar rb_rating;
        ImageView iv_pic;
    }

}
