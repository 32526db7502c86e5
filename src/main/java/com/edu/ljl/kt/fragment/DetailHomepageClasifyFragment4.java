/*
 * Shows the video list of the course whose guid arrives in the activity's intent. It sends the
 * same lesson-detail request as the introduction page, but binds a CourseVideoListAdapter to the
 * result's extend list. When the fragment is prepared and visible, initData starts MyThread, whose
 * reply reaches handler as message 10. The loading view stays up from initView until that reply
 * arrives.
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
import com.edu.ljl.kt.adapter.CourseVideoListAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.bean.childbean.DetailLessonExtendItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程视频列表
 */
public class DetailHomepageClasifyFragment4 extends BaseFragment {

	private CustomListView lv_msg;
	private View layout_loading;
	private TextView tv_no_data;
	private boolean isPrepared;
	private Intent intent;
	private Map<String, String> params;
	private DetailLessonItem detailLessonItem;
	private List<DetailLessonExtendItem> extend = new ArrayList<>();
	private CourseVideoListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the comment-list layout, which supplies lv_msg, layout_loading and tv_no_data.
		View view = inflater.inflate(R.layout.fragment_detail_course_2, container, false);
		intent = getActivity().getIntent();
		isPrepared = true;
		setlazyLoad();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		params = new HashMap<>();
		params.put("guid", intent.getStringExtra("guid"));
		params.put("token", SPUtils.getString("Token", ""));
		lv_msg = (CustomListView) getView().findViewById(R.id.lv_msg);
		layout_loading = getView().findViewById(R.id.layout_loading);
		tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
		lv_msg.setFocusable(false);
		// Shown until the handler receives the reply.
		layout_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据（固定）
	 */
	private void initData(){
		// Cleared so later visibility changes do not repeat the request.
		isPrepared = false;
		new MyThread().start();
	}

	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		if (isPrepared && isVisible){
			initData();
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				// Hidden on any reply, even one that fails to parse or does not report SUCCESS.
				layout_loading.setVisibility(View.GONE);
				detailLessonItem = new DetailLessonItem();

				try {
					detailLessonItem = JSON.parseObject(msg.obj.toString(), DetailLessonItem.class);
					if ("SUCCESS".equals(detailLessonItem.errcode)){
						// The adapter reads result.extend directly rather than a list kept by the
						// fragment.
						adapter = new CourseVideoListAdapter(getActivity(), detailLessonItem.result.extend);
						lv_msg.setAdapter(adapter);
						lv_msg.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	private class MyThread extends Thread{
		public void run() {
			Message msg = Message.obtain();
			msg.what = 10;
			try {
				// Same URL and parameters as the introduction page; the whole detail reply is
				// parsed again here.
				msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

}
