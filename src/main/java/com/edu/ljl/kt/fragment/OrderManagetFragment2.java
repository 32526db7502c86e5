/*
 * Shows the user's orders, filtered by fixed status and which values, as a paged list of ten per
 * request with pull-to-refresh and load-more. Child views are looked up in onCreateView. Loading
 * starts only from setlazyLoad, when the view is prepared and BaseFragment's isVisible is true;
 * initData then fills the page-1 parameters, starts the first request and attaches the listeners.
 * Each request thread posts its own copy of params and passes the raw reply to the handler, which
 * parses it and appends to mList or replaces its contents. tPage goes up with load-more, is reset
 * to 1 by a refresh that parses, and goes back down when a load-more reply fails to parse.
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

public class OrderManagetFragment2 extends BaseFragment {
    private boolean isPrepared;
    private CustomListView lv_msg;
    /**
     * The list that backs the adapter, passed by reference. The handler adds each page to it and
     * clears it when a refresh parses.
     */
    private List<OrderListResultDataItem> mList = new ArrayList<>();
    private OrderListItem orderListItem;

    private View layout_loading;
    /**
     * Shared by the request threads. Once the threads run, it is read and rebuilt only through the
     * synchronized copyParams and pageParams.
     */
    private Map<String, String> params;
    private OrderManageListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Page number of the latest load-more request. It starts at 1 because initData requests page
     * 1.
     */
    private int tPage = 1;
    private TextView tv_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_fragment_1, container, false);
        // Views are looked up on the inflated view passed in, not through getView().
        initView(view);
        // Set before setlazyLoad, which calls initData only when this flag and isVisible are both
        // true.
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
        params = new HashMap<>();
        addParams(tPage);
        // Cleared so that later setlazyLoad calls, which check isPrepared again, do not start the
        // first load or attach the listeners a second time.
        isPrepared = false;
        layout_loading.setVisibility(View.VISIBLE);
        // MyThread is a Runnable, so it is wrapped in a Thread here. It reads params through
        // copyParams.
        new Thread(new MyThread()).start();
        lv_msg.setOnItemClickListener(onItemClickListener);
        lv_msg.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RefreshThread().start();

            }
        });
    }

    /**
     * status and which are sent with the same values on every request from this fragment. The
     * length of 10 is the page size the handler checks to detect the last page.
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("status", "2");
        params.put("page", String.valueOf(page));
        params.put("length", "10");
        params.put("which", "1");
    }

    /**
     * Synchronized, so a clear and its refill cannot interleave with another rebuild or with
     * copyParams. Each caller posts its own copy, so a later rebuild cannot change a request
     * already sent.
     */
    private synchronized Map<String, String> pageParams(int page) {
        params.clear();
        addParams(page);
        return new HashMap<>(params);
    }

    /**
     * Takes a snapshot under the same lock as pageParams, so the first load never sees a map that
     * is only partly rebuilt.
     */
    private synchronized Map<String, String> copyParams() {
        return new HashMap<>(params);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    };

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // isVisible is inherited from BaseFragment. This is the only place initData is called.
        if (isPrepared && isVisible) {
            initData();
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so the view changes
     * below run there. In each case, a null reply or malformed JSON throws inside the try block
     * and is only printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    // Hidden before parsing, so the loading view clears even when the reply cannot
                    // be read.
                    layout_loading.setVisibility(View.GONE);
                    orderListItem = new OrderListItem();
                    try {
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        // Only the first load checks errcode. A reply that is not SUCCESS shows a
                        // toast and leaves the list empty.
                        if ("SUCCESS".equals(orderListItem.errcode)) {
                            if ("0".equals(orderListItem.result.all)) {//还没有任何订单
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                    mList.add(orderListItem.result.data.get(i));
                                }
                                // The adapter is created here, or by a refresh when the first load
                                // had no orders. Load-more updates it only when it is non-null.
                                adapter = new OrderManageListAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        } else {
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
                        // Turns off load-more. Only the refresh case turns it back on, through
                        // setCanLoadMore(true).
                        if ("0".equals(orderListItem.result.all)) {//没有更多的订单
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                mList.add(orderListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            // The same list is assigned again, so the adapter stays on mList.
                            // Without an adapter, the new items wait in mList until a refresh
                            // creates one.
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page shorter than 10 is the last page. For example, 14 orders
                            // arrive as pages of 10 and 4, and the page of 4 turns load-more off.
                            if (orderListItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment made in loadData so the next load-more repeats the
                        // same page. The footer is released so load-more can be triggered again.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    orderListItem = new OrderListItem();
                    // Done before parsing, so the spinner stops and load-more is re-enabled even
                    // when the reply cannot be read.
                    refreshLayout.setRefreshing(false);
                    lv_msg.setCanLoadMore(true);
                    try {
                        // Refresh replaces the list. It is cleared once the new page has parsed.
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        mList.clear();
                        // With no orders only the list is hidden. tv_no_data keeps its current
                        // visibility.
                        if ("0".equals(orderListItem.result.all)) {
                            lv_msg.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                mList.add(orderListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new OrderManageListAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                            }
                        }
                        // Reset only after a successful parse, so the next load-more asks for page
                        // 2.
                        tPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // clear() runs only after parsing, so a failed refresh keeps the old rows
                        // and just redraws them.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posts a snapshot of the page-1 parameters and passes the reply to the handler as code 201.
     * If the post throws, no message is sent and the loading view stays visible.
     */
    private class MyThread implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, copyParams());
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts one background request. Type 1 fetches the next page for load-more, type 0 fetches
     * page 1 again for refresh, and any other value does nothing.
     */
    public void loadData(int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1:
                        // Incremented before the request, and set back if the request fails.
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
                    case 0:
                        // Page 1 here matches the tPage reset the handler makes after a refresh
                        // parses.
                        Map<String, String> refreshParams = pageParams(1);
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, refreshParams);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }

    /**
     * Makes the same request as loadData(0). If the post throws, no REFRESH_DATA_FINISH message is
     * sent, so the handler never stops the refresh spinner.
     */
    private class RefreshThread extends Thread {
        @Override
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
    }


}
