/*
 * Shows a course list in one of two modes chosen by the stored "Switch" value: the teacher list
 * from GET_LIST_URL or the lesson list from GET_LESSON_LIST_URL. Each onResume posts page 1 on a
 * worker thread, and a Handler then parses the JSON reply and fills the shared mList. It also
 * builds the adapter for the current mode. Load-more requests bump tPage and append later pages to
 * mList. The worker threads read and refill the shared params map, while mList and the views
 * change only inside the Handler.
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
import com.edu.ljl.kt.activity.DetailLessonAcitivity4;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.adapter.CourseAdapter3;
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

public class CourseFragment3 extends BaseFragment {
    private CourseAdapter3 adapter;
    private CourseAdapterTeacher1 adapter2;
    private CustomListView2 lv_msg;
    private View layout_loading;
    private TextView tv_no_data;
    /**
     * Backing list for both adapters. The 201 and 74 branches pass this same instance to the
     * adapters they build, so appending to it and notifying is enough to redraw.
     */
    private List<LessonListResulDataItem> mList=new ArrayList<LessonListResulDataItem>();
    private LessonListItem lessonListItem;
    /**
     * Request body shared by every worker thread; it holds only the token, type and page keys that
     * addParams writes.
     */
    private Map<String,String> params;
    /**
     * Number of the last page asked for. It is 1 after a first load or refresh, and each load-more
     * raises it before the request.
     */
    private int tPage=1;
    private static final int LOAD_DATA_FINISH=10;
    private static final int REFRESH_DATA_FINISH=11;
    /**
     * True once the views exist and until initData has run, so the listeners are attached once per
     * created view.
     */
    private boolean isPrepared;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.course_fragment_4, container,false);
        initView(view);
        // This must be set before setlazyLoad, which does nothing while isPrepared is false.
        isPrepared=true;
        this.setlazyLoad();
        return view;
    }
    private void initView(View view) {
        params=new HashMap<String,String>();
        lv_msg = (CustomListView2)view.findViewById(R.id.lv_msg);
        layout_loading=view.findViewById(R.id.layout_loading);
        tv_no_data=(TextView) view.findViewById(R.id.tv_no_data);

    }
    private void initData(){
        // Clearing the flag first means later setlazyLoad calls skip initData, so listeners are
        // not attached again.
        isPrepared = false;
        lv_msg.setOnItemClickListener(onItemClickListener);
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Type 1 asks for the page after tPage and appends it through the LOAD_DATA_FINISH
                // branch.
                loadData(1);
            }
        });
    }
    /** Both adapters show mList, so each is told when it changes. */
    private void notifyAdapters() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // An earlier short or empty page may have turned load-more off, and the list restarts from
        // page 1 here.
        lv_msg.setCanLoadMore(true);
        // This fills the shared params map with page 1 before either request thread reads it. Both
        // threads post this map as it stands. Load-more goes on from page 1.
        tPage = 1;
        addParams(1);
        // Without a stored token neither request starts, and the loading view stays in its current
        // state.
        if("teacher".equals(SPUtils.getString("Switch",""))){
            if(!"".equals(SPUtils.getString("Token",""))){
                layout_loading.setVisibility(View.VISIBLE);
                new GetTecherLessonThread().start();
            }
        }else{
            if(!"".equals(SPUtils.getString("Token",""))){
                layout_loading.setVisibility(View.VISIBLE);
                new Thread(new MyThread()).start();
            }
        }
    }
    /**
     * Each call overwrites the same three keys, so the map holds one page number at a time. The
     * type value "3" is sent the same way in every request.
     */
    private void addParams(int page){
        params.put("token", SPUtils.getString("Token",""));
        params.put("type","3");
        params.put("page",String.valueOf(page));
    }
    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // initData runs only when the view has been built and the fragment is visible; isVisible
        // comes from BaseFragment.
        if (!isPrepared || !isVisible) {
            return;
        }else{
            initData();
        }
    }
    /** 加载刷新数据*/
    public void loadData(final int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        // Clearing before refilling leaves only the three keys of addParams, with
                        // page reset to 1.
                        params.clear();
                        addParams(1);
                        msg.what=REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(
                                    Constants.GET_LESSON_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        // The page number rises before the post, e.g. tPage 1 becomes 2 and page 2
                        // is requested.
                        tPage++;
                        params.clear();
                        addParams(tPage);
                        msg.what=LOAD_DATA_FINISH;
                        try {
                            // The URL follows the same mode test as onResume, so later pages come
                            // from the same list as the first.
                            msg.obj = PostUtils.sendPostMsg("teacher".equals(SPUtils.getString("Switch", ""))
                                    ? Constants.GET_LIST_URL : Constants.GET_LESSON_LIST_URL, params);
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
    /**
     * Created with no Looper argument, this Handler runs handleMessage on the thread that
     * constructs the fragment. All changes to mList and the views happen there, not on the worker
     * threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    lessonListItem=new LessonListItem();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // An "all" value of "0" means there is nothing more to add, so load-more
                        // is switched off and mList is left as it is.
                        if("0".equals(lessonListItem.result.all)){
                            lv_msg.setCanLoadMore(false);
                        }else{
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            // The adapter of the current mode redraws the new items. Until one has
                            // been created they go into mList without a redraw.
                            if(adapter!=null){
                                adapter.mList=mList;
                                adapter.notifyDataSetChanged();
                            }
                            if(adapter2!=null){
                                adapter2.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();
                            // A page shorter than 16 items is taken as the last one. For example,
                            // 10 items are appended and load-more is then turned off.
                            if(lessonListItem.result.data.size()<16){
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // A failed parse undoes the increment from loadData, so the next load-more
                        // asks for the same page again. For example, tPage 2 falls back to 1 and
                        // the retry sends page 2.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;

                case REFRESH_DATA_FINISH:
                    lessonListItem=new LessonListItem();
                    try {
                        // Emptying the list and notifying before the parse keeps the adapters from
                        // showing stale rows if the parse then throws.
                        mList.clear();
                        notifyAdapters();
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        if(lessonListItem.result.data.size()==0){
                            lv_msg.setVisibility(View.GONE);
                        }else{
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if(adapter!=null){
                                adapter.mList=mList;
                                adapter.notifyDataSetChanged();
                            }
                            // After a refresh, a load-more continues from page 2.
                            tPage=1;
                            lv_msg.onRefreshComplete();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Reply to the student-mode first load from MyThread. It replaces mList and builds
                // a new CourseAdapter3 over it.
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem=new LessonListItem();
                    mList.clear();
                    notifyAdapters();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // Only an errcode of "SUCCESS" fills the list; any other code leaves it
                        // empty and shows a failure toast.
                        if("SUCCESS".equals(lessonListItem.errcode)){
                            if("0".equals(lessonListItem.result.all)){
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }else{
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                // A fresh adapter is set on each first load, so the list shows the
                                // instance that now wraps mList.
                                adapter=new CourseAdapter3(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Reply to the teacher-mode first load from GetTecherLessonThread. It fills mList
                // the same way but wraps it in CourseAdapterTeacher1.
                case 74:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem=new LessonListItem();
                    mList.clear();
                    notifyAdapters();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // "SIGNFAIL" means the token was refused, so the user is sent to the login
                        // screen instead of the list.
                        if ("SIGNFAIL".equals(lessonListItem.errcode)) {
                            ToastUtil.showToast("登录过期,请重新登录");
                            Intent intent_login=new Intent(getActivity(),UserLoginActivity.class);
                            startActivity(intent_login);
                        } else if ("SUCCESS".equals(lessonListItem.errcode)) {
                            if("0".equals(lessonListItem.result.all)){
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }else{
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                adapter2=new CourseAdapterTeacher1(getActivity(), mList);
                                lv_msg.setAdapter(adapter2);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // For other error codes the server's errmsg is shown as it stands.
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 请求学生的课程列表
     */
    private class MyThread extends Thread {
        /**
         * The page-1 params come from onResume, which fills the map before starting this thread.
         */
        @Override
        public void run() {
            Message msg= Message.obtain();
            msg.what=201;
            try {
                msg.obj= PostUtils.sendPostMsg(Constants.GET_LESSON_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Sends what 11, which equals REFRESH_DATA_FINISH, so its reply goes through the refresh
     * branch of the Handler.
     */
    private class RefreshThread extends Thread {
        @Override
        public void run() {
            Message msg= Message.obtain();
            msg.what=11;
            params.clear();
            addParams(1);
            try {
                msg.obj= PostUtils.sendPostMsg(Constants.GET_LESSON_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Posts the shared params to the teacher list URL and passes the raw reply to the Handler
     * under what 74.
     */
    private class GetTecherLessonThread extends Thread{
        @Override
        public void run() {
            Message msg= Message.obtain();
            msg.what=74;
            try {
                msg.obj= PostUtils.sendPostMsg(Constants.GET_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(getActivity(), DetailLessonAcitivity4.class);
            // Positions in the list are one above mList indexes, so position 1 opens mList item 0.
            // The lesson_id goes out under the "course_id" key.
            intent.putExtra("guid",mList.get(position-1).guid);
            intent.putExtra("course_id",mList.get(position-1).lesson_id);
            startActivity(intent);
        }
    };
}
