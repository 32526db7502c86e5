/*
 * Shows a paged list of lessons for the signed-in user, in a teacher mode or a student mode chosen
 * by the stored "Switch" value. Each resume resets the page to 1. If a token is stored, it posts
 * the shared params map on a worker thread to the endpoint of the current mode. The reply comes
 * back as a Message to the handler, which parses it with fastjson into mList and builds that
 * mode's adapter. Load-more raises tPage and appends the next page to the same mList, and a tap
 * opens the lesson detail screen with ids read from mList. Worker threads only fill params and
 * post; view and list changes happen in handleMessage.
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
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.adapter.CourseAdapter4;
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

public class CourseFragment4 extends BaseFragment {
    private View layout_loading;
    private CustomListView2 lv_msg;
    private TextView tv_no_data;
    private CourseAdapter4 adapter;
    /**
     * Teacher-mode adapter, made by the 74 handler; adapter is the student-mode one, made by the
     * 201 handler. Both wrap mList, and either stays null until its mode has loaded once.
     */
    private CourseAdapterTeacher1 adapter2;
    private LessonListItem lessonListItem;
    /**
     * One list shared by both adapters and by the click listener; it is changed only in
     * handleMessage, on the handler's thread.
     */
    private List<LessonListResulDataItem> mList = new ArrayList<>();
    /**
     * Request body read by every worker thread; onResume and loadData fill it with token, type and
     * page before a post reads it.
     */
    private Map<String, String> params;
    /**
     * This is the last page asked for by load-more. It is incremented before each load-more
     * request and reset to 1 on resume and after a successful refresh.
     */
    private int tPage = 1;
    /**
     * Set after the views exist and cleared by initData, so initData runs once per onCreateView,
     * the first time setlazyLoad sees the fragment visible.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_fragment_4, container, false);
        initView(view);
        // Must be true before setlazyLoad, or initData would not run for a fragment that is
        // already visible.
        isPrepared = true;
        setlazyLoad();
        return view;
    }

    private void initView(View view) {
        params = new HashMap<>();
        lv_msg = (CustomListView2) view.findViewById(R.id.lv_msg);
        layout_loading = (View) view.findViewById(R.id.layout_loading);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
    }

    private void initData() {
        // Cleared first so a later setlazyLoad call does not attach the listeners a second time.
        isPrepared = false;
        lv_msg.setOnItemClickListener(onItemClickListener);
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests the next page from the endpoint of the current mode.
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
        // The page is forced back to 1 on every resume, so returning to the fragment reloads the
        // first page, and load-more goes on from there. The 74 and 201 handlers then clear mList.
        lv_msg.setCanLoadMore(true);
        tPage = 1;
        // Each key is overwritten in place, so the page key goes back to 1 even after load-more
        // has raised it.
        addParams(1);

        // A value of "teacher" goes to GET_LIST_URL and message 74; any other stored value,
        // including none, goes to GET_LESSON_LIST_URL and message 201. With no stored token no
        // request is made and the loading view stays hidden.
        if("teacher".equals(SPUtils.getString("Switch", ""))){
            if (!"".equals(SPUtils.getString("Token", ""))) {
                layout_loading.setVisibility(View.VISIBLE);
                new GetTecherLessonThread().start();
            }
        }else{
            if (!"".equals(SPUtils.getString("Token", ""))) {
                layout_loading.setVisibility(View.VISIBLE);
                new Thread(new MyThread()).start();
            }
        }

    }

    /**
     * Puts the token, the fixed type 5 and the page as a decimal string, so page 3 is sent as "3".
     */
    private void addParams(int page) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("type", "5");
        params.put("page", String.valueOf(page));
    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        if (isPrepared && isVisible) {
            initData();
        }

    }

    /**
     * Student-mode first page: posts params and hands the raw reply to the handler as message 201.
     * If sendPostMsg throws, sendMessage is skipped, so no message arrives and the loading view
     * shown by onResume stays visible.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                String url = Constants.GET_LESSON_LIST_URL;
                msg.obj = PostUtils.sendPostMsg(url, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Teacher-mode counterpart of MyThread, using GET_LIST_URL and message 74; a throw in the post
     * likewise sends nothing.
     */
    private class GetTecherLessonThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 74;
            try {
                String url = Constants.GET_LIST_URL;
                msg.obj = PostUtils.sendPostMsg(url, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 0 reloads page 1 from the student endpoint and type 1 fetches page tPage+1 from the
     * current mode's endpoint. Their replies are handled as REFRESH_DATA_FINISH and
     * LOAD_DATA_FINISH; any other type starts a thread that does nothing.
     */
    public void loadData(final int type) {

        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        // Clearing before addParams leaves the map with only the three keys that
                        // addParams puts.
                        params.clear();
                        addParams(1);
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            String url = Constants.GET_LESSON_LIST_URL;
                            msg.obj = PostUtils.sendPostMsg(url, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // The page is raised before the request, so from tPage 1 the first
                        // load-more asks for page 2; the LOAD_DATA_FINISH handler lowers it again
                        // if the reply can't be used.
                        tPage += 1;
                        params.clear();
                        addParams(tPage);
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            String url = "teacher".equals(SPUtils.getString("Switch", ""))
                                    ? Constants.GET_LIST_URL : Constants.GET_LESSON_LIST_URL;
                            msg.obj = PostUtils.sendPostMsg(url, params);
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
     * Codes for load-more and refresh replies; 74 and 201 are the first-page replies of the two
     * modes, so all four stay distinct within one handler.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, and handleMessage runs there, where views and mList are changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    lessonListItem = new LessonListItem();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // An all count of "0" means there is nothing more to load, so load-more is
                        // switched off and mList is left unchanged.
                        if ("0".equals(lessonListItem.result.all)) {
                            lv_msg.setCanLoadMore(false);
                        } else {
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                // Points adapter.mList at this same list, so the adapter sees the
                                // appended rows.
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                            lv_msg.onLoadMoreComplete();

                            // A page shorter than 16 rows is taken as the last one: a reply of 12
                            // rows is appended, then load-more is switched off.
                            if (lessonListItem.result.data.size() < 16) {
                                lv_msg.setCanLoadMore(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure here, such as a null reply or a missing result, undoes the
                        // page increment: tPage 3 falls back to 2, so the next load-more asks for
                        // page 3 again.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    lessonListItem = new LessonListItem();
                    try {
                        // mList is emptied and the adapters notified before parsing, so a reply
                        // that fails to parse leaves an empty list on screen.
                        mList.clear();
                        notifyAdapters();
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // An empty page hides the list; tPage and the refresh state are reset only
                        // on the non-empty path.
                        if (lessonListItem.result.data.size() == 0) {
                            lv_msg.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                mList.add(lessonListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }

                            // After a refresh, the next load-more starts again from page 2.
                            tPage = 1;
                            lv_msg.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 74:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LessonListItem();
                    // Clearing before parsing means the teacher list shows only this reply, or
                    // nothing if the reply fails to parse.
                    mList.clear();
                    notifyAdapters();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // SIGNFAIL shows a toast and opens the login screen; any other errcode
                        // that isn't SUCCESS shows the server's errmsg instead.
                        if ("SIGNFAIL".equals(lessonListItem.errcode)) {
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
                                // A new adapter is set on every successful teacher load, wrapping
                                // the same mList.
                                adapter2 = new CourseAdapterTeacher1(getActivity(), mList);
                                lv_msg.setAdapter(adapter2);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showToast(lessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 201:
                    layout_loading.setVisibility(View.GONE);
                    lessonListItem = new LessonListItem();
                    mList.clear();
                    notifyAdapters();
                    try {
                        lessonListItem = JSON.parseObject(msg.obj.toString(), LessonListItem.class);
                        // There is no SIGNFAIL branch here: any errcode other than SUCCESS shows a
                        // fixed failure toast.
                        if ("SUCCESS".equals(lessonListItem.errcode)) {
                            if ("0".equals(lessonListItem.result.all)) {
                                lv_msg.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                for (int i = 0; i < lessonListItem.result.data.size(); i++) {
                                    mList.add(lessonListItem.result.data.get(i));
                                }
                                adapter = new CourseAdapter4(getActivity(), mList);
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
            }
        }
    };


    /**
     * Same request as loadData(0): page 1 from the student endpoint, handled as
     * REFRESH_DATA_FINISH.
     */
    private class RefreshThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = REFRESH_DATA_FINISH;
            params.clear();
            addParams(1);
            try {
                String url = Constants.GET_LESSON_LIST_URL;
                msg.obj = PostUtils.sendPostMsg(url, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens DetailLessonAcitivity6 for the tapped row, passing ids taken from mList.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), DetailLessonAcitivity6.class);
            // A row's position is one past its mList index, so position 1 opens mList.get(0). Both
            // course_id and lesson_id carry the item's lesson_id.
            intent.putExtra("guid", mList.get(position - 1).guid);
            intent.putExtra("course_id", mList.get(position - 1).lesson_id);
            intent.putExtra("order_id", mList.get(position - 1).order_id);
            intent.putExtra("lesson_id", mList.get(position - 1).lesson_id);
            startActivity(intent);
        }
    };


}
