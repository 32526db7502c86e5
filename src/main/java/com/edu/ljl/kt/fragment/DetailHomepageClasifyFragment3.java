/*
 * Shows the course introduction as HTML in a WebView. When the fragment is prepared and visible,
 * setlazyLoad calls initData, which starts MyThread to POST the guid and token to the
 * lesson-detail URL. The reply comes back to handler as message 10, which parses it into
 * DetailLessonItem and, on errcode SUCCESS, loads result.notes into the WebView and measures it.
 * initView fills params and finds the WebView once the activity is created; the worker thread
 * reads params and the handler writes wb_content.
 */
package com.edu.ljl.kt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程介绍
 */
public class DetailHomepageClasifyFragment3 extends BaseFragment {

	private View layout_loading;
	private TextView tv_no_data;
	/**
	 * True after the view is inflated; initData clears it so the detail is requested only once per
	 * created view.
	 */
	private boolean isPrepared;
	private Intent intent;
	private Map<String, String> params;
	private WebView wb_content;
	private DetailLessonItem detailLessonItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_course_3, container, false);
		// Source of the course guid sent in params.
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

		// getView returns the view inflated in onCreateView, so the WebView comes from
		// fragment_detail_course_3.
		wb_content = (WebView) getView().findViewById(R.id.wb_content);
		wb_content.setFocusable(false);
	}

	/**
	 * 初始化数据（固定）
	 */
	private void initData(){
		isPrepared = false;
		new MyThread().start();
	}
	
	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		// isVisible is kept by BaseFragment.
		if (isPrepared && isVisible){
			initData();
		}
	}
	
	/**
	 * Handles only message 10; parse errors are printed and leave the WebView empty.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				detailLessonItem = new DetailLessonItem();
				try {
					detailLessonItem = JSON.parseObject(msg.obj.toString(), DetailLessonItem.class);
					// Any other errcode is ignored without a message to the user.
					if ("SUCCESS".equals(detailLessonItem.errcode)){

						// The HTML is passed as a string with its charset given in the MIME type,
						// and null encoding.
						wb_content.loadData(detailLessonItem.result.notes, "text/html; charset=UTF-8", null);
						//计算WebView的宽高
						int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						// A size of 0 with UNSPECIFIED puts no limit on either side, so the
						// WebView measures to its content.
						wb_content.measure(w, h);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private class  MyThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 10;
			try {
				// Blocking POST on this worker thread; the reply string becomes msg.obj.
				msg.obj =  PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
