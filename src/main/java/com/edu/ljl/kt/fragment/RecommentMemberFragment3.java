/*
 * Shows a paged list of recommended members fetched from the server by POST, loading the first
 * page lazily. onCreateView marks the fragment prepared and calls setlazyLoad, which starts the
 * first request only when the inherited isVisible flag is also set. onActivityCreated finds the
 * views and builds the shared params map. Worker threads post the raw response to the handler:
 * what 21 fills mList and creates the adapter, and what 10 appends a further page. Reaching the
 * end of the list calls loadData(1), which advances tPage and rebuilds params before requesting
 * the next page.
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
import com.edu.ljl.kt.adapter.RecommendMemberAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RecommendMemberItem;
import com.edu.ljl.kt.bean.childbean.RecommendMemberDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommentMemberFragment3 extends BaseFragment {

    /**
     * Loading indicator made visible by initData and hidden when the first-page reply (what 21) is
     * handled.
     */
    private View layout_loading;

    /**
     * Used as msg.what for further pages and handled by case 10 in the handler.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    // 标志位，标志已经初始化完成。
    private boolean isPrepared;

    private RecommendMemberAdapter adapter;

    private RecommendMemberItem recommendMemberItem;
    /**
     * Accumulates members across all pages; the adapter is built on this same list, so appended
     * pages appear after notifyDataSetChanged.
     */
    private List<RecommendMemberDataItem> mList = new ArrayList<>();

    private CustomListView2 lv_msg;
    private TextView tv_no_data;
    /**
     * Form fields for every POST; initView creates the map, and loadData clears and refills it on
     * a worker thread before each further page.
     */
    private Map<String, String> params;
    /**
     * Current page, starting at 1; loadData raises it before each further request, and a failed
     * parse of that reply lowers it again.
     */
    private int tPage = 1;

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
        lv_msg =  (CustomListView2) getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView)getView().findViewById(R.id.tv_no_data);
        tv_no_data.setText("没有数据");

        params = new HashMap<>();
        addParams(tPage);

        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only type 1 is handled by loadData, so this is the sole path to further pages.
                RecommentMemberFragment3.this.loadData(1);
            }
        });
    }

    /**
     * Keys are overwritten on each call; token falls back to an empty string when none is saved.
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("type", "2");
        params.put("page", String.valueOf(page));
    }


    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Both conditions must hold, the view created and the fragment visible; otherwise nothing
        // loads until the next call.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            initData();
        }
    }

    private void initData() {
        // Clearing the flag makes later setlazyLoad calls return early, so the first page is
        // requested once per created view.
        isPrepared = false;
        layout_loading.setVisibility(View.VISIBLE);
        new MyThread().start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 21://首次加载
                    layout_loading.setVisibility(View.GONE);
                    recommendMemberItem = new RecommendMemberItem();
                    try {
                        recommendMemberItem = JSON.parseObject(msg.obj.toString(), RecommendMemberItem.class);
                        if ("SUCCESS".equals(recommendMemberItem.errcode)) {
                            // An "all" value of "0" means no members: the list is hidden and the
                            // no-data text shown instead.
                            if ("0".equals(recommendMemberItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Any errcode other than SUCCESS skips this block, leaving the list
                            // without an adapter.
                            for (int i = 0; i < recommendMemberItem.result.data.size(); i++) {
                                mList.add(recommendMemberItem.result.data.get(i));
                            }
                            adapter = new RecommendMemberAdapter(getActivity(), mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10://加载数据完成
                    recommendMemberItem = new RecommendMemberItem();
                    try {
                        recommendMemberItem = JSON.parseObject(msg.obj.toString(), RecommendMemberItem.class);
                        // Unlike the first page, errcode is not checked here; "0" turns off
                        // load-more and returns without calling onLoadMoreComplete.
                        if ("0".equals(recommendMemberItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                            return;
                        }
                        for (int i = 0; i < recommendMemberItem.result.data.size(); i++) {
                            mList.add(recommendMemberItem.result.data.get(i));
                        }
                        lv_msg.setVisibility(View.VISIBLE);


                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        lv_msg.onLoadMoreComplete();
                        // A short page is taken as the last one, e.g. page 3 returning 7 items
                        // turns off further loading.
                        if (recommendMemberItem.result.data.size() < 10)
                            lv_msg.setCanLoadMore(false);


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Steps the page back so the next load-more asks for the same page again.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
            }
        };
    };

    private class MyThread extends Thread {
        public void run() {
            // If the request throws, no message is sent, so the loading indicator stays visible.
            android.os.Message msg = android.os.Message.obtain();

            msg.what = 21;
            try {
                //发送POST请求
                msg.obj = PostUtils.sendPostMsg(Constants.GET_EXTEND_USERS_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 加载更多数据
     */
    public void loadData(final int type) {

        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1:
                        // Incremented before the params are rebuilt, so the first load-more
                        // requests page 2.
                        tPage++;
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_EXTEND_USERS_URL, params);//发送POST请求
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
