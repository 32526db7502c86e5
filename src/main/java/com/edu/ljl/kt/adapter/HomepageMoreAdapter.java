/*
 * Binds a list of CourseDataItem records to grid cells inflated from gv_homepage_more_item,
 * reusing each cell's child views through a ViewHolder stored as the view's tag. For each row,
 * getView builds the image address, fills teacher, rating, grade-and-subject, title and price,
 * sizes the rating bar to the star drawable's height, and hands the image load to the shared
 * ImgLoadUtil instance.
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

public class HomepageMoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list itself rather than a copy, so getCount and getView read whatever the
     * list holds when the grid redraws.
     */
    public List<CourseDataItem> mList;
    private ImgLoadUtil imgLoadUtil;//自定义加载图片的封装类
    /**
     * Shared by all rows and overwritten on every getView call; it stays 0 until a star decode
     * succeeds.
     */
    private int starsImgHeight;

    public HomepageMoreAdapter(Context context, List<CourseDataItem> mList) {
        super();
        this.context = context;
        this.mList = mList;
        imgLoadUtil = ImgLoadUtil.getInstance();//自定义加载图片的封装类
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
        // A null convertView means no recycled cell exists, so one is inflated and its views are
        // looked up once; otherwise the tagged holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.gv_homepage_more_item, null);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
            viewHolder.tv_teacher_name = convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.tv_subject_name = convertView.findViewById(R.id.tv_subject_name);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            viewHolder.rb_rating = convertView.findViewById(R.id.rb_rating);
            convertView.setTag(viewHolder);//设置一个ViewHolder
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//总是拿到ViewHolder里的实例对象
        }

        String url;

        // A figure containing "http" anywhere is used unchanged; otherwise Constants.URL is
        // prefixed, so "img/a.png" becomes Constants.URL + "img/a.png".
        if (mList.get(position).figure.contains("http")){
            url = mList.get(position).figure;
        }else {
            url = Constants.URL + mList.get(position).figure;
        }
        //设置教师姓名
        viewHolder.tv_teacher_name.setText(mList.get(position).nickname);
        //设置点赞星级
        if (mList.get(position).point!=null){
            // The point string is parsed as a float, so "4.5" shows four and a half stars; text
            // that does not parse throws NumberFormatException.
            viewHolder.rb_rating.setRating(Float.valueOf(mList.get(position).point));
        }else {
            viewHolder.rb_rating.setRating(0);
        }

        //设置年级 科目
        if (mList.get(position).section_name!=null){
            viewHolder.tv_subject_name.setVisibility(View.VISIBLE);
            viewHolder.tv_subject_name.setText(mList.get(position).section_name+mList.get(position).subject_name);
        }else {
            // INVISIBLE rather than GONE keeps the label's space in the layout; the visible branch
            // concatenates section and subject with no separator.
            viewHolder.tv_subject_name.setVisibility(View.INVISIBLE);
        }

        //动态获取星星图点的高
        try {
            // The drawable is decoded on every getView call; if decoding or getHeight fails, the
            // exception is caught and starsImgHeight keeps its previous value.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_star_select);
            starsImgHeight = bmp.getHeight();//获取点赞星図文件中的高
        } catch (Exception e) {
            e.printStackTrace();
        }
        //为星级图片控件重設宽高
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.rb_rating.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The bar's height is forced to one star image's height, and the cast requires the bar's
        // parent in the item layout to be a RelativeLayout.
        lp.height = starsImgHeight;
        viewHolder.rb_rating.setLayoutParams(lp);

        viewHolder.tv_title.setText(mList.get(position).title);
        // The last character of price is dropped before the yuan sign is added, so "12.50" shows
        // as "￥12.5"; an empty price throws StringIndexOutOfBoundsException.
        viewHolder.tv_price.setText("￥" + mList.get(position).price.substring(0, mList.get(position).price.length() - 1));
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);

        return convertView;
    }

    /**
     * Caches one cell's child views so recycled cells skip findViewById.
     */
    static class ViewHolder {
        TextView tv_title;
        TextView tv_price;
        TextView tv_teacher_name;
        TextView tv_subject_name;
        ImageView iv_pic;
        RatingBar rb_rating;
    }
}
