/*
 * Shows a paged list of orders requested with status "4", and loads the first page once the
 * fragment is both created and visible. Worker threads POST to the order list URL and pass the raw
 * reply to the main-thread handler in a Message. The Message's what code picks the case: first
 * load (201), next page, or refresh. The handler parses the reply with fastjson and appends rows
 * to mList, or replaces them, and the adapter displays that list. tPage holds the last page asked
 * for: load-more raises it before the request and lowers it again when the reply fails to parse,
 * and a refresh that parses sets it back to 1.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.OrderManageListAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.OrderListItem;
import com.edu.ljl.kt.bean.childbean.OrderListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManagetFragment5 extends BaseFragment {
	/**
	 * Shared request map. pageParams rebuilds it under a lock and gives each paging or refresh
	 * request its own copy, while the first load posts this map itself.
	 */
	private Map<String, String> params;
	private CustomListView lv_msg;
	private OrderListItem orderListItem;
	private List<OrderListResultDataItem> mList = new ArrayList<OrderListResultDataItem>();
	private OrderManageListAdapter adapter;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private View layout_loading;
	/**
	 * Number of the last page requested; each page asks for 10 rows (see addParams).
	 */
	private int tPage = 1;
	private TextView tv_no_data;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set once the view exists. initData clears it, so the first load runs only once per created
	 * view.
	 */
	private boolean isPrepared;
	/**
	 * Runs on the thread that created the fragment, so every view change from a reply happens
	 * here; worker threads only post Messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First page: the spinner is hidden whether the reply parses or not. A parse failure
			// or a missing result field is caught and only printed.
			case 201:
				layout_loading.setVisibility(View.GONE);
				orderListItem = new OrderListItem();
				try {
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					if ("SUCCESS".equals(orderListItem.errcode)) {
						// A total ("all") of "0" means there are no orders, so the no-data text
						// takes the list's place.
						if ("0".equals(orderListItem.result.all)) {
							lv_msg.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < orderListItem.result.data.size(); i++) {
								mList.add(orderListItem.result.data.get(i));
							}
							// The adapter is created here, or by a refresh when this load had no
							// rows. Later pages reuse it and point it at mList again.
							adapter = new OrderManageListAdapter(getActivity(), mList);
							lv_msg.setAdapter(adapter);
							lv_msg.setVisibility(View.VISIBLE);
						}
					} else {
						// Shown when the reply parses but errcode is not "SUCCESS"; the list is
						// left as it was.
						ToastUtil.showToast("获取数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOAD_DATA_FINISH:
				orderListItem = new OrderListItem();
				try {
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					// No rows left, so the list footer stops asking for pages.
					if ("0".equals(orderListItem.result.all)) {
						lv_msg.setCanLoadMore(false);
					} else {
						for (int i = 0; i < orderListItem.result.data.size(); i++) {
							mList.add(orderListItem.result.data.get(i));
						}
						lv_msg.setVisibility(View.VISIBLE);
						if (null != adapter) {
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						}
						lv_msg.onLoadMoreComplete();
						// A short page marks the end, since each request asks for 10 rows: a reply
						// of 7 rows appends them and then turns load-more off.
						if (orderListItem.result.data.size() < 10) {
							lv_msg.setCanLoadMore(false);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment made in loadData so the next scroll asks for the same
					// page again. For example, if page 3 fails, tPage goes back to 2 and the retry
					// requests 3.
					tPage--;
					lv_msg.onLoadMoreComplete();
				}
				break;

			case REFRESH_DATA_FINISH:
				orderListItem = new OrderListItem();
				// The spinner stops and load-more is turned back on before parsing, so a refresh
				// after reaching the end can page again.
				refreshLayout.setRefreshing(false);
				lv_msg.setCanLoadMore(true);
				try {
					// mList is emptied once the reply has parsed, so a refresh replaces rows
					// instead of appending to them.
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					mList.clear();
					if ("0".equals(orderListItem.result.all)) {
						lv_msg.setVisibility(View.GONE);
					} else {
						for (int i = 0; i < orderListItem.result.data.size(); i++) {
							mList.add(orderListItem.result.data.get(i));
						}

						lv_msg.setVisibility(View.VISIBLE);
						tv_no_data.setVisibility(View.GONE);
						if (null != adapter) {
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						} else {
							adapter = new OrderManageListAdapter(getActivity(), mList);
							lv_msg.setAdapter(adapter);
						}
					}
					// Reached only after a successful parse, so later load-more requests carry on
					// from page 2.
					tPage = 1;
				} catch (Exception e) {
					e.printStackTrace();
					// If the reply parsed but its result was missing, mList is already cleared, so
					// the adapter is told to redraw the emptied list.
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_fragment_1, container, false);
		initView(view);
		isPrepared = true;
		setlazyLoad();
		return view;

	}

	private void initView(View view) {
		lv_msg = (CustomListView) view.findViewById(R.id.lv_msg);
		layout_loading = view.findViewById(R.id.layout_loading);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
	}

	private void initData() {
		// Built here, so initData must run before any loadData or RefreshThread call that reads
		// params.
		params = new HashMap<>();
		addParams(tPage);
		isPrepared = false;
		layout_loading.setVisibility(View.VISIBLE);
		new MyThread().start();
		lv_msg.setOnItemClickListener(onItemClickListener);
		lv_msg.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
		// Looked up through getView(), so this needs the fragment's root view to be in place.
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new RefreshThread().start();
			}
		});

	}

	/**
	 * Fills the request fields. The length of 10 is the page size that the short-page check in the
	 * handler relies on, and the token falls back to an empty string when none is stored.
	 */
	private void addParams(int page) {
		params.put("token", SPUtils.getString("Token", ""));
		params.put("status", "4");
		params.put("page", String.valueOf(page));
		params.put("length", "10");
		params.put("which", "1");
	}

	/**
	 * Synchronized because the main thread and several worker threads may rebuild the shared map;
	 * the copy returned here is not touched by later rebuilds.
	 */
	private synchronized Map<String, String> pageParams(int page) {
		params.clear();
		addParams(page);
		return new HashMap<>(params);
	}

	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		// isVisible comes from BaseFragment. The load starts only when the view is ready and the
		// fragment is shown, and initData then clears isPrepared.
		if (isPrepared && isVisible) {
			initData();
		}
	}

	/**
	 * Type 0 refreshes from page 1, type 1 fetches the next page, and any other value does
	 * nothing. The request runs off the main thread, and if the POST throws, nothing is posted to
	 * the handler.
	 */
	public void loadData(int type) {

		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				case 0:
					Map<String, String> refreshParams = pageParams(1);
					msg.what = REFRESH_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, refreshParams);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// Raised before the params are built, so after page 1 has loaded this requests
					// page 2.
					tPage++;
					Map<String, String> requestParams = pageParams(tPage);
					msg.what = LOAD_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, requestParams);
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
	 * Requests the first page with whatever params holds, which initData has just filled with page
	 * 1.
	 */
	private class MyThread extends Thread {
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the same request as loadData(0), started by a swipe.
	 */
	private class RefreshThread extends Thread {
		public void run() {
			Message msg = Message.obtain();
			msg.what = REFRESH_DATA_FINISH;
			Map<String, String> requestParams = pageParams(1);
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, requestParams);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
