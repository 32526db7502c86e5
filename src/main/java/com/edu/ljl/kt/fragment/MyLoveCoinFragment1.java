/*
 * Shows a paged list of love-coin log entries, fetched by POST to GET_LOVE_COIN_LOG_URL with
 * status "1". initView, run from onActivityCreated, fills the shared params map for page 1, shows
 * the loading view and starts MyThread straight away. MyThread's reply reaches handler as what 21,
 * which builds the adapter over mList. Reaching the end of the list calls loadData(1): it raises
 * tPage, rebuilds params on a worker thread and posts the reply as what 10, whose items are
 * appended to the same mList. tPage, params and mList are shared by the worker threads and
 * handler.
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
import com.edu.ljl.kt.adapter.MyLovecoinAdapter;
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

public class MyLoveCoinFragment1 extends BaseFragment {

    /**
     * Matches case 10 in handler. The first-page reply uses the literal 21 instead of a constant.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private View layout_loading;
    private CustomListView2 lv_msg;
    private MyLovecoinAdapter adapter;
    /**
     * Owned by this fragment. The adapter made in case 21 wraps this same list, so later pages
     * only need to be appended here and followed by notifyDataSetChanged.
     */
    private List<MyEarningsResulDataItem> mList = new ArrayList<>();
    private TextView tv_no_data;
    //懒加载
    private boolean isPrepared;
    /**
     * Page number last requested. It starts at 1 for the first load, is raised by loadData and is
     * lowered again when a later page's reply cannot be read.
     */
    private int tPage = 1;
    /**
     * Request body shared by MyThread and loadData. addParams fills it with token, status and
     * page.
     */
    private Map<String, String> params;
    private MyEarningsItem myEarningsItem;

    public MyLoveCoinFragment1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_k_coin, container, false);
        //在这里执行懒加载代码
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
        // getView() only returns the inflated layout after onCreateView has returned, which is why
        // the lookups wait for onActivityCreated.
        lv_msg = ((CustomListView2) getView().findViewById(R.id.lv_msg));
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = ((TextView) getView().findViewById(R.id.tv_no_data));
        tv_no_data.setText("没有记录");
        params = new HashMap<>();
        // Page 1 is prepared and requested here at once, without waiting for the fragment to
        // become visible.
        addParams(tPage);
        layout_loading.setVisibility(View.VISIBLE);
        new MyThread().start();
        // Each time the list reports that it reached its end, another page is fetched.
        // setCanLoadMore(false) in handler stops these calls.
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
    }

    private void addParams(int tPage) {

        // The token is read under the key "Token", and the "" passed here is the fallback when
        // none is stored.
        params.put("token", SPUtils.getString("Token", ""));
        params.put("status", "1");
        params.put("page", String.valueOf(tPage));

    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if (isPrepared && !isVisible) {
        }
    }

    //网络请求
    private class MyThread extends Thread {
        /**
         * Sends the first page and hands the raw reply to handler as what 21. If the post throws,
         * the message is sent without a reply, so the loading view is still hidden.
         */
        @Override
        public void run() {

            Message msg = Message.obtain();
            msg.what = 21;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LOVE_COIN_LOG_URL, params);
                handler.sendMessage(msg);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
     * handleMessage runs there. The worker threads only send messages here and leave the views
     * alone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Later page from loadData. errcode is not checked on this path. A page of 7
                // entries is fewer than 10, so it is taken as the last page and load-more is
                // switched off. A reply whose all is "0" adds nothing and also switches load-more
                // off.
                case 10:

                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
                        //判断是否存在记录
                        if (!("0".equals(myEarningsItem.result.all))) {

                            for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                                mList.add(myEarningsItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            // adapter is still null when the first page had no records or failed.
                            // In that case the items are only stored in mList.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();

                            if (myEarningsItem.result.data.size() < 10) {
                                lv_msg.setCanLoadMore(false);
                            }


                        } else {
                            lv_msg.setCanLoadMore(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while reading the reply, such as bad JSON or a missing
                        // result or data, rolls tPage back. For example, 3 becomes 2, so the next
                        // load-more asks for page 3 again.
                        tPage = tPage - 1;
                        lv_msg.onLoadMoreComplete();
                    }

                    break;

                // First page from MyThread. The loading view is hidden before parsing, so it also
                // goes away when the reply cannot be read.
                case 21:
                    layout_loading.setVisibility(View.GONE);
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
                        // When errcode is anything other than "SUCCESS", neither the list nor the
                        // no-data text changes.
                        if ("SUCCESS".equals(myEarningsItem.errcode)) {

                            //判断是否存在记录
                            if (!("0".equals(myEarningsItem.result.all))) {

                                for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                                    mList.add(myEarningsItem.result.data.get(i));
                                }
                                // The only place the adapter is created. It is given mList itself,
                                // so appends in case 10 show up after notifyDataSetChanged.
                                adapter = new MyLovecoinAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            } else {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be read is shown the same way as having no records.
                        tv_no_data.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    };

    private void initData() {

    }

    public void loadData(final int type) {

        // A new thread is started on every call, which keeps the blocking post off the handler's
        // thread.
        new Thread() {

            public void run() {

                Message msg = Message.obtain();
                // Only type 1, which loads the next page, does any work. Any other value starts a
                // thread that ends at once.
                switch (type) {
                    case 1:
                        // tPage is advanced on this background thread before the post, and it
                        // is stepped back if no reply arrives.
                        tPage = tPage + 1;
                        // Clearing and refilling leaves only the three keys, with the new page
                        // number. For example, tPage 1 becomes 2 and "page" becomes "2".
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_LOVE_COIN_LOG_URL, params);
                            // The reply is handed on only when sendPostMsg returns without
                            // throwing.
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

}
