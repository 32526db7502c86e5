/*
 * Loads the user's class schedule in the background and shows the entries whose status is "2" in a
 * list, or a no-data text if there are none. On each resume with a stored token, it fills the
 * shared request parameters and picks the teacher or student endpoint from the "Switch"
 * preference. It then starts a worker thread that posts the request and sends the raw reply to the
 * handler. The handler's branch is chosen by the message code, 82 for teacher and 201 for student.
 * That branch parses the JSON with fastjson, filters by status and swaps in a new adapter. The
 * static time field is shared by every instance: it is set on view creation and cleared on
 * destroy.
 */
package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.ClassScheduleAdapter1;
import com.edu.ljl.kt.adapter.ClassScheduleAdapterStudent1;
import com.edu.ljl.kt.app.DateUtils;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.LiveCourseItem;
import com.edu.ljl.kt.bean.LiveStudentCourseItem;
import com.edu.ljl.kt.bean.childbean.LiveCourseResulDataItem;
import com.edu.ljl.kt.bean.childbean.LiveStudentCourseResultItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassScheduleFragment4 extends BaseFragment {

    private boolean isPrepared;// 用来判断当前页面是否被第一次启动，所以不能放到启动函数里面初始化（保证在启动的时候，可以快速响应，而不是总是初始化加载数据）
    private ImageLoader imageLoader;
    private ListView lv_msg;
    private LiveCourseItem lessonListItem;
    private LiveStudentCourseItem liveStudentCourseItem;
    private View layout_loading;
    /**
     * One map is reused for every request: the UI thread writes it in addParams and a worker
     * thread reads it in PostUtils, so the same three keys are overwritten each time.
     */
    private Map<String, String> params = new HashMap<>();
    private List<LiveCourseResulDataItem> mList = new ArrayList<>();
    private List<LiveStudentCourseResultItem> mListStudent = new ArrayList<LiveStudentCourseResultItem>();
    private int tPage = 1;
    private ClassScheduleAdapter1 adapter;
    private ClassScheduleAdapterStudent1 adapterStudent1;
    private TextView tv_no_data;

    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Public and static, so all instances share one value; onResume sends whatever value it holds
     * as the request's time parameter.
     */
    public static String time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_lesson_list, container, false);
        // Stamped each time the view is created, so a freshly built page queries the current time
        // from DateUtils.
        time=DateUtils.getTime();
        isPrepared = true;//标志位目的是为了加载数据的一个同步操作
        setlazyLoad();// 调用数据懒加载
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    // 初始化控件
    private void initView() {
        lv_msg = (ListView) getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
    }


    /**
     * Token comes from shared preferences (empty string if absent) and status is fixed to "2".
     * Because the keys never change, repeated calls replace the old values instead of adding
     * entries.
     */
    private void addParams(String mtime){
        params.put("token", SPUtils.getString("Token",""));
        params.put("time", mtime);
        params.put("status","2");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another instance's onDestroy may have nulled the shared field after this view was
        // created, so it is refilled before being sent.
        if(time == null){
            time = DateUtils.getTime();
        }
        // With no stored token, no request is made and the list is left as it was.
        if(!"".equals(SPUtils.getString("Token",""))){
            addParams(time);
            // Only the exact value "teacher" takes the teacher endpoint and handler case 82; any
            // other value, including empty, goes to the student endpoint and case 201.
            if("teacher".equals(SPUtils.getString("Switch",""))){
                layout_loading.setVisibility(View.VISIBLE);
                new GetTeacherThread().start();
            }else{
                layout_loading.setVisibility(View.VISIBLE);
                new Thread(new MyThread()).start();
            }
        }

    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Both the local prepared flag and the inherited visibility flag must be true before
        // initData runs.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();

    }

    private void initData() {
        // Clearing the flag makes the lazy load run at most once per view creation, until
        // onCreateView sets it again.
        isPrepared = false;

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * replies from the worker threads are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 82:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LiveCourseItem();
                    // Cleared before parsing, so each reply replaces the previous entries rather
                    // than appending to them.
                    mList.clear();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LiveCourseItem.class);
                        if ("SUCCESS".equals(lessonListItem.errcode)) {
                            if (null != lessonListItem.result) {
                                // Keeps only entries with status "2": for data statuses "1", "2",
                                // "2" the list ends with two items in their original order.
                                for(int m=0;lessonListItem.result.data.size()>m; m++){
                                    if("2".equals(lessonListItem.result.data.get(m).status)){
                                        mList.add(lessonListItem.result.data.get(m));
                                    }
                                }
                                // A successful reply whose entries were all filtered out is shown
                                // the same way as an empty result.
                                if (mList.size() == 0) {
                                    lv_msg.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    adapter = new ClassScheduleAdapter1(getActivity(), mList);
                                    lv_msg.setAdapter(adapter);
                                    lv_msg.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                }
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-SUCCESS errcode only shows the server's errmsg, and the list
                            // and no-data views keep their previous visibility.
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("网络请求失败");
                    }
                    break;
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    liveStudentCourseItem = new LiveStudentCourseItem();
                    mListStudent.clear();
                    try {
                        liveStudentCourseItem = JSON.parseObject(msg.obj.toString(), LiveStudentCourseItem.class);
                        if ("SUCCESS".equals(liveStudentCourseItem.errcode)) {
                            if (null != liveStudentCourseItem.result) {
                                // The student reply holds its entries directly in result, unlike
                                // the teacher reply which wraps them in result.data.
                                for(int m=0;liveStudentCourseItem.result.size()>m; m++){
                                    if("2".equals(liveStudentCourseItem.result.get(m).status)){
                                        mListStudent.add(liveStudentCourseItem.result.get(m));
                                    }
                                }
                                if (mListStudent.size() == 0) {
                                    lv_msg.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    adapterStudent1 = new ClassScheduleAdapterStudent1(getActivity(), mListStudent);
                                    lv_msg.setAdapter(adapterStudent1);
                                    lv_msg.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                }
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.showToast(liveStudentCourseItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("网络请求失败");
                    }
                    break;
            }
        }
    };

    private class MyThread extends Thread {
        @Override
        public void run() {
            // The message comes from the pool. A failed request comes back without a reply, and
            // the handler's catch shows a toast.
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LIVE_LESSON_DATE_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetTeacherThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // Code 82 routes the reply to the teacher branch of the handler.
            msg.what = 82;
            // If sendPostMsg throws, the exception is only printed and no message is sent, so the
            // handler never runs for this request and the loading view stays visible.
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_SHEDULE_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static time so the next onResume or onCreateView stamps a fresh one.
        time = null;
    }
}
