/*
 * Shows a grid of course cells in the layout home_page_gv_class_list. When the fragment is
 * prepared and visible, initData binds a MyCourseAdapter2, which reports 28 cells and inflates
 * each from list_homepage_gv_class_item, reusing cells through a ViewHolder tag. Request helpers
 * build a JSON body with getJson and POST it with CookieId to MY_LESSON_URL on a worker thread.
 * Each reply string goes to handler as message 201, REFRESH_DATA_FINISH or LOAD_DATA_FINISH.
 */
package com.edu.ljl.kt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.JsonPostUtils;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailHomepageClasifyFragment5 extends BaseFragment {

	private LinearLayout layout_search;
	private MyGridView gv_content;
	/**
	 * Created and attached to gv_content in initData.
	 */
	private MyCourseAdapter2 adapter;

	/**
	 * True once gv_content is found; initData clears it so the adapter is attached once per
	 * created view.
	 */
	private boolean isPrepared;


	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Page last requested by a load-more; type 0 and MyThread always ask for page 1 instead.
	 */
	private int tPage = 1;

	private View layout_loading;
	private TextView tv_no_data;

	/**
	 * Passed unchanged as the third argument of every getJsonParent call.
	 */
	private String CookieId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_page_gv_class_list, container, false);
		initView(view);
		isPrepared = true;
		setlazyLoad();
		return view;
	}

	private void initView(View view) {
		gv_content = (MyGridView) view.findViewById(R.id.gv_content);
		// Makes the grid focusable and asks for focus as soon as it is found.
		gv_content.setFocusable(true);
		gv_content.setFocusableInTouchMode(true);
		gv_content.requestFocus();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){

		isPrepared = false;

		// A new adapter each time the fragment loads, replacing any earlier one on the grid.
		adapter = new MyCourseAdapter2();
		gv_content.setAdapter(adapter);
	}

	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		if(isPrepared && isVisible){
			initData();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 加载数据
	 */
	public void loadData(final int type) {
		Thread s = new Thread(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				// Type 0 refreshes page 1; type 1 advances tPage first, e.g. from 1 to 2, then
				// requests that page.
				switch (type) {
					case 0:
						msg.what = REFRESH_DATA_FINISH;
						try {
							String result = JsonPostUtils.getJsonParent(Constants.MY_LESSON_URL, getJson(1), CookieId);
							msg.obj = result;
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						tPage++;
						msg.what = LOAD_DATA_FINISH;
						try {

							// Blocking POST with the JSON body and CookieId; a thrown error skips
							// sending the message.
							String result = JsonPostUtils.getJsonParent(Constants.MY_LESSON_URL, getJson(tPage), CookieId);
							msg.obj = result;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
				
			};
		};
		s.start();
	}

	/**
	 * Builds the request body, e.g. page 2 gives rows 15, page 2 and cate 2.
	 */
	private String getJson(int page) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("rows", 15);
			jsonObject.put("page",  page);// （必选）页码
			jsonObject.put("cate", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The object is created before any put, so toString is reached with whatever keys were
		// added before an error.
		return jsonObject.toString();
	}

	private class  MyThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			// Code for the first-page reply, which always asks for page 1.
			msg.what = 201;
			try {
				String result = JsonPostUtils.getJsonParent(Constants.MY_LESSON_URL, getJson(1), CookieId);
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	//*******************************************   adapter   **********************************************************

	/**
	 * 课程列表适配器
	 */
	class MyCourseAdapter2 extends BaseAdapter{
		private Context mContext;
		public List<CourseDataItem> mList;

		@Override
		public int getCount() {
			// Cell count is fixed at 28, whatever mList holds.
			return 28 ;
		}

		@Override
		public Object getItem(int position) {
			// Position lookups return the constant 0 here.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a cell only when no recycled view is offered; recycled cells bring their
			// ViewHolder in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.list_homepage_gv_class_item, null);

				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);


				// 保存view
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			return convertView;
		}

		/**
		 * Holds the looked-up text views of one cell so that recycled cells skip findViewById.
		 */
		class ViewHolder {
			//作者
			TextView tv_author;
			//时间
			TextView tv_time;
			//标题
			TextView tv_title;
		}


	}

}
