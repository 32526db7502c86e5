/*
 * Shows a paged list of earnings records, fetched by POST from GET_PROFIT_LOG_URL with the token,
 * status 1 and a page number. initView runs from onActivityCreated: it fills params for page 1,
 * shows the loading view and starts MyThread, whose reply the handler takes under code 21 to build
 * the adapter over mList. Reaching the end of the list calls loadData(1), which raises tPage,
 * requests that page and posts the reply as LOAD_DATA_FINISH for the handler to append. Both kinds
 * of reply are parsed from JSON on the main thread. setlazyLoad checks visibility but leads to an
 * empty initData.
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

public class MyEarningsFragment1 extends BaseFragment {
    private View layout_loading;
    private TextView tv_no_data;
    private MyEarningsItem myEarningsItem;
    /**
     * Only ever grows: the first reply and each further page are appended, and the adapter wraps
     * this same list.
     */
    private List<MyEarningsResulDataItem> mList;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    private CustomListView2 lv_msg;
    private MyEarningsAdapter adapter;
    private boolean  isPrepared;
    private Map<String, String> params;
    /**
     * Page last requested. It is raised by loadData(1) and lowered again when that page's reply
     * fails to parse.
     */
    private int tPage = 1;

    public MyEarningsFragment1() {
        mList = new ArrayList<MyEarningsResulDataItem>();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_k_coin,container,false);
        // Set before setlazyLoad, which does nothing unless both this flag and isVisible are true.
        isPrepared = true;
        setlazyLoad();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up through getView, which returns the layout only after
        // onCreateView has returned it.
        initView();
    }

    private void initView() {
        lv_msg = (CustomListView2) getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
        // Sets the empty-state text used when there are no rows or the first reply cannot be
        // parsed.
        tv_no_data.setText("没有记录");
        params = new HashMap<String, String>();
        addParams(tPage);
        // The loading view is shown before the first request starts, and the code-21 case hides
        // it.
        layout_loading.setVisibility(View.VISIBLE);
        new MyThread().start();
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
    }

    private void addParams(int page) {
        // put overwrites the earlier values, so a later call changes only the page key. The token
        // is empty when none is stored.
        params.put("token", SPUtils.getString("Token", ""));
            params.put("status", "1");
        params.put("page", String.valueOf(page));
    }


    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if (!isPrepared || !isVisible)  {
            return;
        }
        initData();
    }

    /**
     * Empty, so passing the setlazyLoad check has no further effect.
     */
    private void initData() {
    }


    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handles the first-page reply from MyThread. A result.all of "0" hides the list
                // and shows the no-data text; a parse failure shows the text as well.
                case 21:

                    layout_loading.setVisibility(View.GONE);
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(),
                                MyEarningsItem.class);
                        if ("0".equals(myEarningsItem.result.all)) {
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                                mList.add(myEarningsItem.result.data.get(i));
                            }
                            // The adapter wraps mList itself, so later appends appear after
                            // notifyDataSetChanged.
                            adapter = new MyEarningsAdapter(
                                    getActivity(), mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_no_data.setVisibility(View.VISIBLE);
                    }

                    break;
                case LOAD_DATA_FINISH:
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(),
                                MyEarningsItem.class);
                        // A further page with no rows only turns off load-more.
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
                            // Pages hold up to 10 rows here. For example, 7 rows are appended and
                            // load-more stops, while 10 rows keep it on.
                            if (myEarningsItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable reply undoes the page increment from loadData, so the
                        // next load-more retries the same page.
                        tPage = tPage - 1;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
            }

        }
    };

    /**
     * Only type 1 does anything: it requests the next page on a new thread and posts the reply as
     * LOAD_DATA_FINISH. Any other type returns without a request.
     */
    public void loadData(final int type) {
        Thread thread = new Thread() {
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1:
                        // tPage moves ahead before the request and steps back if the request
                        // fails. Page 2 is the first page fetched here.
                        tPage = tPage + 1;
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_PROFIT_LOG_URL,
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
        };
        thread.start();
    }


    /**
     * First-page request, posted under code 21 with the params that initView filled for page 1.
     */
    private class MyThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 21;
            try {
                // Sends whatever params currently hold. On failure the message is posted without
                // a reply so the loading view is hidden.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_PROFIT_LOG_URL,
                        params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
