/*
 * Shows a paged list of orders requested with status "0", loading the first page once the view
 * exists and the fragment is visible, appending pages on load-more and replacing the list on
 * pull-to-refresh. Each request runs on its own worker thread, which takes a private copy of the
 * request parameters from the shared params map and sends the raw reply to handler tagged with a
 * message code: 201 from MyThread, LOAD_DATA_FINISH from load-more, REFRESH_DATA_FINISH from
 * refresh. The handler parses the reply with fastjson into OrderListItem and updates mList, the
 * adapter and which of the list, loading and empty views show. tPage holds the last page asked
 * for; a refresh that parses resets it to 1.
 */
package com.edu.ljl.kt.fragment;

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

/**
 * Paged order list fragment; all UI work happens in handler, all network calls on separate
 * threads.
 */
public class OrderManagetFragment3 extends BaseFragment{


    public OrderManagetFragment3() {
    }

    /**
     * Message codes sent to handler; 201 is used directly for the first load.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    private CustomListView lv_msg;
    private View layout_loading;
    private TextView tv_no_data;

    /**
     * Set true in onCreateView and cleared by initData, so initData runs once for each created
     * view.
     */
    private boolean isPrepared;

    /**
     * Shared request parameters, rebuilt in place for each page; worker threads read it directly
     * (MyThread) or copy it through pageParams.
     */
    private Map<String, String> params;
    private OrderManageListAdapter adapter;
    /**
     * Rows shown by the adapter; appended to by first load and load-more, cleared and refilled by
     * refresh.
     */
    private List<OrderListResultDataItem> mList = new ArrayList<OrderListResultDataItem>();

    private OrderListItem orderListItem;

    //声明刷新控价
    private SwipeRefreshLayout refreshLayout;

    /**
     * Page number of the most recent request; requests ask for 10 rows a page.
     */
    private int tPage = 1;

    /**
     * Views must be bound by initView before isPrepared is set and setlazyLoad runs, because
     * initData uses them straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //将UI绑定到Fragment
        View view = inflater.inflate(R.layout.course_fragment_1, container, false);

        //初始化UI
        initView(view);

        //设置标志位，表示ui已经准备完毕
        isPrepared = true;
        //lazyLoad也包含获取数据然后加载到UI上
        setlazyLoad();
        return view;
    }

    //初始化UI控件
    private void initView(View view) {
        lv_msg = (CustomListView) view.findViewById(R.id.lv_msg);
        layout_loading = view.findViewById(R.id.layout_loading);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
    }

    /**
     * Builds page-1 parameters, shows the loading view, starts the first fetch and wires load-more
     * and pull-to-refresh listeners.
     */
    private void initData() {
        params = new HashMap<String, String>();
        addParams(tPage);

        // Cleared here so a later setlazyLoad call on the same view does not start a second first
        // load or re-register listeners.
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
        // Looked up through getView(), so initData works only after onCreateView has returned the
        // view.
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RefreshThread().start();
            }
        });
    }



    /**
     * Writes the five request fields into params; "page" is the only one that varies, e.g. page 3
     * gives "3".
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("status", "0");
        params.put("page", String.valueOf(page));
        params.put("length", "10");
        params.put("which", "1");
    }

    /**
     * Synchronized so two threads cannot interleave clear and put on the shared map; the returned
     * copy stays fixed even if another thread rebuilds params while the request is sent.
     */
    private synchronized Map<String, String> pageParams(int page) {
        params.clear();
        addParams(page);
        return new HashMap<>(params);
    }

    //上拉刷新及下拉刷新的方法
    public void loadData(int type) {
        // Type 0 fetches page 1 as a refresh; type 1 fetches the next page; any other value does
        // nothing.
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        Map<String, String> refreshParams = pageParams(1);
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils
                                    .sendPostMsg(
                                            Constants.ORDER_MANAGE_LIST_URL,
                                            refreshParams);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Raised before the request, so from tPage 1 the first load-more asks for
                        // page 2. It is lowered again when no reply arrives.
                        tPage++;
                        Map<String, String> requestParams = pageParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils
                                    .sendPostMsg(
                                            Constants.ORDER_MANAGE_LIST_URL,
                                            requestParams);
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

    //首次加载数据
    private class MyThread extends Thread {
        /**
         * Sends params as built by initData, i.e. page 1; if the call throws, no message is sent
         * and the loading view stays visible.
         */
        @Override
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

    //下拉刷新数据
    private class RefreshThread extends Thread {
        @Override
        public void run() {
            // Same request as loadData(0): page 1 through pageParams, reply tagged
            // REFRESH_DATA_FINISH.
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
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_FINISH:
                    orderListItem = new OrderListItem();
                    // Stops the refresh spinner and re-enables load-more before parsing, so both
                    // happen even when the reply cannot be parsed.
                    refreshLayout.setRefreshing(false);
                    lv_msg.setCanLoadMore(true);
                    try {

                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        // Cleared only after a successful parse, so an unreadable reply leaves the
                        // old rows in place.
                        mList.clear();

                        // A total of "0" hides the list and leaves mList empty.
                        if("0".equals(orderListItem.result.all)){
                            lv_msg.setVisibility(View.GONE);
                        }else {

                            for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                mList.add(orderListItem.result.data.get(i));
                            }

                            lv_msg.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                            // adapter stays null until rows first arrive, and is built here when
                            // a refresh brings the first rows.
                            if (adapter != null) {
                                // mList is the same list the adapter was built with; the
                                // assignment keeps them pointing at one object before the refresh
                                // is announced.
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new OrderManageListAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                            }

                        }

                        // Reached only when the reply parsed, so the next load-more asks for page
                        // 2.
                        tPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the exception came after mList.clear, the adapter must be told the
                        // list changed so it does not show stale row counts.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case LOAD_DATA_FINISH: // 加载更多数据
                    orderListItem = new OrderListItem();
                    try {
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);

                        // A total of "0" turns load-more off and adds nothing.
                        if("0".equals(orderListItem.result.all)){
                            lv_msg.setCanLoadMore(false);
                        }else {
                            for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                mList.add(orderListItem.result.data.get(i));
                            }

                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }

                            lv_msg.onLoadMoreComplete();
                            // A page shorter than the 10 requested marks the end; e.g. 7 rows on
                            // page 3 turns load-more off.
                            if (orderListItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment from loadData(1) so the same page is asked for on
                        // the next load-more, e.g. a failed page 2 sets tPage back to 1.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;

                // The loading view is hidden before parsing, so it disappears whatever the
                // outcome.
                case 201:
                    // 加载数据完毕
                    layout_loading.setVisibility(View.GONE);
                    orderListItem = new OrderListItem();
                    try {
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        // Only this first-load path checks errcode; a non-"SUCCESS" code shows a
                        // toast and leaves the list untouched.
                        if ("SUCCESS".equals(orderListItem.errcode)) {

                            if("0".equals(orderListItem.result.all)){
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }else {

                                for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                    mList.add(orderListItem.result.data.get(i));
                                }

                                // Always builds a new adapter over mList, replacing any set
                                // before.
                                adapter = new OrderManageListAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);

                            }

                        } else {
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("获取数据失败");
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Registered in initData; clicks on rows currently have no effect.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };


    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Both flags must hold: the view exists and the inherited isVisible flag is set; otherwise
        // the load waits for a later setlazyLoad call.
        if (isPrepared && isVisible) {
            initData();
        }
    }
}
