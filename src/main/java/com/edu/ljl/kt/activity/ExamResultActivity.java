/*
 * Fetches and shows the user's result for one lesson's assessment. initLayout builds the request
 * parameters from the stored token and the order_id and lesson_id extras, binds the summary text
 * views, shows the progress dialog and starts MyThread. The thread posts the raw response as
 * message 28. The handler parses it into an ExamResultItem and, only when errcode is SUCCESS,
 * fills the summary fields and gives the per-question list to an ExamResultAdapter.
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
import com.edu.ljl.kt.adapter.ExamResultAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.ExamResultItem;
import com.edu.ljl.kt.bean.childbean.ExamResultResultList;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.MyListView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamResultActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private Intent intent;
	private TextView tv_title,tv_title2;
	
	private Map<String, String> params;
	
	private MyProgressDialog dialog;
	private MyListView lv_msg;
	private TextView tv_user_name,tv_time,tv_subject_num,tv_right_num,tv_wrong_num,tv_rank,tv_total_person;
	
	public List<ExamResultResultList> mList=new ArrayList<ExamResultResultList>();
	private ExamResultItem examResultItem;
	private ExamResultAdapter adapter;
	/**
	 * Bound to the looper of the thread that constructs the activity, so the view updates in
	 * handleMessage run there rather than on MyThread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 28://测评结果获取完成
				dialog.dismiss();
				examResultItem=new ExamResultItem();
				try{
					// A reply that is not SUCCESS, or one that fails to parse, leaves every field
					// and the list untouched. The catch only logs, so no message reaches the user.
					examResultItem=JSON.parseObject(msg.obj.toString(), ExamResultItem.class);
					if ("SUCCESS".equals(examResultItem.errcode)){
						
						// The name comes from the locally stored NickName, not from the response.
						// The counts get a 题 or 名 suffix appended by string concatenation, so a
						// count of 12 right answers shows as 12题.
						tv_user_name.setText("考生："+SPUtils.getString("NickName", ""));
						tv_time.setText(examResultItem.result.end_time);
						tv_subject_num.setText("总数："+examResultItem.result.total_number+"题");
						tv_right_num.setText(examResultItem.result.right_number+"题");
						tv_wrong_num.setText(examResultItem.result.wrong_number+"题");
						tv_rank.setText(examResultItem.result.rank+"名");
						tv_total_person.setText(examResultItem.result.total_person);
						
						adapter=new ExamResultAdapter(context, examResultItem.result.list);
						lv_msg.setAdapter(adapter);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}	
				break;
			}
		}
	};
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result); 
        initLayout();
    }

	@SuppressWarnings("deprecation")
	private void initLayout(){
		context=this;
		intent=getIntent();
		params=new HashMap<String, String>();
		// addParams reads intent, so it must run after intent is assigned above.
		addParams();
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title2=(TextView) findViewById(R.id.tv_title2);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_subject_num=(TextView) findViewById(R.id.tv_subject_num);
		tv_right_num=(TextView) findViewById(R.id.tv_right_num);
		tv_wrong_num=(TextView) findViewById(R.id.tv_wrong_num);
		tv_rank=(TextView) findViewById(R.id.tv_rank);
		tv_total_person=(TextView) findViewById(R.id.tv_total_person);
		dialog=new MyProgressDialog(context, R.style.CustomProgressDialog);
		lv_msg=(MyListView) findViewById(R.id.lv_msg);
		tv_title.setText("测评结果");
		
		tv_title2.setVisibility(View.INVISIBLE);
		// Dismissed only in the handler's case 28.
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
		}
	}
	
	private class MyThread extends Thread{
		@Override
		public void run() {
			Message msg=Message.obtain();
			msg.what=28;
			try{
				// sendMessage sits inside this try, so the handler, and with it dialog.dismiss(),
				// runs only when sendPostMsg returns without throwing.
				msg.obj=PostUtils.sendPostMsg(Constants.GET_EXAM_RESULT_URL, params);
				// If the request fails, the message is posted without a response so the dialog closes.
				handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
