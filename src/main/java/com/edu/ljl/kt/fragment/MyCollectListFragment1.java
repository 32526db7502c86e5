/*
 * Shows the user's collected items as a paged list loaded from COLLECT_LIST_URL, with a first
 * load, pull-to-refresh and load-more, and opens a lesson detail screen when a row is tapped. Each
 * request runs on its own worker thread and posts the raw reply to one Handler, which tells the
 * replies apart by msg.what: 201 for the first load, REFRESH_DATA_FINISH for any page-1 reload,
 * LOAD_DATA_FINISH for the next page and 10 for lesson details. The handler parses the JSON,
 * changes mList, which the adapter shares, and updates the views. All threads read the shared
 * params map, which the request code rebuilds before each send.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.SuppressLint;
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
import com.edu.ljl.kt.activity.DetailLessonAcitivity1;
import com.edu.ljl.kt.activity.DetailLessonAcitivity2;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailLessonAcitivity4;
import com.edu.ljl.kt.activity.DetailLessonAcitivity5;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.adapter.CollectListClassAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.bean.MyCollectListItem;
import com.edu.ljl.kt.bean.childbean.MyCollectListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectListFragment1 extends BaseFragment {
    /**
     * Handler message codes: LOAD_DATA_FINISH marks a next-page reply and REFRESH_DATA_FINISH a
     * page-1 reload; 201 and 10 are used as literals below.
     */
    private static final int LOAD_DATA_FINISH = 12;
    private static final int REFRESH_DATA_FINISH = 11;
    private boolean isPrepared;
    /**
     * The same list object is handed to CollectListClassAdapter, so rows added or cleared here
     * change what the adapter shows once notified.
     */
    private List<MyCollectListResultDataItem> mList=new ArrayList<>();
    private CollectListClassAdapter adapter;
    private CustomListView2 lv_msg;
    private ImageLoader imageLoader;
    /**
     * Request body shared by every worker thread; an item click replaces it with a map holding
     * only a guid.
     */
    private Map<String,String> params;
    /**
     * Page number used by load-more: it is incremented before each next-page request, decremented
     * when that reply fails to parse and reset to 1 after a refresh.
     */
    private int tPage=1;
    private MyProgressDialog dialog;
    private DetailLessonItem detailLessonItem;
    private MyCollectListItem myCollectListItem;
    private View layout_loading;
    private TextView tv_no_data;
    private SwipeRefreshLayout refreshLayout;  //下拉刷新

    /**
     * 懒加载
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collect_list, container, false);
        // Set before setlazyLoad so the base lazy-load logic sees that the view has been inflated.
        isPrepared = true;
        setlazyLoad();
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here, not in onCreateView, because it looks views up through getView(),
        // which returns the inflated view only after onCreateView has returned.
        initView();
    }

    private void initView() {
        lv_msg= (CustomListView2) getView().findViewById(R.id.lv_msg);
        layout_loading=getView().findViewById(R.id.layout_loading);
        tv_no_data= (TextView) getView().findViewById(R.id.tv_no_data);
        // The loading overlay stays up until the handler hides it in the 201 or refresh case; if
        // the request throws, no message is sent and it stays visible.
        layout_loading.setVisibility(View.VISIBLE);
        params=new HashMap<>();
        // Prepares the page-1 body that MyThread sends.
        addParams(tPage);
        dialog=new MyProgressDialog(getActivity(), R.style.CustomProgressDialog);
        dialog.setMsg("正在加载数据");
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // This first load creates the adapter (code 201), or a refresh does when this load had no
        // rows. Load-more just updates it when it is non-null.
        new MyThread().start();
        lv_msg.setOnItemClickListener(onItemClickListener);
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadData(1) advances tPage and asks for the next page, whose reply arrives as
                // LOAD_DATA_FINISH.
                loadData(1);
            }
        });
        refreshLayout= (SwipeRefreshLayout) getView().findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RefreshThread().start();
            }
        });
    }
    /**
     * Uses put, so calling this again only overwrites token, type and page; other keys already in
     * the map, such as a guid from an item click, stay until the map is cleared. The token falls
     * back to an empty string when none is stored.
     */
    private void addParams(int page){
        params.put("token", SPUtils.getString("Token",""));
        params.put("type","0");
        params.put("page",String.valueOf(page));
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if (isPrepared && !isVisible) {
        }
    }

    /**
     * type 0 reloads page 1 exactly as RefreshThread does, and type 1 fetches page tPage+1. Any
     * other value sends nothing. If the post throws, no message reaches the handler, so for type 1
     * tPage stays advanced and onLoadMoreComplete is not called.
     */
    public void loadData(final int type){
        new Thread(){
            @Override
            public void run() {
                Message msg= Message.obtain();
                switch (type){
                    case 0:
                        // Clearing first drops leftover keys such as a guid before the page-1 keys
                        // are added again.
                        params.clear();
                        addParams(1);
                        msg.what=REFRESH_DATA_FINISH;
                        try {
                            msg.obj= PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        tPage++;
                        addParams(tPage);
                        msg.what=LOAD_DATA_FINISH;
                        try {
                            msg.obj= PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,params);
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
     * Posts the guid-only params set by the click listener to GET_LESSON_DETAIL_URL and hands the
     * reply to the handler as code 10.
     */
    private class GetLessonDetailThread extends Thread{
        @Override
        public void run() {
            Message msg= Message.obtain();
            msg.what=10;
            try {
                msg.obj= PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL,params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is Activity.RESULT_CANCELED, so only a non-cancelled result for
        // request 55 reloads page 1.
        if(resultCode!=0){
            switch (requestCode){
                case 55:
                    ToastUtil.showToast("hhhhhh");
                    new RefreshThread().start();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Same page-1 reload as loadData(0): it clears params so that only token, type and page 1 are
     * sent.
     */
    private class RefreshThread extends Thread{
        @Override
        public void run() {
            Message msg=Message.obtain();
            msg.what=REFRESH_DATA_FINISH;
            params.clear();
            addParams(1);
            try {
                msg.obj= PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends the page-1 params that initView prepared; its reply fills the empty list and creates
     * the adapter.
     */
    private class  MyThread extends Thread{
        @Override
        public void run() {
            Message msg= Message.obtain();
            msg.what=201;
            try {
                msg.obj= PostUtils.sendPostMsg(Constants.COLLECT_LIST_URL,params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_DATA_FINISH:
                    layout_loading.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    myCollectListItem=new MyCollectListItem();
                    try {
                        // A null or malformed reply, or one without a result, throws here or just
                        // below and lands in the catch.
                        myCollectListItem= JSON.parseObject(msg.obj.toString(),MyCollectListItem.class);
                        // The adapter holds this same list, so clearing it also empties the
                        // adapter's data. That happens only once the reply has parsed, even when it
                        // says there is nothing.
                        mList.clear();
                        // The server reports the total as the string "0" when nothing is
                        // collected; this path hides the list but leaves tv_no_data as it was.
                        if("0".equals(myCollectListItem.result.all)){
                            lv_msg.setVisibility(View.GONE);

                            return;
                        }

                        // Copies the page-1 rows; for example, a reply with 16 rows leaves mList
                        // holding exactly those 16.
                        for(int i=0;i<myCollectListItem.result.data.size();i++){
                            mList.add(myCollectListItem.result.data.get(i));
                        }
                        lv_msg.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                        if(adapter!=null){
                            adapter.mList=mList;
                            adapter.notifyDataSetChanged();
                        }else{
                            adapter=new CollectListClassAdapter(getActivity(),mList);
                            lv_msg.setAdapter(adapter);
                        }
                        // Reset so the next load-more asks for page 2, even after the last page.
                        tPage=1;
                        // Re-enables load-more, which an earlier short or empty page may have
                        // switched off.
                        lv_msg.setCanLoadMore(true);
                        lv_msg.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply without a result may have emptied mList, so the list is told.
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    myCollectListItem=new MyCollectListItem();
                    try {
                        myCollectListItem= JSON.parseObject(msg.obj.toString(),MyCollectListItem.class);
                        // On the first load an empty collection hides the list and shows the
                        // no-data text instead.
                        if("0".equals(myCollectListItem.result.all)){
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                            return;
                        }

                        for(int i=0;i<myCollectListItem.result.data.size();i++){
                            mList.add(myCollectListItem.result.data.get(i));
                        }
                        // mList was empty before this load, so the new adapter shows just the rows
                        // copied above.
                        adapter=new CollectListClassAdapter(getActivity(),mList);
                        lv_msg.setAdapter(adapter);
                        lv_msg.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_DATA_FINISH:
                    myCollectListItem=new MyCollectListItem();
                    try {
                        myCollectListItem= JSON.parseObject(msg.obj.toString(),MyCollectListItem.class);
                        // An empty next page turns load-more off; this path returns without
                        // calling onLoadMoreComplete.
                        if("0".equals(myCollectListItem.result.all)){
                            lv_msg.setCanLoadMore(false);
                            return;
                        }

                        // Rows are appended after those already loaded, so page 2 follows page 1
                        // in mList.
                        for(int i=0;i<myCollectListItem.result.data.size();i++){
                            mList.add(myCollectListItem.result.data.get(i));
                        }
                        lv_msg.setVisibility(View.VISIBLE);
                        if(adapter!=null){
                            adapter.mList=mList;
                            adapter.notifyDataSetChanged();
                        }
                        lv_msg.onLoadMoreComplete();
                        // A page is treated as the last one when it has fewer than 16 rows: a page
                        // of 7 rows turns load-more off, while a full page of 16 keeps it on and
                        // the next request may come back with a total of "0".
                        if(myCollectListItem.result.data.size()<16){
                            lv_msg.setCanLoadMore(false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment from loadData, so a retry asks for the same page
                        // again: a failed page 3 sets tPage back to 2 and the next load-more
                        // requests page 3.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case 10:
                    // Dismissed before parsing, so the dialog closes even when the reply is an
                    // error or fails to parse.
                    dialog.dismiss();
                    detailLessonItem=new DetailLessonItem();
                    try {
                        detailLessonItem= JSON.parseObject(msg.obj.toString(),DetailLessonItem.class);
                        // Any errcode other than "SUCCESS" shows the server's errmsg and opens
                        // nothing.
                        if(!"SUCCESS".equals(detailLessonItem.errcode)){
                            ToastUtil.showToast(detailLessonItem.errmsg);
                            return;
                        }
                        String type=detailLessonItem.result.type;
                        String guid=detailLessonItem.result.guid;
                        String course_id=detailLessonItem.result.id;
                        // Lesson types "0" to "5" open DetailLessonAcitivity1 to
                        // DetailLessonAcitivity6, each given guid and course_id. Any other type
                        // opens nothing, and a null type makes the String switch throw a
                        // NullPointerException, which the catch below absorbs.
                        switch (type){
                            case "0":
                                Intent intent_type_0=new Intent(getActivity(),DetailLessonAcitivity1.class);
                                intent_type_0.putExtra("guid",guid);
                                intent_type_0.putExtra("course_id",course_id);
                                startActivity(intent_type_0);
                                break;
                            case "1":
                                Intent intent_type_1=new Intent(getActivity(),DetailLessonAcitivity2.class);
                                intent_type_1.putExtra("guid",guid);
                                intent_type_1.putExtra("course_id",course_id);
                                startActivity(intent_type_1);
                                break;
                            case "2":
                                Intent intent_type_2=new Intent(getActivity(),DetailLessonAcitivity3.class);
                                intent_type_2.putExtra("guid",guid);
                                intent_type_2.putExtra("course_id",course_id);
                                startActivity(intent_type_2);
                                break;
                            case "3":
                                Intent intent_type_3=new Intent(getActivity(),DetailLessonAcitivity4.class);
                                intent_type_3.putExtra("guid",guid);
                                intent_type_3.putExtra("course_id",course_id);
                                startActivity(intent_type_3);
                                break;
                            case "4":
                                Intent intent_type_4=new Intent(getActivity(),DetailLessonAcitivity5.class);
                                intent_type_4.putExtra("guid",guid);
                                intent_type_4.putExtra("course_id",course_id);
                                startActivity(intent_type_4);
                                break;
                            case "5":
                                Intent intent_type_5=new Intent(getActivity(),DetailLessonAcitivity6.class);
                                intent_type_5.putExtra("guid",guid);
                                intent_type_5.putExtra("course_id",course_id);
                                startActivity(intent_type_5);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Replaces the shared map rather than clearing it, so the detail request sends only
            // the guid.
            params = new HashMap<>();
            // The list position is one ahead of the mList index: position 3 reads mList entry 2,
            // and position 0 would give index -1 and throw.
            params.put("guid",mList.get(position-1).guid );
            dialog.show();
            new GetLessonDetailThread().start();
        }
    };

}
