/*
 * Shows the lessons of one package order and opens a detail screen for a tapped lesson. initLayout
 * puts the stored token and the order_id and lesson_id extras into params, shows a progress dialog
 * and starts two worker threads that post the same params to the same package-course URL. Their
 * raw replies come back to the handler as messages 79 and 80. Reply 79 fills mList and binds it to
 * the list view through PackagingLessonAdapter. Reply 80 fills mList2, which only the item click
 * listener reads to choose and start a detail screen.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.PackagingLessonAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.PackageLessonListItem;
import com.edu.ljl.kt.bean.childbean.PackageLessonResultItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailLessonPackagingActivity extends BaseActivity {
    private Intent intent;
    private Context context;
    private String token;
    private CustomListView2 lv_msg;
    private MyProgressDialog dialog;
    private PackagingLessonAdapter adapter;
    private PackageLessonListItem packageLessonListItem;
    /**
     * Rows shown in the list. Only handler case 79 appends to it, and it does so on the main
     * thread.
     */
    public List<PackageLessonResultItem> mList = new ArrayList<>();
    /**
     * Rows the click listener reads. Only handler case 80 fills it, so taps depend on that reply
     * rather than on what the adapter shows.
     */
    public List<PackageLessonResultItem> mList2 = new ArrayList<>();
    private TextView tv_title;
    private TextView tv_title2;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * Request body shared by both threads. initLayout replaces this map and fills it before either
     * thread starts, so neither thread sees it half-filled.
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_packaging);
        initLayout();
    }

    private void initLayout() {
        intent = getIntent();
        context = this;
        // When no token is stored, an empty string is used and still sent.
        token = SPUtils.getString("Token", "");
        params = new HashMap<String, String>();
        params.put("token", token);
        params.put("order_id", intent.getStringExtra("order_id"));
        params.put("lesson_id", intent.getStringExtra("lesson_id"));
        lv_msg = (CustomListView2) findViewById(R.id.lv_msg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title.setText("课程详情");
        tv_title2.setVisibility(View.INVISIBLE);
        // The dialog is shown before the threads start, and both handler cases dismiss it, so
        // whichever reply arrives first closes it.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.show();
        new MyThread().start();
        new GetPackageListThread().start();
        // Setting the listener after the threads start is fine, because replies are queued to the
        // main thread and cannot be handled before initLayout returns.
        lv_msg.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Reacts only to the back layout by closing the screen; any other view id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * This handler is created on the main thread while the activity is built, so the no-argument
     * Handler binds to the main looper and both cases update views and lists there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 79:
                    dialog.dismiss();
                    packageLessonListItem = new PackageLessonListItem();
                    try {
                        // This replaces the empty item with the parsed reply. If msg.obj is null
                        // or the JSON cannot be parsed, the exception is only printed: no toast
                        // appears and the list view is not made visible here.
                        packageLessonListItem = JSON.parseObject(msg.obj.toString(), PackageLessonListItem.class);
                        if ("SUCCESS".equals(packageLessonListItem.errcode)) {
                            // Rows are copied one by one. An empty result gives an empty adapter
                            // and a visible but empty list.
                            for (int i = 0; i < packageLessonListItem.result.size(); i++) {
                                mList.add(packageLessonListItem.result.get(i));
                            }
                            // A new adapter is built over the accumulated mList. Only one thread
                            // sends message 79, so this runs at most once per screen.
                            adapter = new PackagingLessonAdapter(context, mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.showToast(packageLessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 80:
                    dialog.dismiss();
                    packageLessonListItem = new PackageLessonListItem();
                    try {
                        // Parsing is the same as in case 79, but the rows go only to mList2. Apart
                        // from the dialog and a possible toast, no view changes.
                        packageLessonListItem = JSON.parseObject(msg.obj.toString(), PackageLessonListItem.class);
                        if ("SUCCESS".equals(packageLessonListItem.errcode)) {

                            for (int i = 0; i < packageLessonListItem.result.size(); i++) {
                                mList2.add(packageLessonListItem.result.get(i));
                            }
                        } else {
                            ToastUtil.showToast(packageLessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private class MyThread extends Thread {
        @Override
        public void run() {
            // The post blocks this worker thread, not the main thread. Its raw reply is handed
            // over as message 79.
            Message msg = Message.obtain();
            msg.what = 79;
            try {
                // A message is sent only when the post returns normally. If it throws, nothing
                // reaches the handler and mList stays empty.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_PACKAGE_COURSE_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same request as MyThread but tags the reply 80, so its rows go to mList2 for click
     * handling.
     */
    private class GetPackageListThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 80;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_PACKAGE_COURSE_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions are shifted by one against mList2, so position 1 opens entry 0. The
            // type string "0" to "5" picks the detail screen, and any other value does nothing.
            // Each screen gets guid plus lesson_id under the key "course_id". A row that reply 80
            // has not brought yet does nothing.
            if (position > mList2.size()) {
                return;
            }
            // A type outside the six cases falls through the switch and nothing happens. A null
            // type throws, because a switch on a String dereferences it.
            switch (mList2.get(position - 1).type) {
                case "0":
                    Intent intent_type_0 = new Intent(context, DetailLessonAcitivity1.class);
                    intent_type_0.putExtra("guid", mList2.get(position - 1).guid);
                    intent_type_0.putExtra("course_id", mList2.get(position - 1).lesson_id);
                    startActivity(intent_type_0);
                    break;
                case "1":
                    Intent intent_type_1 = new Intent(context, DetailLessonAcitivity2.class);
                    intent_type_1.putExtra("guid", mList2.get(position - 1).guid);
                    intent_type_1.putExtra("course_id", mList2.get(position - 1).lesson_id);
                    startActivity(intent_type_1);
                    break;
                case "2":
                    Intent intent_type_2 = new Intent(context, DetailLessonAcitivity3.class);
                    intent_type_2.putExtra("guid", mList2.get(position - 1).guid);
                    intent_type_2.putExtra("course_id", mList2.get(position - 1).lesson_id);
                    startActivity(intent_type_2);
                    break;
                case "3":
                    Intent intent_type_3 = new Intent(context, DetailLessonAcitivity4.class);
                    intent_type_3.putExtra("guid", mList2.get(position - 1).guid);
                    intent_type_3.putExtra("course_id", mList2.get(position - 1).lesson_id);
                    startActivity(intent_type_3);
                    break;
                case "4":
                    Intent intent_type_4 = new Intent(context, DetailLessonAcitivity5.class);
                    intent_type_4.putExtra("guid", mList2.get(position - 1).guid);
                    intent_type_4.putExtra("course_id", mList2.get(position - 1).lesson_id);
                    startActivity(intent_type_4);
                    break;
                case "5":
                    Intent intent_type_5 = new Intent(context, DetailLessonAcitivity6.class);
                    intent_type_5.putExtra("guid", mList2.get(position - 1).guid);
                    intent_type_5.putExtra("course_id", mList2.get(position - 1).lesson_id);
                    startActivity(intent_type_5);
                    break;
            }
        }
    };
}
