/*
 * Shows the user's orders as a paged list, ten per request, with pull-to-refresh and load-more.
 * initView fills the shared request parameters for page 1 and starts the first post. Load-more and
 * refresh each start their own thread, and each thread hands the raw reply to the handler under a
 * message code. The handler parses the JSON on its own thread and either appends to mList or
 * replaces its contents; the adapter reads the same list. tPage goes up with each load-more, is
 * reset to 1 by a refresh that parses, and goes back down when a load-more reply fails to parse.
 * Tapping a row opens BuySuccessActivity with that order's id.
 */
package com.edu.ljl.kt.fragment;

import android.content.Intent;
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
import com.edu.ljl.kt.activity.BuySuccessActivity;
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
 * 订单管理-全部
 */
public class OrderManagetFragment1 extends BaseFragment {
    /**
     * Set once the view is inflated; in this class it is read only by setlazyLoad.
     */
    private boolean isPrepared;
    private CustomListView lv_msg;
    /**
     * The list that backs the adapter, passed by reference. The handler adds each new page to it
     * and empties it on refresh, then notifies the adapter.
     */
    private List<OrderListResultDataItem> mList = new ArrayList<>();
    private OrderListItem orderListItem;

    private View layout_loading;
    /**
     * Request parameters shared by the request threads. pageParams rebuilds it under the
     * fragment's lock, but the first load posts this map as it is.
     */
    private Map<String, String> params;
    private OrderManageListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Reply codes for load-more and refresh. The first load uses the literal 201, so the three
     * values must stay distinct for the handler's switch.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Page number of the latest load-more request. It starts at 1 because initView requests page
     * 1.
     */
    private int tPage = 1;
    private TextView tv_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first load is not started here. It waits for onActivityCreated, when getView() can
        // find the child views.
        View view = inflater.inflate(R.layout.course_fragment_1, container, false);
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
        lv_msg = (CustomListView) getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
        // Stays visible until the handler processes a 201 reply, which hides it before parsing.
        layout_loading.setVisibility(View.VISIBLE);
        params = new HashMap<>();
        // Page 1 is written into the shared map before MyThread starts, because MyThread posts
        // that map directly.
        addParams(tPage);
        new MyThread().start();
        lv_msg.setOnItemClickListener(onItemClickListener);
        lv_msg.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Type 1 asks for the next page. loadData treats 0 as a refresh and ignores any
                // other value.
                loadData(1);
            }
        });
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Makes the same request as loadData(0): page 1, answered with
                // REFRESH_DATA_FINISH.
                new RefreshThread().start();

            }
        });
    }

    /**
     * Puts into the map without clearing it, so the same three keys are overwritten on each call.
     * The length of 10 is the page size the handler compares against to detect the last page.
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("page", String.valueOf(page));
        params.put("length", "10");
    }

    /**
     * Because the method is synchronized, two threads cannot interleave the clear and the refill.
     * Each caller gets its own copy to post, so a later rebuild cannot change a request already
     * sent. For example, a refresh building page 1 while load-more builds page 3 produces one
     * separate map per page.
     */
    private synchronized Map<String, String> pageParams(int page) {
        params.clear();
        addParams(page);
        return new HashMap<>(params);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), BuySuccessActivity.class);
            // List positions are offset by one from mList, so the row at position 1 opens the
            // order at mList.get(0).
            intent.putExtra("order_id", mList.get(position - 1).id);
            startActivity(intent);
        }
    };

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if (isPrepared && !isVisible) {
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so the view updates
     * below run there and not on the request threads. In every case, a null reply or malformed
     * JSON throws inside the try block and is only printed.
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
                        // Of the three replies, only this one is checked against errcode. A reply
                        // that is not SUCCESS leaves the list empty and shows a toast.
                        if ("SUCCESS".equals(orderListItem.errcode)) {
                            if ("0".equals(orderListItem.result.all)) {//还没有任何订单
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                    mList.add(orderListItem.result.data.get(i));
                                }
                                // The adapter is created here, or by a refresh when the first load
                                // had no orders. Load-more updates it only when it already exists.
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
                        // Turns off load-more. Only the refresh case calls setCanLoadMore(true) to
                        // turn it back on.
                        if ("0".equals(orderListItem.result.all)) {//没有更多的订单
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i = 0; i < orderListItem.result.data.size(); i++) {
                                mList.add(orderListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                // The same list is assigned again, so the adapter keeps pointing
                                // at mList. If the first load found no orders there is no adapter
                                // yet; the new items stay in mList and are not shown until a
                                // refresh creates one.
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page shorter than the requested 10 is the last page. For example,
                            // 23 orders arrive as pages of 10, 10 and 3, and the third page turns
                            // load-more off.
                            if (orderListItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment made in loadData so the next load-more asks for the
                        // same page again. The footer is released so load-more can be triggered
                        // again.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    orderListItem = new OrderListItem();
                    // The spinner stops and load-more is re-enabled before parsing, so both happen
                    // even when the reply cannot be read.
                    refreshLayout.setRefreshing(false);
                    lv_msg.setCanLoadMore(true);
                    try {
                        // Refresh replaces the list rather than appending to it. The list is
                        // cleared once the new page has parsed.
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        mList.clear();
                        // With no orders the list is hidden, and the empty text is left as it was.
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
                        // Reset only after a successful parse, so the next load-more requests page
                        // 2.
                        tPage = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Because clear() runs only after parsing, a failed refresh keeps the old
                        // contents of mList. The adapter is told to redraw them.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posts the page-1 parameters built in initView and passes the reply to the handler as code
     * 201. If the post throws, no message is sent and the loading view stays visible.
     */
    private class MyThread extends Thread {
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

    /**
     * Starts one background request. Type 1 fetches the next page for load-more, type 0 fetches
     * page 1 again for refresh, and any other value starts a thread that does nothing.
     */
    public void loadData(int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1:
                        // tPage goes up before the request is sent, and goes back down if no
                        // reply arrives.
                        tPage++;
                        // params is shared with the other request threads. It is rebuilt for this
                        // page under a lock, and this request sends its own copy.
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
     * Makes the same request as loadData(0): it rebuilds params for page 1 and reports
     * REFRESH_DATA_FINISH. If the post throws, no message is sent, so the handler never stops the
     * refresh spinner.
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
