/*
 * Fills grid cells with AuxLessonItem cards using the same gv_homepage_api_item_1 layout as the
 * other lesson adapters. Each bind resolves the figure to a full image URL and pins the rating
 * bar's height to the height of the icon_star_select drawable. It then sets the nickname, the
 * parsed rating, the title and the price after a currency sign. The image is loaded through the
 * shared ImgLoadUtil last. Views are recycled through a ViewHolder stored as the view tag.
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
import com.edu.ljl.kt.bean.childbean.AuxLessonItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

/**
 * GridView使用数据适配器
 */
public class GvHomePageApiAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Kept as the caller's list with no copy; getCount and getView read it at call time.
     */
    private List<AuxLessonItem> mList;
    private ImgLoadUtil imgLoadUtil;
    /**
     * Starts at 0 and is refreshed from the decoded star drawable on every bind. If decoding
     * fails, the last stored height is used.
     */
    private int starsImgHeight;//星星背景图片高度


    public GvHomePageApiAdapter2(Context context, List<AuxLessonItem> mList) {
        this.context = context;
        this.mList = mList;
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
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.rb_rating = convertView.findViewById(R.id.rb_rating);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A figure containing "http" anywhere is used as the URL unchanged. Otherwise
        // Constants.URL is prefixed to the relative path.
        String url;
        if (mList.get(position).figure.contains("http")) {
            url = mList.get(position).figure;
        } else {
            url = Constants.URL + mList.get(position).figure;
        }
        // Decoded on every getView call. An exception is printed and swallowed, so binding goes on
        // with the previous height.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_star_select);
            starsImgHeight = bmp.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rating bar must sit in a RelativeLayout for this cast to succeed. Its height is
        // fixed to one star image and its width wraps the stars.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rb_rating.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = starsImgHeight;
        viewHolder.rb_rating.setLayoutParams(lp);
        viewHolder.tv_teacher_name.setText(mList.get(position).nickname);
        // The point string goes through Float.valueOf, so "3" shows three stars and text that is
        // not a number throws NumberFormatException.
        viewHolder.rb_rating.setRating(Float.valueOf(mList.get(position).point));
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_price.setText("￥" + mList.get(position).price);
        // The number 2 is passed through to displayEspImage unchanged, the same as in the other
        // grid adapters.
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_price, tv_teacher_name;
        RatingBar rb_rating;
        ImageView iv_pic;
    }
}
