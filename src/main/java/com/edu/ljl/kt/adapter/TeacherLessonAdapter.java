/*
 * Binds a teacher's lessons into list rows showing title, price prefixed with ￥, teacher nickname,
 * a star rating and a cover image. Images load through the MyImageLoader passed in by the caller.
 * On each bind, the rating bar's height is set to the height of the selected-star drawable so the
 * bar is one star tall.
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
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultLessonListItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

public class TeacherLessonAdapter extends BaseAdapter {
	private Context context;
	public List<TeacherHomepageResultLessonListItem>mList;
	private MyImageLoader  imageLoader;
	private int starsImgHeight;
	public TeacherLessonAdapter(Context context,List<TeacherHomepageResultLessonListItem>mList,MyImageLoader imageLoader) {
	    this.context=context;
	    this.mList=mList;
	    this.imageLoader=imageLoader;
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
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.techer_lesson_list_item, null);
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_teacher_name=(TextView) convertView.findViewById(R.id.tv_teacher_name);
			viewHolder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.rb_rating=(RatingBar) convertView.findViewById(R.id.rb_rating);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(mList.get(position).title);
		viewHolder.tv_price.setText("￥"+mList.get(position).price);
		viewHolder.tv_teacher_name.setText(mList.get(position).nickname);
		// An empty point shows zero stars; otherwise it is parsed as a float, e.g. "4.5" gives
		// four and a half stars. A null or non-numeric point throws here.
		if(!"".equals(mList.get(position).point)){
			viewHolder.rb_rating.setRating(Float.valueOf(mList.get(position).point));
		}else{
			viewHolder.rb_rating.setRating(0);
		}
		// Figures containing "http" are used as full URLs; others are prefixed with Constants.URL.
		if(mList.get(position).figure.contains("http")){
			imageLoader.DisplayImage(mList.get(position).figure, viewHolder.iv_pic);
		}else{
			imageLoader.DisplayImage(Constants.URL+mList.get(position).figure, viewHolder.iv_pic);
		}
		try{
			// The drawable is decoded on every bind just to read its height; if decoding throws,
			// starsImgHeight keeps its last value, which is 0 before any success.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_star_select);
			starsImgHeight=bmp.getHeight();
		}catch(Exception e){
			e.printStackTrace();
		}
		// The cast requires rb_rating's parent in techer_lesson_list_item to be a RelativeLayout;
		// the height applied is the decoded bitmap's height in pixels.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) viewHolder.rb_rating.getLayoutParams();
		lp. width= RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height=starsImgHeight;
		viewHolder.rb_rating.setLayoutParams(lp);
		return convertView;
	}
	static class ViewHolder{
		TextView tv_title,tv_price,tv_teacher_name;
		ImageView iv_pic;
		RatingBar rb_rating;
	}
}
