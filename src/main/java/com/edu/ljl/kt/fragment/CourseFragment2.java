/*
 * Shows a paged list of lessons, fetched for either a teacher or a student depending on the stored
 * "Switch" value. onResume resets paging, fills the shared params map with token, type and page,
 * and starts a worker thread only when a token is stored. The worker posts to the teacher or
 * student list URL and hands the raw response to the main-thread handler. The handler parses it
 * into LessonListItem, rebuilds or extends mList and installs or notifies the matching adapter.
 * Load-more calls loadData(1) to append later pages, loadData(0) refetches the student list from
 * page 1, and tapping a row opens the lesson detail screen.
 */
package com.edu.ljl.kt.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.DetailLessonAcitivity5;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.adapter.CourseAdapter2;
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
 * 课程模块
 */

public class CourseFragment2 extends BaseFragment {

    /**
     * Custom list supporting refresh and load-more callbacks; item clicks arrive with positions
     * one higher than mList indexes.
     */
    private CustomListView2 lv_msg;
    private TextView tv_no_data;
    private LessonListItem lessonListItem;
    /**
     * Single backing list handed to whichever adapter is built; the handler clears and appends to
     * it rather than replacing it.
     */
    private List<LessonListResulDataItem> mList = new ArrayList<>();
    private View layout_loading;
    private CourseAdapter2 adapter;
    private boolean isPrepared;
    private Map<String, String> params;
    private CourseAdapterTeacher1 adapter2;
    /**
     * Last page number requested; load-more pre-increments it, resume and refresh reset it to 1,
     * and a failed load-more parse steps it back.
     */
    private int tPage = 1;

    //load_more
    private static final int LOAD_DATA_FINISH = 10;
    // pull_to_refresh
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Built without a Looper, so it runs on the thread that creates the fragment; all view changes
     * happen here. Codes: 11 refresh, 10 load-more, 201 student list, 74 teacher list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_FINISH:
                    lessonListItem = new LessonListItem();
                    try {
                        mList.clear();
                        notifyAdapters();
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // An empty page hides the list instead of showing the no-data text.
                        if (lessonListItem.result.data.size() == 0) {  //没有数据
                            lv_msg.setVisibility(View.GONE);
                        } else {

                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            //动态更新
                            if (adapter != null) {
                                // Pull-to-refresh always fetches the student lesson list and
                                // fills only adapter. adapter2 is told only of the clear above.
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            // Resetting here makes the next load-more ask for page 2.
                            tPage = 1;
                            lv_msg.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case LOAD_DATA_FINISH://load_more
                    lessonListItem = new LessonListItem();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);

                        // A result.all of "0" is read as nothing further to fetch, so load-more is
                        // switched off and no rows are appended.
                        if ("0".equals(lessonListItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();

                            // A page with fewer than 16 rows is treated as the last one; for
                            // example 10 rows appended turns load-more off.
                            if (lessonListItem.result.data.size() < 16) {
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment made in loadData, so the next load-more retries the
                        // same page: tPage 2→3, parse fails, back to 2, next attempt asks for 3
                        // again.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;

                // Result of MyThread, the student lesson list for page 1.
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LessonListItem();
                    // The list is emptied, and told so, before parsing, so a parse failure leaves it
                    // empty.
                    mList.clear();
                    notifyAdapters();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // Only errcode "SUCCESS" fills the list; any other code gives a generic
                        // failure toast.
                        if ("SUCCESS".equals(lessonListItem.errcode)) {
                            //显示列表页面
                            if ("0".equals(lessonListItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                // A fresh adapter is created on every resume and replaces whatever
                                // adapter the list held, including a teacher adapter.
                                adapter = new CourseAdapter2(getActivity(), mList);
                                lv_msg.setAdapter(adapter);
                                lv_msg.setVisibility(View.VISIBLE);
                            }

                        } else {
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Result of GetTecherLessonThread, the teacher list for page 1.
                case 74:
                    //教师端获取课程列表
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LessonListItem();
                    mList.clear();
                    notifyAdapters();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // "SIGNFAIL" sends the user to the login screen; the list stays empty from
                        // the clear above.
                        if ("SIGNFAIL".equals(lessonListItem.errcode)) {  //登录过期,跳转到登录页面
                            ToastUtil.showToast("登录过期,请重新登录");
                            Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                            startActivity(intent_login);
                        } else if ("SUCCESS".equals(lessonListItem.errcode)) {
                            if ("0".equals(lessonListItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                adapter2 = new CourseAdapterTeacher1(CourseFragment2.this.getActivity(), mList);
                                lv_msg.setAdapter(adapter2);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Other error codes show the server's own message text.
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must exist before the lazy-load check, which is why isPrepared is set only
        // after initView.
        View view = inflater.inflate(R.layout.course_fragment_4, container, false);
        initView(view);
        isPrepared = true;
        setlazyLoad();
        return view;
    }

    private void initView(View view) {
        // One map is created per view and reused by every request, each of which rewrites its
        // keys.
        params = new HashMap<>();
        lv_msg = (CustomListView2) view.findViewById(R.id.lv_msg);
        layout_loading = view.findViewById(R.id.layout_loading);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        lv_msg.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Clearing isPrepared makes setlazyLoad attach the load-more listener only once per created
     * view.
     */
    private void initData() {
        isPrepared = false;
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more always requests the next page for the current role.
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
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, and load-more goes on from there.
        lv_msg.setCanLoadMore(true);
        tPage = 1;
        addParams(1);
        //区分是老师端的请求还是学生端的
        if ("teacher".equals(SPUtils.getString("Switch", ""))) {
            if (!"".equals(SPUtils.getString("Token", ""))) {
                layout_loading.setVisibility(View.VISIBLE);
                new GetTecherLessonThread().start();
            }
        } else {
            if (!"".equals(SPUtils.getString("Token", ""))) {
                layout_loading.setVisibility(View.VISIBLE);
                new MyThread().start();
            }
        }
    }

    /**
     * put overwrites existing keys, so repeated calls only change the values, e.g. page "1"
     * becomes "3".
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));//已经登录的人
        params.put("type", "4");  //课程 type=4
        params.put("page", String.valueOf(page));
    }

    //文件读写权限
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Both the view being created and the inherited isVisible flag are needed; setlazyLoad may
        // run from onCreateView and again from BaseFragment.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();

    }

    /**
     * 教师端-获取课程列表
     */
    private class GetTecherLessonThread extends Thread {
        @Override
        public void run() {
            // The message is taken from Android's pool and is only sent when the post returns
            // without throwing.
            Message msg = Message.obtain();
            msg.what = 74;
            try {
                // sendPostMsg runs the network post on this worker thread; the handler receives
                // its response text as msg.obj.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 5 and 6 match the constants below; a denied or cancelled request shows the
        // same toast for either.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ToastUtil.showToast("权限被禁用");
                }
                break;
            }
            case READ_EXTERNAL_STORAGE: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ToastUtil.showToast("权限被禁用");
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }//写入权限 读取权限

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int i = ContextCompat.checkSelfPermission(getActivity(), permissions[0]);
            if (!(i == PackageManager.PERMISSION_GRANTED)) {
                // The request code WRITE_EXTERNAL_STORAGE routes the answer to the matching case
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
            }
            int j = ContextCompat.checkSelfPermission(getActivity(), permissions[1]);
            if (!(j == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE);
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), DetailLessonAcitivity5.class);
            // Subtracting one maps the list's position to mList: tapping the first data row gives
            // position 1, which reads mList index 0.
            intent.putExtra("guid", mList.get(position - 1).guid);
            intent.putExtra("course_id", mList.get(position - 1).lesson_id);
            startActivity(intent);
        }
    };

    /**
     * Request codes for storage permissions, shared by checkPermission and
     * onRequestPermissionsResult.
     */
    private final static int READ_EXTERNAL_STORAGE = 6;
    private final static int WRITE_EXTERNAL_STORAGE = 5;

    /**
     * Type 0 refetches page 1 of the student list and type 1 fetches the next page for the current
     * role; any other type sends nothing.
     */
    public void loadData(final int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        // Clearing first leaves exactly the token, type and page keys in the map.
                        params.clear();
                        addParams(1);
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1://加载更多
                        // Incremented before the request, e.g. tPage 1 asks for page 2; the
                        // handler decrements it again if the response cannot be parsed.
                        ++tPage;
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            // The URL follows the stored role, matching the list installed on
                            // resume: teacher list URL for "teacher", student lesson URL
                            // otherwise.
                            msg.obj = PostUtils.sendPostMsg("teacher".equals(SPUtils.getString("Switch", ""))
                                    ? Constants.GET_LIST_URL : Constants.GET_LESSON_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }
}
