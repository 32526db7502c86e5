/*
 * Fills grid cells with ExamLessonItem cards, reusing the gv_homepage_api_item_1 layout and a
 * cached ViewHolder. Each bind first fixes the rating bar's height to the height of the
 * icon_star_select drawable. It then builds the image URL from figure and writes the title, the
 * price after a currency sign, the nickname and the parsed rating. Last, it asks the shared
 * ImgLoadUtil to load the cover into the ImageView.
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
import com.edu.ljl.kt.bean.childbean.ExamLessonItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

/**
 * GridView使用数据适配器
 */
public class GvHomePageApiAdapter3 extends BaseAdapter {
    private Context context;
    /**
     * Holds the list passed to the constructor, not a copy; the item count and the bound data
     * follow its current contents.
     */
    private List<ExamLessonItem> mList;
    private ImgLoadUtil imgLoadUtil;
    /**
     * Zero until a decode succeeds. Each bind overwrites it, and if a decode throws, the height
     * from the previous successful bind is used.
     */
    private int starsImgHeight;//星星背景图片高度

    public GvHomePageApiAdapter3(Context context, List<ExamLessonItem> mList) {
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
        // The drawable is decoded again on every bind. A failure is only printed, and layout goes
        // on with the stored height.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_star_select);
            starsImgHeight = bmp.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast requires a RelativeLayout parent, or ClassCastException is thrown. The rating
        // bar's height is set to one star and its width wraps its content.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rb_rating.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = starsImgHeight;
        viewHolder.rb_rating.setLayoutParams(lp);
        String url;
        // Any figure containing "http" is treated as a complete URL. Anything else gets
        // Constants.URL in front, e.g. "img/x.jpg" becomes Constants.URL + "img/x.jpg".
        if (mList.get(position).figure.contains("http")) {
            url = mList.get(position).figure;
        } else {
            url = Constants.URL + mList.get(position).figure;
        }
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_price.setText("￥" + mList.get(position).price);
        viewHolder.tv_teacher_name.setText(mList.get(position).nickname);
        // Float.valueOf parses the point string, e.g. "4" gives four stars. A non-numeric string
        // throws NumberFormatException.
        viewHolder.rb_rating.setRating(Float.valueOf(mList.get(position).point));
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title, tv_price, tv_teacher_name;
        RatingBar rb_rating;
        ImageView iv_pic;
    }
}
