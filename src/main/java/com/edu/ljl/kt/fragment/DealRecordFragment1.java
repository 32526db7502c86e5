/*
 * Shows a paged list of balance-log entries for the stored token, requested with status 1 from
 * GET_BALANCE_LOG_URL. initView runs from onActivityCreated, shows the loading view and starts the
 * first-page request at once. Its reply comes back to the handler as message 21, which parses it
 * with fastjson into mList and sets a new MyEarningsAdapter. Load-more raises tPage, fetches the
 * next page on a worker thread and appends it to the same mList through LOAD_DATA_FINISH. The
 * params map is shared by the request threads and filled by addParams before each post.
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

public class DealRecordFragment1 extends BaseFragment {

    private View layout_loading;
    private TextView tv_no_data;
    private MyEarningsAdapter adapter;
    private MyEarningsItem myEarningsItem;
    private CustomListView2 lv_msg;
    private List<MyEarningsResulDataItem> mList = new ArrayList<>();
    private Map<String, String> params;
    /**
     * Last page requested; raised before each load-more request and lowered again when its reply
     * can't be used.
     */
    private int tPage = 1;
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_k_coin, container,
                false);
        isPrepared = true;
        setlazyLoad();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated view only after onCreateView has returned.
        initView();
    }

    private void initView() {
        lv_msg = (CustomListView2) getView().findViewById(R.id.lv_msg);
        layout_loading = (View) getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
        tv_no_data.setText("没有记录");

        params = new HashMap<>();
        addParams(tPage);
        // Shown before the request and hidden only when message 21 arrives. If the post fails,
        // message 21 is still sent without a reply.
        layout_loading.setVisibility(View.VISIBLE);
        // If sendPostMsg throws, sendMessage is never reached, so no message 21 arrives and the
        // loading view stays visible.
        new MyThread().start();

        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
    }

    /**
     * Puts the token, the fixed status 1 and the page as a decimal string, so page 2 is sent as
     * "2".
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("status", "1");
        params.put("page", String.valueOf(page));
    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if (isPrepared && !isVisible) {

        }
    }

    private void initData() {

    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 21;
            try {
                String url = Constants.GET_BALANCE_LOG_URL;
                msg.obj = PostUtils.sendPostMsg(url, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only type 1 does anything: it sends page tPage+1, and the reply is handled as
     * LOAD_DATA_FINISH.
     */
    public void loadData(final int type) {

        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1:
                        tPage += 1;
                        // Cleared and refilled, so the map holds only the three keys that
                        // addParams puts.
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            String url = Constants.GET_BALANCE_LOG_URL;
                            msg.obj = PostUtils.sendPostMsg(url, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }

    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
                        // An all count of "0" ends paging and leaves mList unchanged.
                        if ("0".equals(myEarningsItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                                mList.add(myEarningsItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page shorter than 10 rows ends paging: a reply of 7 rows is
                            // appended, then load-more is switched off.
                            if (myEarningsItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null reply or a parse failure undoes the increment, so tPage 2 goes
                        // back to 1 and the next load-more asks for page 2 again.
                        tPage -= 1;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case 21:
                    layout_loading.setVisibility(View.GONE);
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
                        // Only a SUCCESS errcode changes the list; any other code leaves the views
                        // as they are, with the loading view already hidden.
                        if ("SUCCESS".equals(myEarningsItem.errcode)) {
                            if ("0".equals(myEarningsItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                                    mList.add(myEarningsItem.result.data.get(i));
                                }
                                adapter = new MyEarningsAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, such as a null reply or a missing result, shows the
                        // no-data text.
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
}
