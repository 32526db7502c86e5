/*
 * Shows the paged comment list for the course whose guid arrives in the hosting activity's intent.
 * Loading is lazy: onCreateView finds the views, marks the fragment prepared and calls
 * setlazyLoad, and initData runs only when the fragment is also visible. initData resets the page
 * and the rows, then posts page 1 on MyThread; the reply reaches handler as message 201, which
 * parses it with fastjson, fills mList and binds a new adapter. A load-more from the list calls
 * loadData(1), whose reply (LOAD_DATA_FINISH) appends to the same mList. The params map is shared
 * by the UI thread and the worker threads.
 */
package com.edu.ljl.kt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CourseCommentAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CourseCommentListItem;
import com.edu.ljl.kt.bean.childbean.CourseCommentResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程评价
 */
public class DetailHomepageClasifyFragment2 extends BaseFragment {

	/**
	 * Message code for load-more replies; the first-page reply uses the literal 201 instead.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private CustomListView lv_msg;
	/**
	 * Set once the views exist and cleared by initData, so setlazyLoad starts the first request at
	 * most once per created view.
	 */
	private boolean isPrepared;
	private View layout_loading;
	private Intent intent;
	/**
	 * Page last requested; loadData raises it before sending and the handler lowers it again on a
	 * bad reply.
	 */
	private int tPage = 1;
	private CourseCommentListItem courseCommentListItem;
	private static final int REFRESH_DATA_FINISH = 11;
	private Map<String, String> params;
	/**
	 * Rows of every page loaded so far; the adapter is built over this same list, so appending to
	 * it and notifying is enough to show new rows.
	 */
	private List<CourseCommentResultDataItem> mList = new ArrayList<>();
	private CourseCommentAdapter adapter;
	private TextView tv_no_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_course_2, container, false);
		// Must run before setlazyLoad, because initData uses lv_msg and layout_loading.
		initView(view);
		isPrepared = true;
		setlazyLoad();
		lv_msg.setFocusable(false);
		return view;
	}


	private void initView(View view) {
		// The course guid for every request is read from this intent in addParams.
		intent = getActivity().getIntent();
		lv_msg = (CustomListView) view.findViewById(R.id.lv_msg);
		layout_loading = view.findViewById(R.id.layout_loading);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
	}

	/**
	 * 初始化数据（固定）
	 */
	private void initData(){
		params = new HashMap<>();
		// A recreated view starts again from page 1, with none of the old rows.
		tPage = 1;
		mList.clear();
		// Needs the map created just above, since addParams writes into params.
		addParams(tPage);
		isPrepared = false;
		layout_loading.setVisibility(View.VISIBLE);
		// The POST runs off the main thread; its reply comes back through handler.
		new MyThread().start();
		lv_msg.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
	}

	private void addParams(int page) {
		// Each request carries the stored token, the course guid and the page as a string.
		params.put("token", SPUtils.getString("Token", ""));
		params.put("guid", intent.getStringExtra("guid"));
		params.put("page", String.valueOf(page));
	}

	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		// isVisible comes from BaseFragment; both flags must hold before any network call starts.
		if (isPrepared && isVisible){
			initData();
		}
	}

	/**
	 * Bound to the Looper of the thread that builds the fragment, so view updates happen there
	 * rather than on the worker threads that send the messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//加载更多
			case LOAD_DATA_FINISH:
				courseCommentListItem = new CourseCommentListItem();
				try {
					courseCommentListItem = JSON.parseObject(msg.obj.toString(), CourseCommentListItem.class);
					for (int i = 0; i < courseCommentListItem.result.data.size(); i++) {
						mList.add(courseCommentListItem.result.data.get(i));
					}
					lv_msg.setVisibility(View.VISIBLE);
					// adapter is still null when the first page found no comments or failed, so
					// the appended rows are kept in mList without a list to show them.
					if (adapter != null) {
						adapter.mList = mList;
						adapter.notifyDataSetChanged();
					}
					lv_msg.onLoadMoreComplete();
					// A short page ends paging: a reply of 10 rows disables load-more, while a
					// full page of 16 leaves it on.
					if (courseCommentListItem.result.data.size() < 16) {
						lv_msg.setCanLoadMore(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment from loadData, e.g. page 3 fails and tPage returns to
					// 2, so the next load-more asks for page 3 again.
					tPage--;
					lv_msg.onLoadMoreComplete();
				}
				break;
			//获取数据
			case 201:
				// Hidden on every first-page reply, whether it parses or not.
				layout_loading.setVisibility(View.GONE);
				courseCommentListItem = new CourseCommentListItem();
				try {
					courseCommentListItem = JSON.parseObject(msg.obj.toString(), CourseCommentListItem.class);
					if("SUCCESS".equals(courseCommentListItem.errcode)){
						// A page count of 0 means the course has no comments, so the list is
						// swapped for the empty-state text.
						if (courseCommentListItem.result.pagecount == 0){
							lv_msg.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							tv_no_data.setText("暂无评价");
						}else
						{
							for (int i = 0; i < courseCommentListItem.result.data.size(); i++) {
								mList.add(courseCommentListItem.result.data.get(i));
							}
							// A fresh adapter is made on each first-page load, after initData has
							// emptied mList.
							adapter = new CourseCommentAdapter(getActivity(), mList);
							lv_msg.setAdapter(adapter);
							lv_msg.setVisibility(View.VISIBLE);
						}
					}else
					{
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};


	public void loadData(final int type) {
		Thread s = new Thread(){
			
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				//加载更多
				case 1:
					// The page number advances before the request; a reply that fails takes it back
					// in the handler, so the next load-more asks for the same page.
					tPage++;
					// Cleared and refilled so the map holds only token, guid and the new page.
					params.clear();
					addParams(tPage);
					msg.what = LOAD_DATA_FINISH;
					try {
						// Blocking POST; if it throws, no message is sent and the list stays in
						// its loading state.
						msg.obj = PostUtils.sendPostMsg(Constants.LESSON_COMMENT_URL, params);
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

	private class  MyThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
				// params already holds page 1, since initData fills it before starting this
				// thread.
				msg.obj =  PostUtils.sendPostMsg(Constants.LESSON_COMMENT_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
