/*
 * Shows a paged list of balance-log records requested with status "2", using a CustomListView2
 * backed by a MyEarningsAdapter. MyThread posts the first page once setlazyLoad sees the fragment
 * prepared and visible, and loadData posts each later page on load-more. handler parses every
 * response and is the only code that touches mList and the views. tPage and params are shared by
 * the two workers, so each request follows on from the page number the previous one left.
 */
package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.MyEarningsAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.MyEarningsItem;
import com.edu.ljl.kt.bean.childbean.MyEarningsResulDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealRecordFragment3 extends BaseFragment {
	private View layout_loading;
	private CustomListView2 lv_msg;
	private MyEarningsAdapter adapter;
	private boolean isPrepared;
	/**
	 * Message code for load-more results; the first page arrives as 21.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private Map<String, String> params;
	/**
	 * Page number of the next request; it begins at 1 and loadData raises it before each fetch.
	 */
	private int tPage = 1;
	/**
	 * Shared with the first-page adapter, so appended pages appear through notifyDataSetChanged
	 * without rebuilding the adapter.
	 */
	private List<MyEarningsResulDataItem> mList = new ArrayList<MyEarningsResulDataItem>();
	private MyEarningsItem myEarningsItem;
	private TextView tv_no_data;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		lv_msg = (CustomListView2)getView().findViewById(R.id.lv_msg);
		layout_loading = getView().findViewById(R.id.layout_loading);
		tv_no_data = (TextView)getView().findViewById(R.id.tv_no_data);
		tv_no_data.setText("没有记录");
		params = new HashMap<String, String>();
		addParams(tPage);
		lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
	}
	
	private void addParams(int p) {
		params.put("token", SPUtils.getString("Token", ""));
		params.put("status", "2");
		params.put("page", String.valueOf(p));
	}
	
	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		// Runs initData only after onCreateView and while visible; initData resets isPrepared so
		// repeated calls don't refetch the first page.
		if (!isPrepared || !isVisible) {
			return;
		}
		initData();
	}

	private void initData() {
		isPrepared = false;
		layout_loading.setVisibility(View.VISIBLE);
		MyThread myThread = new MyThread();
		myThread.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// first page: build the adapter
			case 21:
				layout_loading.setVisibility(View.GONE);
				myEarningsItem = new MyEarningsItem();
				try {
					myEarningsItem = (MyEarningsItem) JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
					if ("SUCCESS".equals(myEarningsItem.errcode)) {
						// An all value of "0" shows the "no records" text instead of the list and
						// skips building the adapter.
						if ("0".equals(myEarningsItem.result.all)) {
							lv_msg.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							return;
						}
						for (int i = 0; i < myEarningsItem.result.data.size(); i++)
							mList.add(myEarningsItem.result.data.get(i));
					
						adapter = new MyEarningsAdapter(getActivity(), mList);
						lv_msg.setAdapter(adapter);
						lv_msg.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// next page: append to the list
			case LOAD_DATA_FINISH:
				myEarningsItem = new MyEarningsItem();
				try {
					myEarningsItem = (MyEarningsItem) JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
					// For a later page, all of "0" just stops further load-more.
					if ("0".equals(myEarningsItem.result.all)) {
						lv_msg.setCanLoadMore(false);
						return;
					}
					for (int i = 0; i < myEarningsItem.result.data.size(); i++)
						mList.add(myEarningsItem.result.data.get(i));
					lv_msg.setVisibility(View.VISIBLE);
					if (null != adapter)
						adapter.notifyDataSetChanged();
					lv_msg.onLoadMoreComplete();
					// Fewer than 10 items marks the final page; for example, a page of 4 items
					// disables load-more.
					if (myEarningsItem.result.data.size() < 10)
						lv_msg.setCanLoadMore(false);
				} catch (Exception e) {
					e.printStackTrace();
					// Rolls back loadData's increment so a retry requests the same page. For
					// example, if page 2 fails, tPage returns to 1 and the next load-more asks for
					// 2.
					tPage--;
					lv_msg.onLoadMoreComplete();
				}
				break;
			}
		};
	};
	
	private class MyThread extends Thread {

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 21;
			try {
				String param = Constants.GET_BALANCE_LOG_URL;
				String result = PostUtils.sendPostMsg(param, params);
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadData(final int type) {
		new Thread() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				case 1:
					// Raised before the request, so the first load-more fetches page 2; params is
					// rebuilt from scratch with a freshly read token.
					tPage++;
					params.clear();
					addParams(tPage);
					msg.what = LOAD_DATA_FINISH;
					try {
						String param = Constants.GET_BALANCE_LOG_URL;
						String result = PostUtils.sendPostMsg(param, params);
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}.start();
	}

}
