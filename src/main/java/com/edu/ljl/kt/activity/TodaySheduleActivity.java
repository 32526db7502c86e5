/*
 * Shows the day's timetable for the user identified by the stored token. On creation it formats
 * today's date and reads the token into a parameter map. It then starts a background thread that
 * posts this map to the schedule endpoint. The raw reply comes back to the main thread as a
 * message with what 75. The handler parses it as JSON into TodaySheduleItem and then either fills
 * the list through TodaySheduleAdapter or shows the no-data text. The map is filled before the
 * thread starts, so the thread only reads it.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.TodaySheduleAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.TodaySheduleItem;
import com.edu.ljl.kt.bean.childbean.TodaySheduleResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodaySheduleActivity extends BaseActivity implements View.OnClickListener{
	/* 控件 */
	private TextView tv_title; // 头部文字
	private TextView tv_title2; // 头部文字2
	private View layout_loading;
	private CustomListView2 lv_msg;
	private TextView tv_no_data; //暂无数据
	private TodaySheduleItem todaySheduleItem;
	private TodaySheduleAdapter adapter; //适配器
	/**
	 * Rows backing the adapter; the handler only appends and never clears it, and initLayout
	 * starts a single request, so it holds one reply's rows.
	 */
	private List<TodaySheduleResultDataItem> mList = new ArrayList<TodaySheduleResultDataItem>();
	/*上下文*/
	private Context context;
	
	private Intent intent;
	
	private MyProgressDialog dialog;
	
    /**
     * Request body with keys token and time; time is the date string from getTime.
     */
    private Map<String,String> params_shedule_time=new HashMap<>(); //获取当前时间课表的参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initLayout();
	}
	
	private void initLayout() {
		
		context = this;
		
		intent=getIntent();
		
		dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
		
		/* listview */
		lv_msg = (CustomListView2)findViewById(R.id.lv_msg);
		
		// 头部文本控件
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("今日课表");
		tv_title2.setVisibility(View.INVISIBLE);
		
	    tv_no_data = (TextView) findViewById(R.id.tv_no_data); //暂无数据
	    
	    layout_loading=findViewById(R.id.layout_loading);
	    // The loading view stays visible until the handler receives message 75.
	    layout_loading.setVisibility(View.VISIBLE);
	    
	    //获取当前时间
	    String currentTime = getTime();
	    //赋值
	    params_shedule_time.put("token", SPUtils.getString("Token", "")); //获取token
	    params_shedule_time.put("time", currentTime); //时间
	    
		/* 线程 请求网络 */
		new LoadThread().start();
		
	}

	/**
	 * 获取当前系统时间
	 * **/
	private String getTime() {
		// Gives a date only, with a four-digit year and zero-padded month and day, in the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		return time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}
	
	/*消息处理*/
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Must match the what value set in LoadThread.
			case 75: //查看今日课表
				
				layout_loading.setVisibility(View.GONE);
				
				todaySheduleItem = new TodaySheduleItem();
				try {
					// A parse failure or a null result or data lands in the catch, which hides
					// the list and shows the no-data text.
					todaySheduleItem = JSON.parseObject(msg.obj.toString(),TodaySheduleItem.class);
						// Only the exact string SUCCESS counts; any other errcode, null included,
						// shows the server's errmsg as a toast and the empty state.
						if ("SUCCESS".equals(todaySheduleItem.errcode)) {
							//若没有数据，弹出暂无数据
							if(todaySheduleItem.result.data.size()==0){
								lv_msg.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								// Copies each row of the reply into mList, which the adapter below
								// is built on.
								for (int i = 0; i < todaySheduleItem.result.data.size(); i++) {
									mList.add(todaySheduleItem.result.data.get(i));
								}
								//绑定适配器
								adapter = new TodaySheduleAdapter(context, mList);
								lv_msg.setAdapter(adapter);
								lv_msg.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
							}
						}else{
							ToastUtil.showToast(todaySheduleItem.errmsg);
							lv_msg.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
						}
					} catch (Exception e1) {
					e1.printStackTrace();
					lv_msg.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		};
	};
	
	/*发送异步消息获取今日课表*/
	private class LoadThread extends Thread{
		public void run() {
			// If the request fails, the message is sent without a reply so the loading view is still hidden.
			Message msg=Message.obtain();
			msg.what=75;
			try{
				//非原生访问http连接
				msg.obj=PostUtils.sendPostMsg(Constants.GET_SHEDULE_URL,params_shedule_time);
			    handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
