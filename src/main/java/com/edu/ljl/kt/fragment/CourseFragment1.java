/*
 * Shows a paged list of the signed-in user's courses, asking the teacher endpoint or the lesson
 * endpoint depending on the "Switch" preference. onResume empties the list, fills params for page
 * 1 and starts a worker thread that posts the request. The worker hands the raw reply to the
 * main-thread Handler, keyed by message code: 201 for the first lesson page, 74 for the first
 * teacher page and 10 for each later page. mList, params and tPage are shared by the worker
 * threads and the Handler. mList backs whichever adapter was built last, and opening a row goes to
 * the course detail screen.
 */
package com.edu.ljl.kt.fragment;

import android.content.Intent;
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
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.adapter.CourseAdapter1;
import com.edu.ljl.kt.adapter.CourseAdapterTeacher1;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.LessonListItem;
import com.edu.ljl.kt.bean.childbean.LessonListResulDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程的fragment
 */
public class CourseFragment1 extends BaseFragment{
    //消息的标记位
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * The Handler's next-page branch matches this value, 10.
     */
    private static final int LOAD_DATA_FINISH = 10;
    /**
     * Built by the 201 branch each time a first lesson page arrives, and it wraps mList.
     */
    private  CourseAdapter1 adapter; //课程列表的适配器
    /**
     * Built by the 74 branch for the teacher list, and it also wraps mList.
     */
    private CourseAdapterTeacher1 adapter2; //老师课程列表的适配器
    //存放列表中的课程数据
    private List<LessonListResulDataItem> mList = new ArrayList<LessonListResulDataItem>();
    /**
     * Replaced by the latest parsed reply in every Handler branch.
     */
    private LessonListItem lessonListItem;  //课程列表数据
    private CustomListView2 lv_msg;  //自定义可加载更多的ListView
    private TextView tv_no_data;
    /**
     * Set back to 1 on resume and by the 201 branch. loadData raises it before each next-page
     * request, and a failed next-page parse lowers it again.
     */
    private  int tPage = 1;   //请求的页码
    /**
     * Created in initView. It is refilled by addParams before requests, and the worker threads
     * read it while building the POST body.
     */
    private  Map<String, String> params; //提交请求的参数封装
    private View layout_loading;//加载中的布局
    /**
     * Set only in onCreateView and read only by setlazyLoad.
     */
    private boolean isPrepared;  //子类实例化的view是否创建完成

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_fragment_4, container, false);
        //标记view已创建
        isPrepared = true;
        // setlazyLoad only checks flags and returns, so no data is loaded here; loading starts in
        // onResume.
        setlazyLoad();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //重置列表数据和页码
        mList.clear();
        // Both adapters show mList, so the list is told of the clear before it lays out again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        // A short or empty page on a previous visit may have switched load-more off, so it is
        // enabled again for the fresh page-1 load.
        lv_msg.setCanLoadMore(true);
        tPage = 1;
        // params is not cleared first, but put replaces each of the four keys, so page 1
        // overwrites any later page left from before.
        addParams(tPage);
        if ("teacher".equals(SPUtils.getString("Switch",""))){
            // With an empty token no request is made, so the list stays empty.
            if (!"".equals(SPUtils.getString("Token",""))){
                layout_loading.setVisibility(View.VISIBLE);
                new GetTecherLessonThread().start();
            }
        }else {
            if (!"".equals(SPUtils.getString("Token", ""))) {//已登录
                layout_loading.setVisibility(View.VISIBLE);
                new MyThread().start();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView calls getView(), which only returns the layout after onCreateView has run.
        // onResume relies on the params and views it sets up.
        initView();
    }

    //添加请求参数
    private  void  addParams(int tPage){
        // An empty string is sent when no token is stored.
        params.put("token",SPUtils.getString("Token",""));
        params.put("type","2");
        // The page size is 10, which is the threshold the next-page branch uses to decide the last
        // page has been reached.
        params.put("length","10");
        params.put("page",String.valueOf(tPage));
    }

    //初始化布局
    private void initView() {
        params = new HashMap<>();
        lv_msg = getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = getView().findViewById(R.id.tv_no_data);
        lv_msg.setOnItemClickListener(onItemClickListener);
        // Each load-more request from the list fetches exactly one further page through
        // loadData(1).
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //请求网络加载下一页数据
                loadData(1);
            }
        });
    }

    private  AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /* 跳转到课程详情页面 */
            Intent intent = new Intent(getActivity(), DetailLessonAcitivity3.class);
            // The click position is shifted down by one to index mList, so row 1 opens
            // mList.get(0).
            intent.putExtra("guid", mList.get(position - 1).guid);
            intent.putExtra("course_id", mList.get(position - 1).lesson_id);
            startActivity(intent);
        }

    };
    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        //不可见或不可以被初始化，则不进行加载
        if (!isPrepared || !isVisible) {
            return;
        }
    }

    /**
     * The no-argument constructor binds to the looper of the thread creating the fragment, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch(what)
            {
                // This branch handles the first lesson page. params is cleared here and rebuilt by
                // addParams before the next request.
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LessonListItem();
                    params.clear();
                    tPage = 1;
                    try {
                        // Any parse error or missing result is caught below and only printed,
                        // leaving the loading view hidden and the list unchanged.
                        lessonListItem = JSON.parseObject(msg.obj.toString(),LessonListItem.class);
                        if ("SIGNFAIL".equals(lessonListItem.errcode)){
                            //登录失效
                            ToastUtil.showToast("登录过期,请重新登录");
                            Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                            startActivity(intent_login);
                        }else if ("SUCCESS".equals(lessonListItem.errcode)) {
                            // A total of "0" means no courses, so the empty-state text replaces
                            // the list.
                            if ("0".equals(lessonListItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }else {
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                adapter = new CourseAdapter1(getActivity(), mList);
                                //为ListView指定适配器来源
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        }else {
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                // This branch appends one more page to whichever list is showing.
                case 10:
                    lessonListItem = new LessonListItem();
                    try {
                        lessonListItem=JSON.parseObject(msg.obj.toString(),
                                LessonListItem.class);
                        // A total of "0" means the server has nothing more, so load-more is turned
                        // off without touching the list.
                        if ("0".equals(lessonListItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                        }else {
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            // 首先判断一下adapter是否空
                            if (adapter != null) {
                                // The list reference is handed to the adapter again before it is
                                // told the data changed.
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page shorter than the page size of 10 is the last one. For
                            // example, a page with 4 rows turns load-more off.
                            if (lessonListItem.result.data.size()<10){
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // The page number is rolled back so the next load-more asks for the same
                        // page again. For example, tPage 3 drops to 2, and loadData raises it back
                        // to 3.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                // This branch handles the first teacher page. It clears mList itself, but unlike
                // the 201 branch it leaves params and tPage as they are.
                case 74:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LessonListItem();
                    mList.clear();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(),LessonListItem.class);
                        if ("SIGNFAIL".equals(lessonListItem.errcode)){
                            //登录失效
                            ToastUtil.showToast("登录过期,请重新登录");
                            Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                            startActivity(intent_login);
                        }else if ("SUCCESS".equals(lessonListItem.errcode)) {
                            if ("0".equals(lessonListItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }else {
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                adapter2 = new CourseAdapterTeacher1(getActivity(), mList);
                                //为ListView指定适配器来源
                                lv_msg.setAdapter(adapter2);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        }else {
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Runs off the main thread and changes tPage and params there. Only type 1 does anything, and
     * any other value starts a thread that sends nothing.
     */
    public  void  loadData(final  int type){
        new Thread()
        {
            public void run()
            {
                Message msg = Message.obtain();
                switch(type)
                {
                    case 1:
                        tPage += 1;
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            // The endpoint is picked by the current role when the request is sent,
                            // so next pages follow the same role as the first page.
                            msg.obj = PostUtils.sendPostMsg("teacher".equals(SPUtils.getString("Switch", ""))
                                    ? Constants.GET_LIST_URL : Constants.GET_LESSON_LIST_URL, params);
                            // If sendPostMsg throws, no message is sent and onLoadMoreComplete is
                            // never called for this attempt.
                            handler.sendMessage(msg);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        }
                .start();
    }

    //请求老师的
    private class GetTecherLessonThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 74;
            try {
                // The teacher endpoint's reply arrives under code 74, with params already filled
                // by onResume.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LIST_URL, params);
                handler.sendMessage(msg);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private  class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                // The lesson endpoint's reply arrives under code 201.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_LIST_URL, params);
                handler.sendMessage(msg);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
