/*
 * Shows the "全部" schedule page as a list, loaded from one of two endpoints depending on whether
 * the stored Switch value is "teacher". onCreateView inflates the layout and sets the shared
 * static date, and onActivityCreated finds the views. Each onResume fills params with the token
 * and date and starts a worker thread. That thread posts the raw reply to handler, which parses it
 * into the teacher or student item type, refills the matching list, and shows the no-data text in
 * place of the list when nothing comes back.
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

/**
 * 功能：课表界面全部
 */
public class ClassScheduleFragment1 extends BaseFragment {

    /**
     * Body shared by both worker threads; addParams overwrites its token and time on each resume.
     */
    private Map<String, String> params = new HashMap<>();

    //页面数据
    private ListView lv_msg;//列表
    private View layout_loading;//加载record
    private LiveCourseItem lessonListItem;

    private ClassScheduleAdapter1 adapter;
    private ClassScheduleAdapterStudent1 adapterStudent1;
    /**
     * Teacher rows, cleared and refilled on each 82 reply and handed to a new
     * ClassScheduleAdapter1.
     */
    private List<LiveCourseResulDataItem> mList = new ArrayList<>();

    //学生的item
    private LiveStudentCourseItem liveStudentCourseItem;
    /**
     * Student rows, handled the same way for each 30 reply, with ClassScheduleAdapterStudent1.
     */
    private List<LiveStudentCourseResultItem> mListStudent = new ArrayList<>();
    private TextView tv_no_data;//无数据
    private int tPage = 1;//请求的第几页
    private ImageLoader imageLoader;

    private static final int LOAD_DATA_FINISH = 10;

    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Set true once the view is inflated; setlazyLoad returns early while it is false.
     */
    private boolean isPrepared;

    /**
     * Static, so the date outlives this instance. Set on view creation and cleared in onDestroy.
     * onResume fills a null value with today's date before sending it.
     */
    public static String time;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_lesson_list,
                container, false);

        // Each new view replaces whatever value time held with today's date.
        time = DateUtils.getTime();

        isPrepared = true;
        // Called after isPrepared is set, so only the isVisible check can stop it.
        setlazyLoad();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here because getView() returns the inflated view only after
        // onCreateView has returned.
        initView();


    }

    /**
     * 初始化控件
     */
    private void initView() {
        lv_msg = (ListView) getView().findViewById(R.id.lv_msg);
        layout_loading = getView().findViewById(R.id.layout_loading);
        tv_no_data = (TextView) getView().findViewById(R.id.tv_no_data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared value makes the next onResume, of this or any other instance, fall
        // back to today's date.
        time = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (time == null) {
            time = DateUtils.getTime();
        }
        // Runs before the login check, so params is filled even when no request follows.
        addParams(time);

        // Without a stored token nothing is requested, so the loading view and the list keep their
        // previous state.
        if (!"".equals(SPUtils.getString("Token", ""))) {//已经登录
            // A stored "teacher" loads the teacher schedule (what 82); any other value, including
            // none, loads the student one (what 30).
            if ("teacher".equals(SPUtils.getString("Switch", ""))) {//老师
                layout_loading.setVisibility(View.VISIBLE);
                new GetTeacherThread().start();
            } else {//学生
                layout_loading.setVisibility(View.VISIBLE);
                new MyThread().start();
            }
        }
    }

    //添加参数
    private void addParams(String mtime) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("time", mtime);
    }

    /**
     * 学生课程
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // A what of 30 routes the reply to the student branch of handler.
            msg.what = 30;
            // If the POST throws, the message is still sent with no body, so layout_loading is hidden.
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LIVE_LESSON_DATE_URL, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

    // 全部老师
    private class GetTeacherThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // A what of 82 routes the reply to the teacher branch; a failed POST leaves msg.obj
            // null, and the handler's parse then ends in its catch.
            msg.what = 82;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_SHEDULE_URL, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }


    /**
     * Bound to the main thread, so both branches update views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // The loading view is hidden first, so it goes away even when parsing throws.
                case 82:
                    //老师课程
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LiveCourseItem();
                    // Cleared before parsing so that repeated resumes do not append the same rows
                    // again.
                    if (mList.size() > 0) {
                        mList.clear();
                    }
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LiveCourseItem.class);
                        if ("SUCCESS".equals(lessonListItem.errcode)) {
                            // A SUCCESS reply with no result shows the no-data text. Example: a
                            // result holding 3 entries leaves mList with 3 rows and sets a new
                            // adapter; 0 entries leads to the no-data text.
                            if (lessonListItem.result == null) {
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                            } else {
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                if (mList.size() == 0) {
                                    lv_msg.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    // A new adapter is built for each reply instead of the old one
                                    // being notified.
                                    adapter = new ClassScheduleAdapter1(getActivity(), mList);
                                    lv_msg.setAdapter(adapter);
                                    lv_msg.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Any errcode other than "SUCCESS" only shows errmsg, and the list and
                            // no-data visibility stay as they were.
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Like the teacher branch, it hides the loading view before parsing, so a failed
                // parse still removes it.
                case 30:
                    //学生课程
                    layout_loading.setVisibility(View.GONE);
                    liveStudentCourseItem = new LiveStudentCourseItem();
                    // Cleared without a size check, since clearing an empty list has no effect.
                    mListStudent.clear();
                    try {
                        liveStudentCourseItem = JSON.parseObject(msg.obj.toString(), LiveStudentCourseItem.class);
                        if ("SUCCESS".equals(liveStudentCourseItem.errcode)) {
                            if (liveStudentCourseItem.result == null) {
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                            } else {
                                // An empty result list shows the no-data text.
                                for (int i = 0; i < liveStudentCourseItem.result.size(); i++) {
                                    mListStudent.add(liveStudentCourseItem.result.get(i));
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
                            }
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

        }
    };

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Returns early unless isPrepared and isVisible are both true; nothing else follows the
        // check.
        if (!isPrepared || !isVisible) {
            return;
        }
    }
}
