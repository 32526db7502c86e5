/*
 * Binds a teacher's posts into list rows and sends a like request when a row's like area is
 * tapped. getView fills a recycled row through ViewHolder, shows the avatar, and hands the post's
 * comma-separated picture paths to a DynamicPicAdapter in the row's grid. A tap raises the shown
 * like count and copies the shared params map into a GiveUpThread. That thread posts the request
 * off the UI thread and passes the reply to handler as message 49, where it is parsed and shown as
 * a toast. Image paths without "http" are prefixed with Constants.URL.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultBbsListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.app.Constants;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherDynamicAdapter extends BaseAdapter {
	private Context context;
	public List<TeacherHomepageResultBbsListItem>mList;
	ViewHolder viewHolder;
	private ImgLoadUtil imgLoadUtil;
	private String[]daynamicPicStr;
	private String daynamicPic;
	private RegistFinishItem registFinishItem;
	private Map<String,String>params;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the adapter; that thread must have one, and handleMessage runs there, which lets
	 * it show toasts.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 49:
				registFinishItem=new RegistFinishItem();
				try{
					// Parse errors, including a null reply, are caught and only printed, so no
					// toast is shown for them.
					registFinishItem=JSON.parseObject(msg.obj.toString(),RegistFinishItem.class);
					// Only errcode exactly "SUCCESS" counts as success; any other code shows the
					// server's errmsg instead.
					if("SUCCESS".equals(registFinishItem.errcode)){
						ToastUtil.showToast("点赞成功");
					}else{
						ToastUtil.showToast(registFinishItem.errmsg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		};
	};
	public TeacherDynamicAdapter(Context context,List<TeacherHomepageResultBbsListItem>mList) {
		this.context=context;
		this.mList=mList;
		imgLoadUtil=ImgLoadUtil.getInstance();
		registFinishItem=new RegistFinishItem();
		params=new HashMap<String, String>();
		// The token is read once here, and every like request from this adapter reuses it, so a
		// later token change is not picked up until a new adapter is made.
		params.put("token", SPUtils.getString("Token", ""));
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
		// viewHolder is a field shared by all rows, so it only describes the current row until the
		// next getView call.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.list_dynamic_teacher_item, null);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_info=(TextView) convertView.findViewById(R.id.tv_info);
			viewHolder.tv_browse=(TextView) convertView.findViewById(R.id.tv_browse);
			viewHolder.tv_chat_num=(TextView) convertView.findViewById(R.id.tv_chat_num);
			viewHolder.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
			
			viewHolder.iv_avatar=(CircleHeadView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.gv_pic=(MyGridView) convertView.findViewById(R.id.gv_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_name.setText(mList.get(position).nickname);
		viewHolder.tv_title.setText(mList.get(position).title);
		viewHolder.tv_time.setText(mList.get(position).create_time);
		viewHolder.tv_info.setText(mList.get(position).desc);
		// layout_3 is looked up on every bind rather than stored at inflate time, so it always
		// refers to the view inside this convertView.
		viewHolder.layout_3=(LinearLayout) convertView.findViewById(R.id.layout_3);
		viewHolder.tv_browse.setText(mList.get(position).share_number);
		viewHolder.tv_chat_num.setText(mList.get(position).reply_number);
		viewHolder.tv_like.setText(mList.get(position).up_number);
		// A headimg containing "http" is used as a full URL; otherwise it is treated as relative
		// and prefixed with Constants.URL.
		if(mList.get(position).headimg.contains("http")){
			viewHolder.iv_avatar.setImageUrl(mList.get(position).headimg);
		}else{
			viewHolder.iv_avatar.setImageUrl(Constants.URL+mList.get(position).headimg);
		}
		// keep this row's holder so the like count updates the clicked row
		final ViewHolder rowHolder=viewHolder;
		viewHolder.layout_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown count is up_number plus one, e.g. "5" becomes "6"; up_number itself is
				// left unchanged, so another tap shows the same value. A non-numeric up_number
				// throws NumberFormatException here.
				rowHolder.tv_like.setText(String.valueOf(Integer.parseInt(mList.get(position).up_number)+1));
				params.put("id",mList.get(position).id);
				params.put("type","0");
				GiveUpThread giveUpThread=new GiveUpThread();
				// params is shared and overwritten by each click, so the thread gets its own copy
				// holding the token, this post's id and type "0".
				giveUpThread.postParams=new HashMap<String, String>(params);
				giveUpThread.start();
			}
		});
        try{
        	if(mList.get(position).img!=null){
				// img is URL-decoded before splitting, so an encoded comma becomes a separator;
				// e.g. "a.jpg%2Cb.jpg" decodes to "a.jpg,b.jpg" and gives two paths.
				daynamicPic = URLDecoder.decode(mList.get(position).img, "UTF-8");
				if(daynamicPic.contains(",")){
					 daynamicPicStr =daynamicPic.split(",");
				}else{
					daynamicPicStr=new String[1];
					daynamicPicStr[0]=daynamicPic;
				}
			    viewHolder.gv_pic.setAdapter(new DynamicPicAdapter(daynamicPicStr));
		    }else{
			    // An empty adapter is still set so a recycled row does not keep showing the
			    // previous post's pictures.
			    viewHolder.gv_pic.setAdapter(new DynamicPicAdapter(new String[0]));
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Non-static inner class, so it uses the outer adapter's context and imgLoadUtil to inflate
	 * each cell and load its picture.
	 */
	class DynamicPicAdapter extends BaseAdapter{
            private String[] daynamicPicStr;
        	public DynamicPicAdapter(String[] daynamicPicStr) {
				
        		this.daynamicPicStr=daynamicPicStr;
			}
			@Override
			public int getCount() {
				return daynamicPicStr.length>0?daynamicPicStr.length:0;
			}

			@Override
			public Object getItem(int position) {
				return daynamicPicStr[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DynamicPicAdapter.ViewHolder viewHolder;
				if(convertView==null){
					viewHolder=new ViewHolder();
					convertView=View.inflate(context, R.layout.teach_dynamic_pic_item, null);
					viewHolder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
					convertView.setTag(viewHolder);
				}else{
					viewHolder=(DynamicPicAdapter.ViewHolder) convertView.getTag();
				}
				if(daynamicPicStr[position].contains("http")){
					imgLoadUtil.displayEspImage(daynamicPicStr[position], viewHolder.iv_pic, 2);
				}else{
					imgLoadUtil.displayEspImage(Constants.URL+daynamicPicStr[position], viewHolder.iv_pic, 2);
				}
				return convertView;
			}
			class ViewHolder{
				ImageView iv_pic;
			}
		}
	static class ViewHolder{
		TextView tv_name,
		tv_title,
		tv_time,
		tv_info,
		tv_browse,
		tv_chat_num,
		tv_like;
		CircleHeadView iv_avatar;
		MyGridView gv_pic;
		LinearLayout layout_3;
	}
	/**
	 * Runs the like POST off the UI thread; if sendPostMsg throws, no message is sent and no toast
	 * appears.
	 */
	private class GiveUpThread extends Thread{
        Map<String,String> postParams;
        public void run() {
        	Message msg=Message.obtain();
        	msg.what=49;
        	try {
				msg.obj=PostUtils.sendPostMsg(Constants.GIVE_UP_URL, postParams);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
        };
	}
}
