/*
 * Fetches courses for section "9" by POST and shows them in a grid, loading only once the views
 * are bound and the fragment is visible. onCreateView binds the views and sets isPrepared, then
 * setlazyLoad calls initData, which resets tPage to 1, builds params and starts the first worker
 * thread. The worker threads post the raw response to the handler under a what code, and one
 * branch handles all three codes: it parses the JSON, checks errcode and all, and fills mList.
 * params, tPage and mList are shared between the worker threads and the handler.
 */
package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.HomepageGvClassAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.MyCourseItem;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页课程数据
 *
 */
public class HomepageGvClassFragment2 extends BaseFragment {

    private View layout_loading;

    /**
     * 没有数据提示
     */
    private TextView tv_no_data;
    private MyCourseItem myCourseItem;
    private List<CourseDataItem> mList = new ArrayList<>();
    private HomepageGvClassAdapter adapter;
    private MyGridView gv_class;
    /**
     * Created in initData, so it is null until the first initial load has started.
     */
    private Map<String, String> params;
    private int tPage = 1;
    /**
     * Set once the views are bound and cleared by initData, so the initial load runs at most once
     * per created view.
     */
    private boolean isPrepared;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_gv_class, container, false);
        // Views are bound before isPrepared is set, because setlazyLoad may run initData at once,
        // and initData uses layout_loading and gv_class.
        initView(view);
        isPrepared = true;
        setlazyLoad();
        return view;
    }

    private void initView(View view) {
        gv_class = (MyGridView) view.findViewById(R.id.gv_class);
        layout_loading = view.findViewById(R.id.layout_loading);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);

    }


    private void initData() {
        // params is created here and not in initView, so loadData needs initData to have run
        // first, or it would use a null map.
        params = new HashMap<>();
        // Reset so that a repeated initial load, after the view is created again, starts from page
        // 1.
        tPage = 1;
        addParams(tPage);
        // Cleared so that a later setlazyLoad call does not start a second initial load.
        isPrepared = false;
        layout_loading.setVisibility(View.VISIBLE);
        new MyThread().start();
        gv_class.setOnItemClickListener(onItemClickListener);
    }

    private void addParams(int page) {
        params.put("token",SPUtils.getString("Token",""));
        params.put("type","-1");
        params.put("section_id","9");
        params.put("page",String.valueOf(page));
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
            // 201 shares the handler branch with refresh, so the first load also replaces any rows
            // already held.
            msg.what = 201;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_MOVE_COURSE_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                case REFRESH_DATA_FINISH:
                case LOAD_DATA_FINISH:
                    // Hidden for every code and before parsing, so the loading view also goes away
                    // when the response cannot be parsed.
                    layout_loading.setVisibility(View.GONE);
                    myCourseItem = new MyCourseItem();
                    try {
                        myCourseItem = JSON.parseObject(msg.obj.toString(), MyCourseItem.class);
                        // Only an errcode of "SUCCESS" updates the grid; any other value shows a
                        // toast and leaves it unchanged.
                        if ("SUCCESS".equals(myCourseItem.errcode)) {
                            if ("0".equals(myCourseItem.result.all)) {
                                gv_class.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                // Load-more keeps the existing rows and appends to them. For
                                // example, 10 rows followed by a load-more of 8 gives 18.
                                if (msg.what != LOAD_DATA_FINISH) {
                                    mList.clear();
                                }
                                for (int i=0;i<myCourseItem.result.data.size();i++){
                                    mList.add(myCourseItem.result.data.get(i));
                                }
                                // A new adapter is set over mList; only load-more keeps rows from an
                                // earlier successful load.
                                adapter = new HomepageGvClassAdapter(getActivity(),mList);
                                gv_class.setAdapter(adapter);
                                gv_class.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        // A null response or malformed JSON makes parsing throw and ends here,
                        // with the loading view already hidden.
                        e.printStackTrace();
                    }
                    break;


                default:
                    break;
            }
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
                        // Clearing and then rebuilding keeps only the four request fields in the
                        // shared map.
                        params.clear();
                        addParams(1);
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_MOVE_COURSE_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1://加载更多
                        // Refresh leaves tPage as it is, and failures never lower it, so load-more
                        // always asks for one page past the last one it asked for. For example,
                        // tPage 2 becomes a request for page 3.
                        tPage++;
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_MOVE_COURSE_LIST_URL, params);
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
     * 点击item的监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

}
