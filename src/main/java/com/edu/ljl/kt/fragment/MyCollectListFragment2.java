/*
 * Shows a paged list of collected teachers, fetched by POST from COLLECT_LIST_URL, with
 * pull-to-refresh and load-more. Background threads fill the shared params map (token, type 1,
 * page) and post the raw reply to the handler under one of three codes: 201 for the first load
 * started in onResume, LOAD_DATA_FINISH to append a further page, and REFRESH_DATA_FINISH to
 * reload page 1. The handler runs on the main thread, parses the JSON, fills mList and updates the
 * adapter and the loading and empty views. The refresh and load-more listeners are attached only
 * once setlazyLoad finds both the view prepared and the fragment visible. Tapping a row opens the
 * teacher intro screen with that row's teacher_id.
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
import com.edu.ljl.kt.activity.TeacherIntroActivity;
import com.edu.ljl.kt.adapter.CollectListTeacherAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.MyCollectTeacherListItem;
import com.edu.ljl.kt.bean.childbean.MyCollectTeacherListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.app.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectListFragment2 extends BaseFragment{
    private CollectListTeacherAdapter adapter;
    private View layout_loading;
    private TextView tv_no_data;
    private MyCollectTeacherListItem myCollectListItem;
    /**
     * Shared by all three handler cases and the click listener. The first load and refresh clear
     * it, load-more appends to it, and the adapter is handed this same list.
     */
    private List<MyCollectTeacherListResultDataItem> mList;
    /**
     * Reused by every request thread. Each one except MyThread clears it and refills it through
     * addParams before sending; MyThread sends whatever onResume left in it.
     */
    Map<String, String> params;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private ImageLoader imageLoader;
    private CustomListView2 lv_msg;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page last requested for load-more. It is reset to 1 by onResume and by a refresh that
     * parses, raised by loadData(1), and lowered again when a load-more reply fails to parse.
     */
    private int tPage = 1;
    /**
     * Set in onCreateView once the views exist, and cleared by initData so the listeners are
     * attached only once per created view.
     */
    private boolean isPrepared;
    public MyCollectListFragment2() {
        mList = new ArrayList<MyCollectTeacherListResultDataItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collect_list, container,
                false);
        initView(view);
        // Must be set before setlazyLoad, which returns early unless both this flag and isVisible
        // are true.
        isPrepared = true;
        setlazyLoad();
        return view;
    }

    private void initView(View v) {
        lv_msg = (CustomListView2) v.findViewById(R.id.lv_msg);
        layout_loading = v.findViewById(R.id.layout_loading);
        tv_no_data = (TextView) v.findViewById(R.id.tv_no_data);
        params = new HashMap<String, String>();
        // Fills params for page 1 so the map is complete before any thread reads it.
        addParams(tPage);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Set here and again in initData, so row clicks work even if lazy loading never runs.
        lv_msg.setOnItemClickListener(onItemClickListener);
    }

    private void addParams(int page) {
        // The stored token, or an empty string when none is saved, goes with every request. put
        // overwrites the earlier values, so calling this again changes only the page.
        params.put("token", SPUtils.getString("Token", ""));
        params.put("type", "1");
        params.put("page", String.valueOf(page));
    }
    private void initData() {
        // Cleared first, so a later setlazyLoad call does not attach the listeners again until a
        // new view is created.
        isPrepared = false;
        lv_msg.setOnItemClickListener(onItemClickListener);

        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Type 1 makes loadData fetch the next page.
                loadData(1);
            }
        });
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // RefreshThread requests page 1 and answers with REFRESH_DATA_FINISH.
                new RefreshThread().start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the loading view and reloads page 1, and a new adapter is built. The
        // 201 case hides the loading view again.
        layout_loading.setVisibility(View.VISIBLE);
        // Resetting tPage and params here means a later load-more starts again from page 2.
        tPage = 1;
        addParams(tPage);
        new MyThread().start();
    }

    /**
     * msg.obj holds the raw reply string from PostUtils. All view changes for every request happen
     * in this handler.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    myCollectListItem = new MyCollectTeacherListItem();
                    // The list is cleared, and told so, before parsing, so a reply that fails to
                    // parse leaves the list empty rather than showing the previous rows.
                    mList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        myCollectListItem = JSON.parseObject(msg.obj.toString(),
                                MyCollectTeacherListItem.class);
                        // A result.all of "0" means no collected teachers: the list is hidden and
                        // the no-data text is shown.
                        if ("0".equals(myCollectListItem.result.all)) {
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < myCollectListItem.result.data.size(); i++) {
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            // A fresh adapter is set on every first load, always wrapping the same
                            // mList instance.
                            adapter = new CollectListTeacherAdapter(
                                    getActivity(), mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case LOAD_DATA_FINISH:
                    myCollectListItem = new MyCollectTeacherListItem();
                    try {
                        myCollectListItem = JSON.parseObject(msg.obj.toString(),
                                MyCollectTeacherListItem.class);
                        // A further page with no rows only turns off load-more and adds nothing.
                        if ("0".equals(myCollectListItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i = 0; i < myCollectListItem.result.data.size(); i++) {
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                // Points the adapter at the shared list before notifying, so the
                                // appended rows are drawn.
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page shorter than 16 rows is treated as the last one. For example,
                            // 12 rows are appended and load-more stops, while 16 rows leave it on.
                            if (myCollectListItem.result.data.size() < 16) {
                                lv_msg.setCanLoadMore(false);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed undoes the page step taken in loadData, so
                        // the next load-more asks for the same page again.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    // The spinner stops first, so it stops even when parsing fails below.
                    refreshLayout.setRefreshing(false);
                    myCollectListItem = new MyCollectTeacherListItem();
                    try {
                        mList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        myCollectListItem = JSON.parseObject(msg.obj.toString(),
                                MyCollectTeacherListItem.class);
                        // When the refreshed list is empty only the list view is hidden; tPage and
                        // the load-more state are left as they were.
                        if ("0".equals(myCollectListItem.result.all)) {
                            lv_msg.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < myCollectListItem.result.data.size(); i++) {
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            } else {
                                // A refresh can arrive before any first load has built an adapter,
                                // so one is created here in that case.
                                adapter = new CollectListTeacherAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                            }
                            // After a refresh only page 1 is shown, so load-more is turned back on
                            // and starts again at page 2.
                            tPage = 1;
                            lv_msg.setCanLoadMore(true);
                            lv_msg.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // isVisible comes from BaseFragment. Both flags are needed so initData runs only when the
        // view exists and the fragment is shown.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
    }


    /**
     * Sends the first-load request and posts the reply under code 201. If the request throws,
     * nothing is posted.
     */
    private class MyThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,
                        params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the request on a new thread. Type 1 fetches the next page for LOAD_DATA_FINISH, type 0
     * fetches page 1 for REFRESH_DATA_FINISH, and any other type sends nothing.
     */
    public void loadData(final int type) {
        Thread thread = new Thread() {
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 1:
                        // tPage advances before the request, and the reply's handler rolls it back
                        // if the request fails. Page 2 is the first page fetched here, since page 1
                        // comes from the initial or refresh load.
                        tPage = tPage + 1;

                        // Cleared and rebuilt, so only the three keys from addParams are sent.
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,
                                    params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        params.clear();
                        addParams(1);
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,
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
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent_teacher_intro = new Intent(getActivity(), TeacherIntroActivity.class);
            // position runs one ahead of the mList index, so the row at position 1 opens the
            // teacher at mList.get(0).
            intent_teacher_intro.putExtra("teacher_id", mList.get(position - 1).teacher_id);
            startActivity(intent_teacher_intro);
        }
    };

    /**
     * Makes the same request as loadData(0). addParams(1) leaves tPage alone; the handler resets
     * tPage only when the refresh parses.
     */
    private class RefreshThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = REFRESH_DATA_FINISH;
            params.clear();
            addParams(1);
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,
                        params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
