/*
 * Loads course items from the move-course-list endpoint into a grid, lazily on the first
 * setlazyLoad after the view exists, with loadData driving refresh and load-more. onCreateView
 * binds the three views, sets isPrepared and calls setlazyLoad, which runs initData only when
 * isPrepared and isVisible both hold. initData builds the shared params map and starts MyThread,
 * and each worker thread posts a Message with code 201, 11 or 10 and the raw response text. The
 * handler parses it with fastjson and either shows the no-data text or rebuilds the grid from
 * mList, which only it changes, while workers write params and tPage.
 */
package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.HomepageGvClassAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.MyCourseItem;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomepageGvClassFragment5 extends BaseFragment {

	private MyGridView gv_class;
	private View layout_loading;
	private TextView tv_no_data;

	/**
	 * Reset to false by initData, so the first request is started once for each created view.
	 */
	private boolean isPrepared;// 标志位，标志已经初始化完成。

	
	private List<CourseDataItem> mList = new ArrayList<>();
	private HomepageGvClassAdapter adapter;
	private MyCourseItem myCourseItem;
	/**
	 * Page of the last request; loadData(1) raises it by one before sending, and loadData(0)
	 * leaves it as is.
	 */
	private int tPage = 1;
	/**
	 * Only exists after initData, which loadData relies on when it clears and refills the map.
	 */
	private Map<String, String> params;
	private static final int LOAD_DATA_FINISH = 10; // 加载数据完成
	private static final int REFRESH_DATA_FINISH = 11; // 刷新数据完成
	/**
	 * Built without a Looper argument, so messages are handled on the Looper of the thread that
	 * constructs the fragment, where view updates are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201: // 首次加载课程列表
			case REFRESH_DATA_FINISH: // 刷新数据完成
			case LOAD_DATA_FINISH: // 加载数据完成
				// The loading view is hidden before parsing, so a bad response does not leave it
				// shown.
				layout_loading.setVisibility(View.GONE);
				myCourseItem = new MyCourseItem();
				try {
					// A null obj or malformed JSON throws and is handled by the catch below with
					// the failure toast.
					myCourseItem = JSON.parseObject(msg.obj.toString(), MyCourseItem.class);
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						// When the total "all" is the string "0", the grid is hidden and the
						// no-data text shown instead.
						if("0".equals(myCourseItem.result.all)){
							gv_class.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
						}else{
							// Cleared first (except on load-more), so a reload replaces the items
							// already in mList.
							if (msg.what != LOAD_DATA_FINISH) {
								mList.clear();
							}
							// Copies each returned item onto mList; on load-more this follows the
							// items already there, for example 10 plus 10 gives 20.
							for(int i=0;i<myCourseItem.result.data.size();i++){
								mList.add(myCourseItem.result.data.get(i));
							}
							// The grid gets a new adapter over all of mList after every successful
							// response.
							adapter = new HomepageGvClassAdapter(getActivity(), mList);
							gv_class.setAdapter(adapter);
							tv_no_data.setVisibility(View.GONE);
							gv_class.setVisibility(View.VISIBLE);
						}
					} else {// 失败
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("获取数据失败");
				}
				break;
				


			}
		}
	};
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/** 获取View */
		View view = inflater.inflate(R.layout.fragment_home_page_gv_class,
				container, false);
		initView(view);
		// Set before setlazyLoad so its readiness check passes once the fragment is also visible.
		isPrepared = true;
		setlazyLoad();
		return view;
	}

	private class MyThread extends Thread {

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_MOVE_COURSE_LIST_URL,
						params);
				// If the request fails, the message is still sent without a result so the loading view is hidden.
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Because sendMessage is inside the try, a thrown request means no message is
				// posted for this load.
				e.printStackTrace();
			}
		}
	}

	private void initView(View view) {
		gv_class = (MyGridView) view.findViewById(R.id.gv_class);
		layout_loading = view.findViewById(R.id.layout_loading);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
	}

	private void initData() {
		
			params = new HashMap<String, String>();
			addParams(tPage);
			// Clearing the flag before the thread starts keeps further setlazyLoad calls from
			// sending the first request again.
			isPrepared = false;
			layout_loading.setVisibility(View.VISIBLE);
			new MyThread().start();
			gv_class.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Fills token, type, section_id and page; the token falls back to "" when SPUtils has none
	 * stored under "Token".
	 */
	private void addParams(int i) {
		params.put("token", SPUtils.getString("Token", ""));
		params.put("type", "-1");
		params.put("section_id", "10");
		params.put("page", String.valueOf(i));
	}



	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		if (!isPrepared || !isVisible) {
			return;
		}
		// 填充各控件的数据

		initData();

	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};


	/**
	 * Runs the request on a new thread each call: 0 reloads page 1, 1 appends page tPage+1, other
	 * values send nothing.
	 */
	public void loadData(final int type){
		new Thread(){
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				case 0: // 下拉刷新
					params.clear();
					addParams(1);
					msg.what = REFRESH_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(
								Constants.GET_MOVE_COURSE_LIST_URL,
								params);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 1: // 上拉加载
					// Incremented before the request and not rolled back when it fails, so a
					// failed page is skipped by the next load-more.
					tPage += 1;
					params.clear();
					addParams(tPage);
					msg.what = LOAD_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(
								Constants.GET_MOVE_COURSE_LIST_URL,
								params);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	
	}
	
}
