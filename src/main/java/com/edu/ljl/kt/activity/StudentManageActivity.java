/*
 * Shows a paged list of students fetched by POSTing the saved token and a page number to the
 * student-list endpoint. Each request runs on its own background thread and posts the raw response
 * to one main-thread Handler, told apart by message code: 77 for the first load,
 * REFRESH_DATA_FINISH for pull-to-refresh and LOAD_DATA_FINISH for load-more. The params map and
 * tPage counter carry the page number between threads, and mList is the backing list the adapter
 * shows. The adapter is created only by a first load that returns data, so refresh and load-more
 * redraw nothing until that has happened.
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
import com.edu.ljl.kt.adapter.StudentManageAdapter;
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

public class StudentManageActivity extends BaseActivity implements
		View.OnClickListener {

	private CustomListView2 lv_msg;
	private View layout_loading;
	private TextView tv_no_data;
	private StudentManageAdapter adapter;
	private TextView tv_title;
	private TextView tv_title2;
	private Intent intent;
	private MyProgressDialog dialog;
	private AttentionItem attentionItem;
	/**
	 * Request body reused by every request thread; holds the token and the current page, which is
	 * rewritten in place before each fetch.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Last page appended to the list: raised before a load-more request, lowered again on a parse
	 * failure, reset to 1 after a refresh.
	 */
	private int tPage = 1;
	/**
	 * Backing list for the adapter; load-more appends to it, refresh clears and refills it.
	 */
	private List<AttentionResultDataItem> mList = new ArrayList<AttentionResultDataItem>();
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initLayout();
	}

	private void initLayout() {
		context = StudentManageActivity.this;
		intent = getIntent();
		params.put("token", SPUtils.getString("Token",""));
		params.put("page", "1");
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		lv_msg = (CustomListView2) findViewById(R.id.lv_msg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText(intent.getStringExtra("title"));
		tv_title2.setVisibility(View.INVISIBLE);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		layout_loading = findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.VISIBLE);
		// First-page request; its reply arrives as message 77, which hides the loading layout.
		new Thread(new GetStudentThread()).start();
		lv_msg.setOnRefreshListener(new CustomListView2.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 1, so load-more is enabled again in case a short page
				// had turned it off.
				lv_msg.setCanLoadMore(true);
				loadData(0);
			}
		});
		lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
	}

	/**
	 * type 0 refetches page 1 (refresh), type 1 fetches page tPage+1 (load more), and any other
	 * value does nothing. If sendPostMsg throws, no message is sent, so the list's refresh or
	 * load-more state is never completed.
	 */
	private void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				case 0:
					params.remove("page");
					params.put("page", "1");
					msg.what = REFRESH_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(
								Constants.GET_MY_STUDENT_LIST_URL,
								params);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// Incremented on the worker thread before the reply is known; from page 1 this
					// requests page 2, and a parse failure in the handler steps it back to 1.
					++tPage;
					params.remove("page");
					params.put("page", String.valueOf(tPage));
					msg.what = LOAD_DATA_FINISH;
					try {
						msg.obj = PostUtils.sendPostMsg(
								Constants.GET_MY_STUDENT_LIST_URL,
								params);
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

	private class GetStudentThread implements Runnable {

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 77;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_MY_STUDENT_LIST_URL,
						params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// first page loaded on startup
			case 77:
				dialog.dismiss();
				layout_loading.setVisibility(View.GONE);
				attentionItem = new AttentionItem();
				try {
					attentionItem = JSON.parseObject(msg.obj.toString(),
							AttentionItem.class);
					// An empty first page swaps the list for the no-data text, and no adapter is
					// created in that case.
					if (attentionItem.result.data.size() == 0) {
						lv_msg.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < attentionItem.result.data.size(); i++) {
							mList.add(attentionItem.result.data.get(i));
						}
						adapter = new StudentManageAdapter(context,
								mList);
						lv_msg.setAdapter(adapter);
						lv_msg.setVisibility(View.VISIBLE);
						tv_no_data.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_no_data.setVisibility(View.VISIBLE);
				}
				break;

			case LOAD_DATA_FINISH:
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
					// A page of 16 items or fewer is taken as the last one and load-more is
					// switched off; for example a page of 16 stops paging, while 17 leaves it on.
					if (attentionItem.result.data.size() <= 16) {
						lv_msg.setCanLoadMore(false);
						lv_msg.onLoadMoreComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Undo the increment made before the request, so the next load-more asks for
					// the same page again.
					--tPage;
					lv_msg.onLoadMoreComplete();
				}
				break;

			case REFRESH_DATA_FINISH:
				attentionItem = new AttentionItem();
				try {
					// Cleared before parsing, so a parse failure leaves the list empty and the
					// catch only redraws it.
					mList.clear();
					attentionItem = JSON.parseObject(msg.obj.toString(),
							AttentionItem.class);
					if (attentionItem.result.data.size() == 0) {
						lv_msg.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < attentionItem.result.data.size(); i++) {
							mList.add(attentionItem.result.data.get(i));
						}
						lv_msg.setVisibility(View.VISIBLE);
						if (adapter != null) {
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						}
					}
					// Reset paging so the next load-more requests page 2.
					tPage = 1;
					lv_msg.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					lv_msg.onRefreshComplete();
				}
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
