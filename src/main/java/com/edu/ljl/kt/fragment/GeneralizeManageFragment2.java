/*
 * Shows a paged list of collection entries fetched from Constants.COLLECT_LIST_URL, but loads it
 * lazily. onCreateView runs initView on the inflated view, sets isPrepared and calls setlazyLoad.
 * Once the view exists and the inherited isVisible flag is set, initData shows the spinner, starts
 * MyThread for the first page and wires refresh and load more to loadData. Each request thread
 * posts the raw JSON to handler with a code (201 first load, 11 refresh, 10 load more). The
 * handler parses it with fastjson into mList, which the adapter displays, and adjusts tPage.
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

public class GeneralizeManageFragment2 extends BaseFragment
{
    private String CookieId;
    private LinearLayout layout_search;
    private CustomListView lv_msg;
    private CollectListClassAdapter adapter;
    private View layout_loading;
    private TextView tv_no_data;
    /**
     * True between view creation and the first initData run; initData clears it so the lazy load
     * starts only once per view.
     */
    private boolean isPrepared;

    /**
     * Rows from every loaded page, in order; the adapter holds this same list, so changes here
     * appear after notifyDataSetChanged.
     */
    private List<MyCollectListResultDataItem> mList=new ArrayList<MyCollectListResultDataItem>();
    /**
     * Last page number asked for by load more: incremented in loadData, stepped back on a parse
     * failure and reset to 1 by a non-empty refresh.
     */
    private int tPage=1;
    private MyCollectListItem myCollectListItem;
    /**
     * Request body shared by every request, built in initView; the "page" key written by loadData
     * stays for later requests.
     */
    Map<String, String> params;
    private ImageLoader imageLoader;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    /**
     * Bound to the looper of the creating thread; parsing and every view change happen here, not
     * on the request threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 201:
                    // The spinner is hidden before parsing, so it disappears even if the reply is
                    // unreadable.
                    layout_loading.setVisibility(View.GONE);
                    myCollectListItem=new MyCollectListItem();
                    try{
                        myCollectListItem=JSON.parseObject(msg.obj.toString(), MyCollectListItem.class);
                        // When result.all is the string "0", the list is hidden and the no-data
                        // text shown.
                        if ("0".equals(myCollectListItem.result.all)){
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }else{
                            for (int i=0;i<myCollectListItem.result.data.size();i++){
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            // The adapter exists only after a non-empty first load; the other
                            // branches just notify it when it is present.
                            adapter=new CollectListClassAdapter(getActivity(),mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case LOAD_DATA_FINISH:
                    myCollectListItem=new MyCollectListItem();
                    try{
                        myCollectListItem=JSON.parseObject(msg.obj.toString(), MyCollectListItem.class);
                        if ("0".equals(myCollectListItem.result.all)){
                            // Empty page, so the list stops asking for more.
                            lv_msg.setCanLoadMore(false);
                        }else{
                            for (int i=0;i<myCollectListItem.result.data.size();i++){
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if(adapter==null){
                            }else{
                                adapter.mList= mList;
                                adapter.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // Fewer than 10 rows ends paging: 4 rows turns load more off, 10 rows
                            // keeps it on for page tPage+1.
                            if (myCollectListItem.result.data.size()<10){
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Reverses the increment from loadData so a retry asks for the same page;
                        // for example tPage 5 fails, falls to 4, and the next load more sends "5".
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    myCollectListItem=new MyCollectListItem();
                    try{
                        myCollectListItem=JSON.parseObject(msg.obj.toString(), MyCollectListItem.class);
                        // The list is cleared once the response has parsed so the refreshed first
                        // page never mixes with rows loaded earlier.
                        mList.clear();
                        // An empty refresh hides the list and leaves tPage unchanged.
                        if ("0".equals(myCollectListItem.result.all)){
                            lv_msg.setVisibility(View.GONE);
                        }else{
                            for (int i=0;i<myCollectListItem.result.data.size();i++){
                                mList.add(myCollectListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if(adapter==null){
                            }else{
                                adapter.mList= mList;
                                adapter.notifyDataSetChanged();
                            }
                            // Next load more will send page 2.
                            tPage=1;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Notifies after success or failure so the adapter shows the cleared or
                    // refilled list.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the refresh header in every outcome of parsing.
                    lv_msg.onRefreshComplete();
                    break;
                default:
                    break;
            }
        };
    };




    /**
     * 点击事件
     */

    private AdapterView.OnItemClickListener onItemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.activity_collect_list, container, false);
        // initView gets the inflated view directly because getView() is not set until onCreateView
        // returns.
        initView(view);
        isPrepared = true;
        // Calling it here covers a fragment that is already visible when its view is created.
        setlazyLoad();
        return view;
    }


    /**
     * Looks up the views, builds params with token and type "0" and initialises the global
     * ImageLoader with default settings; it starts no request.
     */
    private void initView(View view) {
        CookieId = SPUtils.getString("CookieId", "");

        lv_msg = (CustomListView) view.findViewById(R.id.lv_msg);
        layout_loading=view.findViewById(R.id.layout_loading);
        tv_no_data=(TextView)view.findViewById(R.id.tv_no_data);



        params = new HashMap<String, String>();
        params.put("token", SPUtils.getString("Token", ""));
        params.put("type", "0");
        // 创建默认的ImageLoader配置参数
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));


    }
    /**
     * Clears isPrepared first so later setlazyLoad calls skip this until the view is created again
     * and isPrepared is set once more.
     */
    private void initData() {
        isPrepared=false;
        layout_loading.setVisibility(View.VISIBLE);
        // First page request, reported with code 201 and sent without a "page" key.
        new MyThread().start();


        lv_msg.setOnItemClickListener(onItemClickListener);

        // Refresh and load more are wired only here, so they are tied to the lazy first load.
        lv_msg.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Re-enables load more, which an earlier short or empty page may have disabled.
                lv_msg.setCanLoadMore(true);
                loadData(0);
            }
        });

        lv_msg.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData(1);

            }
        });
    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Waits until the view is built and the fragment is visible.
        if (!isPrepared || !isVisible) {
            return;
        }else {
            initData();

        }

    }
    /**
     * Type 0 asks for page 1 with code 11, type 1 asks for page tPage+1 with code 10; other values
     * send nothing.
     */
    public void loadData(final int type){
        final Thread thread = new Thread(){
            @Override
            public void run() {
                // If the request fails, this message is sent without a response so the handler
                // still ends the refresh or load.
                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        msg.what = REFRESH_DATA_FINISH;
                        params.put("page", "1");
                        String str_MsgList = "";
                        String httpUrl1 = Constants.COLLECT_LIST_URL;
                        try {
                            // Blocking network call, run off the main thread; sendMessage is
                            // reached only when it returns, and a thrown exception is printed with
                            // no message sent.
                            str_MsgList = PostUtils.sendPostMsg(httpUrl1, params);
                            msg.obj = str_MsgList;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // tPage is raised before sending, e.g. 2 becomes 3 and "page" is "3".
                        tPage++;
                        params.put("page", String.valueOf(tPage));
                        msg.what = LOAD_DATA_FINISH;
                        String str_MsgList2 = "";
                        String httpUrl2 = Constants.COLLECT_LIST_URL;
                        try {
                            str_MsgList2 = PostUtils.sendPostMsg(httpUrl2, params);
                            msg.obj = str_MsgList2;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        thread.start();
    }
    /**
     * Fetches the first page and posts it with code 201, the branch that creates the adapter.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;

            String str = "";

            String httpUrl = Constants.COLLECT_LIST_URL;
            try {
                str = PostUtils.sendPostMsg(httpUrl, params);
                msg.obj = str;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
