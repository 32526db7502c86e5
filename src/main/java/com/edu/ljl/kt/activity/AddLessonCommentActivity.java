/*
 * Lets a student rate and comment on a lesson, then posts the result to the server. initLayout
 * fills the header from intent extras and seeds the shared params map with the token, order_id and
 * lesson_id. A publish click adds content and point to that map, shows the dialog and starts
 * AddLessonCommentThread. The thread posts to ADD_LESSON_COMMENT_URL and passes the reply to the
 * main-thread handler as a 0x30 message, which parses it as a RegistFinishItem and closes the page
 * on "SUCCESS".
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.view.RatingBar;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：添加评论
 */
public class AddLessonCommentActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private Intent intent;
    /**
     * Rating sent as "point". It stays "3" unless the rating listener fires, which overwrites it
     * with String.valueOf of the float, so 4.0f becomes "4.0".
     */
    private String  point="3";
    private RegistFinishItem registFinishItem;
    private MyProgressDialog dialog;
    private RatingBar mRatingBar;
    private TextView tv_title,tv_title2,tv_lesson_title,tv_price,tv_stuty_num,tv_point,tv_publish,tv_star;
    private EditText et_comment;
    private ImageView iv_pic;
    private String imageUrl,order_id,lesson_id;
    private ImgLoadUtil imgLoadUtil;
    /**
     * The request body is built in two stages: token and ids in initLayout, then content and point
     * on each publish click. The worker thread reads this same map.
     */
    private Map<String,String> params;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lesson_comment);
        initLayout();
    }

    /**
     * 初始化布局及成员变量
     */
    private void initLayout(){
        context = this;
        intent = getIntent();
        imgLoadUtil = ImgLoadUtil.getInstance();
        order_id = intent.getStringExtra("order_id");
        lesson_id = intent.getStringExtra("lesson_id");
        dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
        dialog.setMsg("正在提交数据");
        mRatingBar = (RatingBar)findViewById(R.id.rb);
        et_comment = (EditText)findViewById(R.id.et_comment);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        tv_lesson_title = (TextView)findViewById(R.id.tv_lesson_title);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_stuty_num = (TextView)findViewById(R.id.tv_stuty_num);
        tv_point = (TextView)findViewById(R.id.tv_point);
        iv_pic = (ImageView)findViewById(R.id.iv_pic);
        tv_publish = (TextView)findViewById(R.id.tv_publish);
        tv_star = (TextView)findViewById(R.id.tv_star);
        tv_title.setText("课程评论");
        tv_title2.setVisibility(View.INVISIBLE);
        params = new HashMap<String, String>();
        // Token read through SPUtils under key "Token", with an empty string when nothing is
        // stored.
        params.put("token", SPUtils.getString("Token",""));
        params.put("order_id",order_id);
        params.put("lesson_id",lesson_id);
        imageUrl = intent.getStringExtra("imageUrl");
        tv_lesson_title.setText(intent.getStringExtra("lesson_title"));
        tv_price.setText(intent.getStringExtra("price"));
        // A missing extra shows as "null人学习过", because Java string concatenation renders null as
        // "null".
        tv_stuty_num.setText(intent.getStringExtra("stuty_num") + "人学习过");
        // The extra key "poin" is read as it stands. As with the line above, a missing extra
        // prints as "null分".
        tv_point.setText(intent.getStringExtra("poin") + "分");
        imgLoadUtil.displayEspImage(imageUrl,iv_pic,2);
        tv_publish.setOnClickListener(this);
        mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener(){
            @Override
            public void onRatingChange(float ratingCount) {
                // Runs on each rating change and mirrors the value into tv_star, so the shown
                // score matches the posted point.
                point = String.valueOf(ratingCount);
                tv_star.setText(ratingCount+"分");
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_publish:
                // trim() makes input of only whitespace count as empty, so it reaches the toast
                // branch and nothing is posted.
                String content = et_comment.getText().toString().trim();
                if("".equals(content)){
                    ToastUtil.showToast("请填写评论");
                }else{
                    // put replaces earlier values. A second publish after an error reply therefore
                    // posts the latest text and rating with the same token and ids.
                    params.put("content",content);
                    params.put("point",point);
                    dialog.show();
                    new AddLessonCommentThread().start();
                }
                break;
            default: break;
        }
    }
    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * creates the activity, the main thread. The reply is therefore handled where the dialog and
     * views may be touched.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x30:
                    dialog.dismiss();
                    // This instance is replaced at once by the parsed object. A null msg.obj or
                    // unparseable text throws inside the try and ends in the retry toast.
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        // Putting the constant first makes the check null-safe on errcode. Any
                        // other errcode shows errmsg and keeps the page open for another attempt.
                        if("SUCCESS".equals(registFinishItem.errcode)){
                            ToastUtil.showToast("评论成功");
                            finish();
                        }else{
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showToast("评论失败，请重试");
                    }
                    break;
                default: break;
            }
        };
    };
    private class AddLessonCommentThread extends Thread {
        @Override
        public void run() {
            // Message.obtain takes a pooled Message. 0x30 is the only what value handleMessage
            // acts on.
            Message msg = Message.obtain();
            msg.what = 0x30;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.ADD_LESSON_COMMENT_URL, params);
                // The message is sent whether or not the post succeeds, so the handler always runs
                // and dismisses the dialog.
                handler.sendMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
