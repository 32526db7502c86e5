/*
 * Loads a lesson's exam questions into a list and posts the user's answers back to the server.
 * initLayout builds two parameter maps from the stored token and the order_id and lesson_id
 * extras, shows the progress dialog and starts MyThread. That thread hands the raw response to the
 * handler as message 29, which parses it and installs an ExamInfoAdapter. Pressing commit
 * serialises the adapter's answers, URL-encodes them and starts PostExamThread, whose response
 * arrives as message 66. The handler is the only place the dialog is dismissed, and commit is
 * refused until message 29 has produced an adapter.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.ExamInfoAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.ExamCourseItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyListView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ExamAnswerActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private Intent intent;
	private TextView tv_title,tv_title2;
	
	private Map<String, String> params,params_post_exam;
	private String order_id,lesson_id;
	
	private MyProgressDialog dialog;
	private MyListView lv_msg;
	
	private ExamCourseItem examCourseItem;
	private RegistFinishItem registFinishItem;
	private ExamInfoAdapter adapter;
	
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper. The
	 * background threads hand their raw response strings here so that views are touched only on
	 * that thread. The what codes 29 and 66 must match the ones the two threads set.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 29://试题获取完成
				dialog.dismiss();
				examCourseItem=new ExamCourseItem();
				try{
					// When the request threw, msg.obj is null and toString throws, which lands in
					// the catch and shows the failure toast. A parsed reply whose errcode is not
					// SUCCESS leaves adapter null and shows nothing.
					examCourseItem=JSON.parseObject(msg.obj.toString(), ExamCourseItem.class);
					if ("SUCCESS".equals(examCourseItem.errcode)){
						adapter=new ExamInfoAdapter(context, examCourseItem.result.list);
						lv_msg.setAdapter(adapter);
					}
				}catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("试题获取失败");
				}	
				break;
			case 66://答案提交完成
				dialog.dismiss();
				registFinishItem=new RegistFinishItem();
				try{
					registFinishItem=JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
					// On success the activity closes. Any other errcode shows the server's errmsg
					// and keeps the page open so the answers can be sent again.
					if ("SUCCESS".equals(registFinishItem.errcode)){
						ToastUtil.showToast("提交成功");
						finish();
					}else{
						ToastUtil.showToast(registFinishItem.errmsg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("提交失败");
				}
				break;
			}
		}
	};
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_info); 
        initLayout();
    }

	@SuppressWarnings("deprecation")
	private void initLayout(){
		context=this;
		intent=getIntent();
		// params carries token, order_id and lesson_id for fetching questions. params_post_exam
		// starts with only the token, and order_id, lesson_id and answer are added on each commit.
		params=new HashMap<String, String>();
		params_post_exam=new HashMap<String, String>();
		params_post_exam.put("token", SPUtils.getString("Token", ""));//令牌
		// addParams reads the extras straight from intent, which is why intent must be assigned
		// above before this call.
		addParams();
		order_id=intent.getStringExtra("order_id");
		lesson_id=intent.getStringExtra("lesson_id");
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title2=(TextView) findViewById(R.id.tv_title2);
		dialog=new MyProgressDialog(context, R.style.CustomProgressDialog);
		lv_msg=(MyListView) findViewById(R.id.lv_msg);
		tv_title.setText("答题中");
		
		tv_title2.setVisibility(View.INVISIBLE);
		// The dialog stays up until the handler receives message 29.
		dialog.show();
		new MyThread().start();
	}
	
	private void addParams(){
		params.put("token", SPUtils.getString("Token", ""));//令牌
		params.put("order_id", intent.getStringExtra("order_id"));//课程编码
		params.put("lesson_id", intent.getStringExtra("lesson_id"));//课程章节编码
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.layout_back://返回
			finish();
			break;
		case R.id.btn_commit://提交
			try {
				// adapter is set only by a SUCCESS reply to message 29, so a failed or still
				// pending load blocks submission here.
				if (adapter==null){
					ToastUtil.showToast("试题未加载");
					break;
				}
				// Encoding happens before the dialog is shown, so if getJson or encode throws, the
				// catch below runs with no dialog left open. Repeated commits overwrite the same
				// three keys in params_post_exam.
				String answer=URLEncoder.encode(adapter.getJson(), "UTF-8");
				dialog.setMsg("正在提交答案");
				params_post_exam.put("order_id", order_id);
				params_post_exam.put("lesson_id", lesson_id);
				params_post_exam.put("answer", answer);
				dialog.show();
				new PostExamThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private class MyThread extends Thread{
		@Override
		public void run() {
			Message msg=Message.obtain();
			msg.what=29;
			try{
				msg.obj=PostUtils.sendPostMsg(Constants.GET_EXAM_COURSE_URL, params);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// If the request throws, the message is still posted with no result, so the handler
			// dismisses the dialog.
			handler.sendMessage(msg);
		}
	}
	
	private class PostExamThread extends Thread{
		@Override
		public void run() {
			Message msg=Message.obtain();
			msg.what=66;
			try{
				// Same pattern as MyThread: on an exception obj stays null and message 66 is still
				// sent, so the handler dismisses the dialog and shows the failure toast.
				msg.obj=PostUtils.sendPostMsg(Constants.POST_EXAM_URL, params_post_exam);
			}catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
}
