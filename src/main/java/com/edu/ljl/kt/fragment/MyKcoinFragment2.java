/*
 * Shows a paged list of coin log entries fetched from Constants.GET_KCOIN_LOG_URL, using status
 * "1" and the stored token. MyThread requests the first page once setlazyLoad finds the view
 * prepared and visible. loadData requests each later page on load-more. Both worker threads post
 * the raw response to handler, which parses it with fastjson, appends the rows to mList and
 * updates the list, the adapter, the loading view and the empty text. params and tPage are shared
 * state, rebuilt through addParams.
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
import com.edu.ljl.kt.adapter.MyKcoinAdapter;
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

public class MyKcoinFragment2 extends BaseFragment {

    // 视图已创建且尚未加载数据
    private boolean isPrepared;

    private View layout_loading;
    private TextView tv_no_data;

    // 加载完成
    private static final int LOAD_DATA_FINISH = 10;
    // 刷新完成
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Exists only after a successful first load; load-more notifies it when present.
     */
    private MyKcoinAdapter adapter;
    private CustomListView2 lv_msg;

    // 解析后的响应
    private MyEarningsItem myEarningsItem;
    /**
     * Accumulates rows from every page; never cleared here.
     */
    private List<MyEarningsResulDataItem> mList = new ArrayList<>();
    /**
     * Page number sent in params; starts at 1, goes up per load-more and back down when its parse
     * fails.
     */
    private int tPage = 1;

    /**
     * One map reused by the first-load thread and all load-more threads.
     */
    private Map<String, String> params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are located later, in initView.
        View mView = inflater.inflate(R.layout.fragment_my_k_coin, container,
                false);
        isPrepared = true;
        // Allows the first request to start if the fragment is already visible.
        setlazyLoad();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, when getView() returns the layout.
        initView();
    }

    private void initView() {
        lv_msg = (CustomListView2) getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
        tv_no_data.setText("没有记录");
        // 初始化参数
        params = new HashMap<>();
        // Prepares page 1 for the first request.
        addParams(tPage);

        // Each load-more event requests the next page through loadData.
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
    }

    /**
     * 添加请求参数
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        // Status "1" separates this list's records from the status "0" list.
        params.put("status", "1");
        params.put("page", String.valueOf(page));
    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // isVisible is a BaseFragment field; initData resets isPrepared, so only one first request
        // is made.
        if (isPrepared && isVisible) {
            initData();
        }
    }

    private void initData() {
        // Reset first so later visibility changes do not repeat the first load.
        isPrepared = false;
        layout_loading.setVisibility(View.VISIBLE);
        // 请求数据
        new MyThread().start();
    }

    public void loadData(final int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1: // 加载更多
                        // Raised before sending; after page 1 the first load-more requests page 2.
                        tPage++;
                        // Cleared and refilled so the map holds only token, status and the new
                        // page.
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils
                                    .sendPostMsg(
                                            Constants.GET_KCOIN_LOG_URL,
                                            params);
                            // Skipped when sendPostMsg throws, so no result arrives for that
                            // attempt.
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // 首次加载
            msg.what = 21;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_KCOIN_LOG_URL,
                        params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Applies both worker results on its looper thread, switching on msg.what.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH: // 加载更多
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(),
                                MyEarningsItem.class);
                        // All equal to "0" disables load-more and appends nothing.
                        if ("0".equals(myEarningsItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                            return;
                        }
                        for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                            mList.add(myEarningsItem.result.data.get(i));
                        }
                        lv_msg.setVisibility(View.VISIBLE);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        lv_msg.onLoadMoreComplete();
                        // Fewer than 10 rows means no more pages; for example, 9 rows turns
                        // load-more off.
                        if (myEarningsItem.result.data.size() < 10) {
                            lv_msg.setCanLoadMore(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returns to the previous page so a retry asks for the same one; a failure
                        // on page 2 resets tPage to 1.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case 21: // 首次加载
                    // Hidden before parsing, so it is gone even when parsing throws.
                    layout_loading.setVisibility(View.GONE);
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(),
                                MyEarningsItem.class);
                        // Only "SUCCESS" leads to showing rows or the empty text.
                        if ("SUCCESS".equals(myEarningsItem.errcode)) {
                            if ("0".equals(myEarningsItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                for (int i = 0; i < myEarningsItem.result.data
                                        .size(); i++) {
                                    mList.add(myEarningsItem.result.data.get(i));
                                }
                                // Built once over mList; later pages only call
                                // notifyDataSetChanged.
                                adapter = new MyKcoinAdapter(getActivity(),
                                        mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };


}
