/*
 * Loads a list of course entries for the signed-in user each time the fragment resumes and keeps
 * only entries whose status is "1". onResume fills params with the stored token, the static time
 * and status "1", then starts one worker: the teacher worker posts to GET_SHEDULE_URL and replies
 * with what 82, the student worker posts to GET_LIVE_LESSON_DATE_URL and replies with 201. The
 * handler parses the raw reply with fastjson, filters it into mList or mListStudent, and switches
 * between the list, the no-data text and the loading view. initView must run before onResume
 * touches those views, and no request is sent while the stored token is empty.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.SuppressLint;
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

/**
 * Extends BaseFragment, which supplies setlazyLoad and the isVisible flag read below.
 */
public class ClassScheduleFragment2 extends BaseFragment {

    private ListView lv_msg;
    private ImageLoader imageLoader;
    private LiveCourseItem lessonListItem;
    private ClassScheduleAdapter1 adapter;
    private ClassScheduleAdapterStudent1 adapterStudent1;
    private LiveStudentCourseItem liveStudentCourseItem;
    /**
     * Request body read by both worker threads; only addParams writes it, overwriting the same
     * three keys on each resume.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Teacher entries that passed the status filter; cleared at the start of each 82 message and
     * then given to the adapter.
     */
    private List<LiveCourseResulDataItem> mList = new ArrayList<>();
    /**
     * Student entries that passed the status filter; cleared at the start of each 201 message.
     */
    private List<LiveStudentCourseResultItem> mListStudent = new ArrayList<>();
    private int tPage = 1;

    /**
     * Set true when the view is inflated and cleared by initData, so the lazy-load branch runs at
     * most once per inflated view.
     */
    private boolean isPrepared;

    private static final int LOAD_DATA_FINISH = 0X0A;
    private static final int REFRESH_DATA_FINISH = 0X0B;

    private View layout_loading;

    private TextView tv_no_data;

    /**
     * Static, so every instance of this class shares one value; onDestroy nulls it and onResume
     * refills it when null.
     */
    public static String time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_lesson_list, container, false);

        // 标志位  标志已经初始化完成
        isPrepared = true;

        // Each inflation overwrites the shared time, so a recreated view always starts from a
        // fresh DateUtils value.
        time = DateUtils.getTime();
        //初始化界面
        setlazyLoad();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the inflated view only after onCreateView, so the lookups happen here;
        // onResume relies on layout_loading already being set.
        initView();
    }

    private void initView() {
        lv_msg=(ListView)getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data=(TextView)getView().findViewById(R.id.tv_no_data);
    }

    private void addParams(String mtime) {
        // With no stored token the default "" is sent.
        params.put("token", SPUtils.getString("Token",""));
        params.put("time" ,mtime);
        // The server is asked for status "1", and the handler filters on the same value.
        params.put("status","1");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (time == null) {
            time = DateUtils.getTime();
        }
        // addParams runs before the token check, so params is refreshed even when no request is
        // sent.
        addParams(time);

        // An empty token means no request, and the loading view is never shown.
        if(!"".equals(SPUtils.getString("Token",""))) {
            // Only the exact value "teacher" picks the teacher endpoint; any other or missing
            // value goes to the student branch.
            if("teacher".equals(SPUtils.getString("Switch",""))) {
                layout_loading.setVisibility(View.VISIBLE);
                new GetTeacherThread().start();
            } else {
                layout_loading.setVisibility(View.VISIBLE);
                // MyThread is used only as a Runnable, so its run() executes on the new outer
                // Thread.
                new Thread(new MyThread()).start();
            }
        }

    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // 如果已经初始化完成，并且是可见的
        if (isPrepared && isVisible) {
            initData();
        }
    }

    private void initData() {
        // Clearing the flag is the whole of initData; the data itself is fetched in onResume.
        isPrepared=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because time is shared, this also nulls it for any other live instance, whose next
        // onResume takes a new value.
        time = null;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment;
     * handleMessage changes views, so that must be the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 82:
                    layout_loading.setVisibility(View.GONE);
                    // Placeholder that the parse result replaces; if parsing throws, the field
                    // keeps this empty object.
                    lessonListItem = new LiveCourseItem();
                    // Cleared before parsing, so a failed or empty reply never leaves entries from
                    // the previous reply.
                    mList.clear();
                    try {
                        // A null msg.obj throws a NullPointerException at toString, which the
                        // catch below handles.
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LiveCourseItem.class);
                        if ("SUCCESS".equals(lessonListItem.errcode)) {
                            if(lessonListItem.result==null){
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                                // This break leaves the switch, skipping the filter and the
                                // adapter.
                                break;
                            }
                            // Statuses "1","0","1" in result.data leave two entries in mList; a
                            // null data list throws and goes to the catch.
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                if("1".equals(lessonListItem.result.data.get(i).status)) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                            }
                            if(mList.size()==0){
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                                break;
                            }
                            // A new adapter is built for each successful reply, over the mList
                            // that was just refilled.
                            adapter = new ClassScheduleAdapter1(getActivity(), mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            // On any errcode other than SUCCESS, only a toast appears; the list
                            // and no-data views keep their earlier visibility.
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        // The exception is only printed; the loading view is already hidden, and
                        // the other two views stay as they were.
                        e.printStackTrace();
                    }
                    break;
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    liveStudentCourseItem = new LiveStudentCourseItem();
                    mListStudent.clear();
                    try {
                        // Unlike the teacher reply, the student result is the list itself, with no
                        // data wrapper.
                        liveStudentCourseItem = JSON.parseObject(msg.obj.toString(), LiveStudentCourseItem.class);
                        if ("SUCCESS".equals(liveStudentCourseItem.errcode)) {
                            if(liveStudentCourseItem.result==null){
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                                break;
                            }
                            // Keeps only items whose status is exactly "1"; a null status is
                            // skipped.
                            for (int i = 0; i < liveStudentCourseItem.result.size(); i++) {
                                if("1".equals(liveStudentCourseItem.result.get(i).status)) {
                                    mListStudent.add(liveStudentCourseItem.result.get(i));
                                }
                            }
                            if(mListStudent.size()==0){
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                                break;
                            }
                            // The student adapter replaces whatever adapter the list had before.
                            adapterStudent1 = new ClassScheduleAdapterStudent1(getActivity(), mListStudent);
                            lv_msg.setAdapter(adapterStudent1);
                            lv_msg.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            ToastUtil.showToast(liveStudentCourseItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        };
    };

    /**
     * 获取直播课程列表（学生）
     */
    private class MyThread extends Thread {

        @Override
        public void run() {
            // If the post fails, the message is still sent without a response so the handler
            // hides the loading view.
            Message msg = Message.obtain();
            // 201 routes the reply to the student branch of the handler.
            msg.what = 201;
            try {
                msg.obj = PostUtils
                        .sendPostMsg(Constants.GET_LIVE_LESSON_DATE_URL,
                                params);
                // sendMessage is inside the try, so it runs only when sendPostMsg returns; if the
                // post throws, the trace is printed and no message reaches the handler.
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 获取课程表（老师）
     */
    private class GetTeacherThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // 82 routes the reply to the teacher branch of the handler.
            msg.what = 82;
            try {
                msg.obj = PostUtils
                        .sendPostMsg(Constants.GET_SHEDULE_URL,
                                params);
                // As in the student worker, a throwing post sends no message.
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
