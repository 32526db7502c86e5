/*
 * Shows a paged list of members fetched with type "1" from the extend-users URL. initView runs
 * from onActivityCreated and sets up the request map and the load-more listener. The first page is
 * requested later, by initData, when setlazyLoad finds the fragment prepared and visible. Worker
 * threads post raw replies to the main-thread handler, which fills mList on code 21 and appends
 * pages on LOAD_DATA_FINISH. tPage counts the last page requested and is lowered again when a page
 * reply fails to parse.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.RecommendMemberAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RecommendMemberItem;
import com.edu.ljl.kt.bean.childbean.RecommendMemberDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommentMemberFragment2 extends BaseFragment {
	private Map<String, String> params;
	private CustomListView2 lv_msg;
	private RecommendMemberItem recommendMemberItem;
	private List<RecommendMemberDataItem> mList = new ArrayList<RecommendMemberDataItem>();
	private RecommendMemberAdapter adapter;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private TextView tv_no_data;
	private View layout_loading;
	private int tPage = 1;
	private boolean isPrepared;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First page: rows are shown only when errcode is "SUCCESS"; for any other code the
			// spinner is just hidden.
			case 21:
				layout_loading.setVisibility(View.GONE);
				recommendMemberItem = new RecommendMemberItem();
				try {
					recommendMemberItem = JSON.parseObject(msg.obj.toString(), RecommendMemberItem.class);
					if ("SUCCESS".equals(recommendMemberItem.errcode)) {
						if ("0".equals(recommendMemberItem.result.all)) {
							lv_msg.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < recommendMemberItem.result.data.size(); i++) {
								mList.add(recommendMemberItem.result.data.get(i));
							}
							adapter = new RecommendMemberAdapter(getActivity(), mList);
							lv_msg.setAdapter(adapter);
							lv_msg.setVisibility(View.VISIBLE);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOAD_DATA_FINISH:
				recommendMemberItem = new RecommendMemberItem();
				try {
					recommendMemberItem = JSON.parseObject(msg.obj.toString(), RecommendMemberItem.class);
					// A total of "0" means there is nothing more to page through, so load-more is
					// turned off.
					if ("0".equals(recommendMemberItem.result.all)) {
						lv_msg.setCanLoadMore(false);
					} else {
						for (int i = 0; i < recommendMemberItem.result.data.size(); i++) {
							mList.add(recommendMemberItem.result.data.get(i));
						}
						lv_msg.setVisibility(View.VISIBLE);
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
						lv_msg.onLoadMoreComplete();
						// Fewer than 10 rows ends paging: a reply of 6 rows is appended, then
						// load-more is turned off.
						if (recommendMemberItem.result.data.size() < 10) {
							lv_msg.setCanLoadMore(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Undoes loadData's increment so the failed page is asked for again.
					tPage--;
					lv_msg.onLoadMoreComplete();
				}
				break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_k_coin, container, false);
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
		lv_msg = (CustomListView2) getView().findViewById(R.id.lv_msg);
		layout_loading = getView().findViewById(R.id.layout_loading);
		tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
		tv_no_data.setText("没有数据");
		params = new HashMap<>();
		// Fills params for page 1, which MyThread posts as they stand.
		addParams(tPage);
		lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});

	}

	private void addParams(int page) {
		params.put("token", SPUtils.getString("Token", ""));
		params.put("type", "1");
		params.put("page", String.valueOf(page));

	}

	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		// isVisible comes from BaseFragment. initData needs layout_loading and params, both set up
		// by initView.
		if (isPrepared && isVisible) {
			initData();
		}
	}

	private void initData() {
		// Cleared so that later visibility changes don't request the first page again.
		isPrepared = false;
		layout_loading.setVisibility(View.VISIBLE);
		new MyThread().start();
	}

	/**
	 * Handles only type 1: it moves to the next page, refills params in place and posts the reply
	 * as LOAD_DATA_FINISH. If the POST throws, nothing is posted.
	 */
	public void loadData(int type) {

		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				switch (type) {

				case 1:
					tPage++;
					params.clear();
					addParams(tPage);
					msg.what = LOAD_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(Constants.GET_EXTEND_USERS_URL, params);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			};
		}.start();
	}

	/**
	 * Posts the first-page reply under code 21, which the handler treats as the initial load.
	 */
	private class MyThread extends Thread {
		public void run() {
			Message msg = Message.obtain();
			msg.what = 21;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.GET_EXTEND_USERS_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
