/*
 * Shows a paged list of collected items fetched by POST from the collect-list URL, starting the
 * first load once the views are bound and the fragment is visible. Each request runs on its own
 * worker thread, which hands the raw response to the handler in a Message whose what code picks
 * the path: 201 for the first load, REFRESH_DATA_FINISH for pull-to-refresh and LOAD_DATA_FINISH
 * for load-more. The handler parses the JSON into MyCollectListItem, fills mList and updates the
 * list view. The worker threads and the handler share params, tPage and mList, so the page number
 * written into params decides which page the next request gets.
 */
package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CollectListClassAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.MyCollectListItem;
import com.edu.ljl.kt.bean.childbean.MyCollectListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView;
import com.edu.ljl.kt.app.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */

public class GeneralizeManageFragment3 extends BaseFragment {


    private ImageLoader imageLoader;
    private LinearLayout layout_search;
    private CustomListView lv_msg;
    private View layout_loading;
    /**
     * 没有数据提示
     */
    private TextView tv_no_data;

    /**
     * Holds the most recently parsed response; each handler branch overwrites it.
     */
    private MyCollectListItem myCollectListItem;
    Map<String, String> params;
    /**
     * Backing list handed to the adapter: the first load and load-more append to it, while refresh
     * clears it before refilling.
     */
    private List<MyCollectListResultDataItem> mList = new ArrayList<>();
    private CollectListClassAdapter adapter;
    /**
     * Last page asked for by load-more. It starts at 1, is raised before each load-more request,
     * is lowered again when the handler fails to parse that page, and is reset to 1 by a refresh
     * that returns rows.
     */
    private int tPage = 1;
    /**
     * Set once the views are bound and cleared by initData, so the initial load runs at most once
     * per created view.
     */
    private boolean isPrepared;
    /**
     * 当前登录账号Id
     */
    private String CookieId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collect_list, container, false);
        // Views are bound before isPrepared is set, because setlazyLoad may run initData straight
        // away, and initData touches layout_loading and lv_msg.
        initView(view);
        isPrepared = true;
        setlazyLoad();
        return view;
    }

    private void initView(View view) {
        CookieId  = SPUtils.getString("CookieId","");
        lv_msg = (CustomListView) view.findViewById(R.id.lv_msg);
        layout_loading = view.findViewById(R.id.layout_loading);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        // params starts with token and type; refresh and load-more add the page they ask for.
        params = new HashMap<>();
        params.put("token", SPUtils.getString("Token",""));
        params.put("type","0");
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Cleared first so that a later setlazyLoad call, made while the fragment is still
        // visible, does not start a second initial load.
        isPrepared = false;
        layout_loading.setVisibility(View.VISIBLE);
        // The first request sends only token and type, with no page entry; a page entry appears
        // after the first refresh or load-more.
        new MyThread().start();
        lv_msg.setOnItemClickListener(onItemClickListener);
        //设置刷新监听 下拉刷新
        lv_msg.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh turns load-more back on, because an empty or short page may have
                // switched it off.
                lv_msg.setCanLoadMore(true);
                loadData(0);//0代表刷新
            }
        });

        // 设置加载监听  加载更多
        lv_msg.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);//1代表加载更多
            }
        });
    }


    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if(isPrepared && isVisible) {
            initData();
        }
    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            // 需要在子线程中处理的逻辑
            Message msg = Message.obtain();
            // 201 selects the first-load branch of the handler.
            msg.what = 201;
            try {
                // The blocking POST runs on this worker thread, and its return value becomes obj
                // for the handler.
                msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL, params);
                // If the request fails, the message is still sent without obj, so the loading view is hidden.
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * what codes used by the loadData threads; they pick the load-more and refresh branches.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and
     * handleMessage changes views from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 201:
                    // Hidden before parsing, so the loading view also goes away when the response
                    // cannot be parsed.
                    layout_loading.setVisibility(View.GONE);
                    myCollectListItem = new MyCollectListItem();
                    try {
                        myCollectListItem = JSON.parseObject(msg.obj.toString(), MyCollectListItem.class);
                        // When the result's all field is "0", the list is hidden and the no-data
                        // text is shown instead.
                        if ("0".equals(myCollectListItem.result.all)) {
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            for (int i=0;i<myCollectListItem.result.data.size();i++){
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            // The adapter is created only here; later branches update it in place
                            // and skip that step while it is still null.
                            adapter = new CollectListClassAdapter(getActivity(),mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_DATA_FINISH://加载更多
                    myCollectListItem = new MyCollectListItem();
                    try {
                        myCollectListItem= JSON.parseObject(msg.obj.toString(), MyCollectListItem.class);
                        if ("0".equals(myCollectListItem.result.all)) {
                            // An all value of "0" on load-more switches further load-more off.
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i=0;i<myCollectListItem.result.data.size();i++){
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if(adapter!= null) {
                                // Points the adapter at mList again and redraws it with the rows
                                // just appended.
                                adapter.mList =  mList;
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page with fewer than 10 rows counts as the last page. For example,
                            // 7 rows returned for page 3 stop further load-more.
                            if (myCollectListItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rolls tPage back so the next load-more asks for the same page again. For
                        // example, a failed page 3 leaves tPage at 2, and the next attempt raises
                        // it back to 3.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH://下拉刷新
                    myCollectListItem = new MyCollectListItem();
                    try {

                        // Cleared before parsing, so a refresh whose response cannot be parsed
                        // leaves the list empty.
                        mList.clear();
                        myCollectListItem= JSON.parseObject(msg.obj.toString(), MyCollectListItem.class);
                        if ("0".equals(myCollectListItem.result.all)) {
                            lv_msg.setVisibility(View.GONE);
                        } else {
                            for (int i=0;i<myCollectListItem.result.data.size();i++){
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if(adapter!= null) {
                                adapter.mList =  mList;
                                adapter.notifyDataSetChanged();
                            }
                            // Reset only when the refresh returns rows, so the next load-more asks
                            // for page 2.
                            tPage = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after both success and failure, so the refresh indicator stops
                        // whenever a refresh message arrives.
                        if(adapter!= null) {
                            adapter.notifyDataSetChanged();
                        }
                        lv_msg.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击item的监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };


    /**
     * type 0 refreshes from page 1 and type 1 asks for the next page; any other value starts a
     * thread that sends nothing.
     */
    public void loadData(final int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 0://下拉刷新
                        msg.what = REFRESH_DATA_FINISH;
                        // The page is written into the shared params map from this worker thread
                        // and stays there for later requests.
                        params.put("page", "1");
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1://加载更多
                        // Raised before the request, for example from 1 to 2 on the first
                        // load-more; only a parse failure in the handler lowers it again.
                        tPage++;
                        params.put("page", String.valueOf(tPage));
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL, params);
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
