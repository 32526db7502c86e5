/*
 * Shows a teacher's posts, which the caller passes in through the intent extra "teachDynamicList",
 * in a list, with a no-data label when that list is empty. The title-bar action opens PostActivity
 * to write a new post. initLayout builds request maps keyed by the teacher_id extra and the stored
 * token. The handler parses a teacher-homepage response and shows a toast when the errcode is not
 * SUCCESS or parsing fails.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.TeacherDynamicAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.TeacherHomepageItem;
import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultBbsListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师动态
 */
public class TeacherDynamicActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private TextView tv_title,tv_title2,tv_no_data;
    private Intent intent;
    private MyProgressDialog dialog;
    private TeacherHomepageItem teacherHomepageItem;
    private TeacherDynamicAdapter dynamicAdapter;
    private ListView lv_dynamic;
    private Map<String,String> params;
    private Map<String,String> params_comment;
    private Map<String,String> params_is_attention;
    private Map<String,String> params_add_collect;
    private Map<String,String> params_delete_collect;
    private String token;
    /**
     * Starts empty and is replaced in initLayout by the list the caller sent.
     */
    private List<TeacherHomepageResultBbsListItem> teachDynamicList = new ArrayList<>();

    /**
     * 获取老师主页数据
     */
    private static final int GET_TEACHER_HOMEPAGE = 12;


    /**
     * On GET_TEACHER_HOMEPAGE it closes the dialog and parses the response. Only the errcode is
     * checked: a failure or parse error shows a toast, and a success changes no view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TEACHER_HOMEPAGE:
                    dialog.dismiss();
                    teacherHomepageItem = new TeacherHomepageItem();
                    try {
                        teacherHomepageItem = JSON.parseObject(msg.obj.toString(), TeacherHomepageItem.class);
                        if (!"SUCCESS".equals(teacherHomepageItem.errcode)){
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("加载失败");
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_dynamic);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        teachDynamicList = (List<TeacherHomepageResultBbsListItem>) intent.getSerializableExtra("teachDynamicList");
        dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        token = SPUtils.getString("Token","");
        params = new HashMap<>();
        params_comment = new HashMap<>();
        params_is_attention = new HashMap<String,String>();
        params_add_collect = new HashMap<String,String>();
        params_delete_collect = new HashMap<String,String>();
        // The same teacher_id is stored under the key each request expects: "teacher_id", "id" or
        // "resource_id".
        params.put("teacher_id",intent.getStringExtra("teacher_id"));
        params_comment.put("id",intent.getStringExtra("teacher_id"));
        params_add_collect.put("resource_id",intent.getStringExtra("teacher_id"));
        // The collect request also carries type "1" and the token read above.
        params_add_collect.put("type","1");
        params_add_collect.put("token",token);
        tv_title.setText("动态");
        tv_title2.setText("发帖");
        // Only the title-bar action gets its listener here.
        tv_title2.setOnClickListener(this);
        lv_dynamic = (ListView) findViewById(R.id.lv_dynamic);
        // The adapter gets the list passed in by the caller, so posts show without a network call.
        dynamicAdapter = new TeacherDynamicAdapter(context,teachDynamicList);
        lv_dynamic.setAdapter(dynamicAdapter);
        // With no posts the no-data label is shown; otherwise it keeps its layout visibility.
        if (teachDynamicList.size() == 0){
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title2:
                Intent intent_publish = new Intent(context,PostActivity.class);
                startActivity(intent_publish);
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Posts params to the teacher-homepage URL on this worker thread and passes the raw response
     * string to the handler as GET_TEACHER_HOMEPAGE.
     */
    private class GetTeacherHomepageThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = GET_TEACHER_HOMEPAGE;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_HOMEPAGE_URL, params);
            handler.sendMessage(msg);
        }
    }

    private class DeleteCollectThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 16;
            msg.obj = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL, params_delete_collect);
            handler.sendMessage(msg);
        }
    }
}
