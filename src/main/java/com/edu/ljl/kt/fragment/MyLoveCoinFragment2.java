/*
 * Shows a paged list of love-coin log entries, fetched by POST to GET_LOVE_COIN_LOG_URL with
 * status "0". initView, run from onActivityCreated, finds the views, fills params for page 1 and
 * wires load-more to loadData(1). The first page is requested only from setlazyLoad, once
 * isPrepared and isVisible both hold. initData then shows the loading view and starts MyThread,
 * whose reply reaches handler as what 21 and creates the adapter over mList. Later pages are
 * posted by loadData as what 10 and appended to the same mList.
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

public class MyLoveCoinFragment2 extends BaseFragment {

    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private View layout_loading;
    private CustomListView2 lv_msg;
    private MyLovecoinAdapter adapter;
    /**
     * Owned by this fragment and wrapped directly by the adapter, so appending plus
     * notifyDataSetChanged is enough to show a later page.
     */
    private List<MyEarningsResulDataItem> mList = new ArrayList<>();
    private TextView tv_no_data;
    //懒加载
    private boolean isPrepared;
    /**
     * Page number last requested. loadData raises it and case 10 lowers it again when a reply
     * cannot be read.
     */
    private int tPage = 1;
    /**
     * Shared by MyThread and loadData. It is null until initView runs.
     */
    private Map<String, String> params;
    private MyEarningsItem myEarningsItem;

    public MyLoveCoinFragment2() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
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
        // getView() only returns the layout after onCreateView, which is why the lookups happen
        // from onActivityCreated.
        lv_msg = ((CustomListView2) getView().findViewById(R.id.lv_msg));
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = ((TextView) getView().findViewById(R.id.tv_no_data));
        tv_no_data.setText("没有记录");

        params = new HashMap<>();
        addParams(tPage);

        // setCanLoadMore(false) in handler is what stops further calls to loadData.
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
    }

    private void addParams(int tPage) {

        // Read under the key "Token", with "" as the fallback passed here.
        params.put("token", SPUtils.getString("Token", ""));
        // The same status "0" is sent for the first page and for every later page.
        params.put("status", "0");
        params.put("page", String.valueOf(tPage));

    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        //这里加载数据
        if (isPrepared && isVisible) {
            initData();
        }
    }

    //网络请求
    private class MyThread extends Thread {
        /**
         * Sends the first page and hands the raw reply to handler as what 21. If the post throws,
         * the message is sent without a reply so the loading view is still hidden.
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
     * Built without a Looper argument, so it runs on the thread that constructed the fragment.
     * Worker threads only send it messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Later page from loadData, with no errcode check. A page of 7 entries is fewer
                // than 10, so load-more is switched off. A reply with all "0" also switches it off
                // and adds nothing.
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
                            // adapter stays null if the first page had no records or failed. The
                            // items then only go into mList.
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
                        // A reply that cannot be read rolls tPage back. For example, 3 becomes 2,
                        // so the next load-more requests page 3 again.
                        tPage = tPage - 1;
                        lv_msg.onLoadMoreComplete();

                    }

                    break;

                // First page from MyThread. The loading view is hidden before parsing, so it goes
                // away even when parsing fails.
                case 21:
                    layout_loading.setVisibility(View.GONE);
                    myEarningsItem = new MyEarningsItem();
                    try {
                        myEarningsItem = JSON.parseObject(msg.obj.toString(), MyEarningsItem.class);
                        // Any errcode other than "SUCCESS" leaves the list and the no-data text
                        // unchanged.
                        if ("SUCCESS".equals(myEarningsItem.errcode)) {

                            //判断是否存在记录
                            if (!("0".equals(myEarningsItem.result.all))) {

                                for (int i = 0; i < myEarningsItem.result.data.size(); i++) {
                                    mList.add(myEarningsItem.result.data.get(i));
                                }
                                // The only place the adapter is created, over mList itself.
                                adapter = new MyLovecoinAdapter(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            } else {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (Exception e) {
                        // On a parse failure here, the no-data text is not shown. Only a reply
                        // with all "0" shows it.
                        e.printStackTrace();

                    }

                    break;
            }
        }
    };


    /**
     * Relies on layout_loading and params, which initView assigns. The request itself runs on
     * MyThread.
     */
    private void initData() {

        //在这里网络请求获取数据
        isPrepared = false;
        layout_loading.setVisibility(View.VISIBLE);
        new MyThread().start();


    }

    public void loadData(final int type) {

        // A new thread for each call, so the post does not block the handler's thread.
        new Thread() {

            public void run() {

                Message msg = Message.obtain();
                // Only type 1, which loads the next page, does any work.
                switch (type) {
                    case 1:
                        // tPage is advanced on this background thread before the post, and it
                        // is stepped back if no reply arrives.
                        tPage = tPage + 1;
                        // Leaves exactly token, status and the new page. For example, tPage 2
                        // gives "page" = "2".
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_LOVE_COIN_LOG_URL, params);
                            // Sent only when sendPostMsg returns without throwing.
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
