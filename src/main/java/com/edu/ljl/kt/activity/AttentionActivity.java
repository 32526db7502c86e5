/*
 * Shows the user's subscription list, which the server returns one page at a time, in a list that
 * supports pull-to-refresh and load-more. The first load, a refresh and a load-more each send a
 * POST on a background thread and pass the raw response string to the main-thread handler. The
 * handler tells them apart by msg.what: 76 for the first load, REFRESH_DATA_FINISH for a refresh
 * and LOAD_DATA_FINISH for load-more. The handler parses the reply with fastjson into
 * AttentionItem and changes mList, which the adapter holds as the same list. The request map
 * params and the page counter tPage are shared across threads and guarded by synchronizing on
 * params.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.AttentionAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.AttentionItem;
import com.edu.ljl.kt.bean.childbean.AttentionResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private AttentionItem attentionItem;
	private View layout_loading;
	private TextView tv_title, tv_title2, tv_no_data;
	private CustomListView2 lv_msg;
	private AttentionAdapter adapter;
	private Intent intent;
	/**
	 * Request body holding the token and the page number; the page entry is rewritten before each
	 * refresh or load-more.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Rows collected from every page loaded so far; the adapter is given this same list object,
	 * not a copy.
	 */
	private List<AttentionResultDataItem> mList;
	private MyProgressDialog dialog;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Last page requested. It goes up before each load-more, goes back down if that reply fails to
	 * parse, and returns to 1 after a refresh that has data.
	 */
	private int tPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initLayout();
	}

	private void initLayout() {
		context = this;
		intent = getIntent();
		// The token comes from shared preferences and is an empty string when none is stored.
		params.put("token", SPUtils.getString("Token", ""));
		params.put("page", "1");

		mList = new ArrayList<AttentionResultDataItem>();
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		lv_msg = (CustomListView2) findViewById(R.id.lv_msg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("关注");
		tv_title2.setVisibility(View.INVISIBLE);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		layout_loading = findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.VISIBLE);

		// The first page is fetched off the main thread, because Android throws
		// NetworkOnMainThreadException for network calls made on it.
		new Thread(new GetAttentionThread()).start();

		lv_msg.setOnRefreshListener(new CustomListView2.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh turns load-more back on, since an earlier short page may have turned
				// it off.
				lv_msg.setCanLoadMore(true);
				loadData(0);
			}
		});

		// 加载更多
		lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
	}

	private class GetAttentionThread implements Runnable {

		@Override
		public void run() {
			Message msg = Message.obtain();
			// Must match the first-load case in handler. If the request fails, the message is sent
			// without a result and the handler shows the no-data text.
			msg.what = 76;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.GET_SUBSCRIBE_LIST_URL,
						params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				case 0: // 刷新
					Map<String, String> refreshParams;
					// The page is reset and the map is copied under the lock, so the request sends
					// a consistent snapshot while other threads may change params.
					synchronized (params) {
						params.remove("page");
						params.put("page", "1");
						refreshParams = new HashMap<String, String>(params);
					}
					msg.what = REFRESH_DATA_FINISH; // 更新adapter

					try {
						msg.obj = PostUtils.sendPostMsg(
								Constants.GET_SUBSCRIBE_LIST_URL, refreshParams);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 1: // 加载更多
					Map<String, String> loadParams;
					synchronized (params) {
						// The page number goes up before the request: after the first page tPage
						// is 1, so this asks for page 2.
						tPage++;
						params.remove("page");
						params.put("page", String.valueOf(tPage));
						loadParams = new HashMap<String, String>(params);
					}
					msg.what = LOAD_DATA_FINISH;

					try {
						msg.obj = PostUtils.sendPostMsg(
								Constants.GET_SUBSCRIBE_LIST_URL, loadParams);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			// Load-more reply: the new page is appended to the rows already shown.
			case LOAD_DATA_FINISH: // 加载更多
				attentionItem = new AttentionItem();
				try {
					attentionItem = JSON.parseObject(msg.obj.toString(),
							AttentionItem.class);

					for (int i = 0; i < attentionItem.result.data.size(); i++) {
						mList.add(attentionItem.result.data.get(i));
					}
					lv_msg.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter.mList = mList;
						adapter.notifyDataSetChanged();
					}

					lv_msg.onLoadMoreComplete();
					// A page of 16 or fewer items is treated as the last one. For example, 12
					// items turns load-more off, while 17 leaves it on.
					if (attentionItem.result.data.size() <= 16) {
						lv_msg.setCanLoadMore(false);
						lv_msg.onLoadMoreComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (params) {
						// The counter is rolled back so the next load-more asks for the same page
						// again.
						tPage--;
					}
					lv_msg.onLoadMoreComplete();
				}
				break;

			case REFRESH_DATA_FINISH: // 刷新
				attentionItem = new AttentionItem();
				try {
					// The list is cleared before parsing, so if parsing fails, the catch below
					// redraws an empty list.
					mList.clear();
					attentionItem = JSON.parseObject(msg.obj.toString(),
							AttentionItem.class);
					// The tPage reset only runs when the result is non-empty.
					if (attentionItem.result.data.size() == 0) {
						// An empty refresh hides the list and shows the no-data text, and leaves
						// tPage unchanged.
						lv_msg.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
						if (adapter != null) {
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						}
						lv_msg.onRefreshComplete();
					} else {
						for (int i = 0; i < attentionItem.result.data.size(); i++) {
                            mList.add(attentionItem.result.data.get(i));
                        }
						lv_msg.setVisibility(View.VISIBLE);
						if (adapter != null) {
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						}
						synchronized (params) {
							tPage = 1;
						}
						lv_msg.onRefreshComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					lv_msg.onRefreshComplete();
				}
				break;

			// First-load reply. The adapter is created only here with data, so until then the
			// adapter null checks elsewhere mean refresh and load-more change mList only.
			case 76:
				dialog.dismiss();
				layout_loading.setVisibility(View.GONE);
				attentionItem = new AttentionItem();
				try {
					attentionItem = JSON.parseObject(msg.obj.toString(),
							AttentionItem.class);

					if (attentionItem.result.data.size() == 0) {
						lv_msg.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < attentionItem.result.data.size(); i++) {
							mList.add(attentionItem.result.data.get(i));
						}

						// The adapter gets mList itself, so later appends and clears show up after
						// notifyDataSetChanged.
						adapter = new AttentionAdapter(context, mList);
						lv_msg.setAdapter(adapter);
						lv_msg.setVisibility(View.VISIBLE);
						tv_no_data.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_no_data.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
