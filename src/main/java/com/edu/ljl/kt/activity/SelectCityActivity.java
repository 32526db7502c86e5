/*
 * Lists cities for selection. initLayout shows a progress dialog and starts GetCitysThread, which
 * posts an empty "name" filter to the city-list URL. The thread hands the raw response to the
 * handler as message 56. The handler closes the dialog, parses the reply into a CityListItem and
 * binds a SelectCityAdapter to lv_msg.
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
import com.edu.ljl.kt.adapter.SelectCityAdapter;
import com.edu.ljl.kt.bean.CityListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView tv_title,tv_title2,tv_cache;
	private ListView lv_msg;
	private SelectCityAdapter adapter;
	/**
	 * Holds one entry, "name", which is set to an empty string.
	 */
	private Map<String, String> params;
	private CityListItem cityListItem;
	private MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		initLayout();
	}

	private void initLayout() {
		context = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		params = new HashMap<String, String>();
		params.put("name", "");
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		
		tv_title.setText("定位");
		tv_title2.setVisibility(View.INVISIBLE);
		// The dialog is shown before the thread starts, and only the handler dismisses it.
		dialog.show();
		new GetCitysThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.layout_back:
			finish();
			break;
		//个人中心
		case R.id.layout_setting_1:
			Intent intent_setting_1 = new Intent(context,PersonalDataActivity.class);
			startActivity(intent_setting_1);
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 56:
				// Dismissed before parsing, so the dialog closes whether the reply parses, fails
				// or reports an error.
				dialog.dismiss();
				cityListItem = new CityListItem();
				try {
					cityListItem = JSON.parseObject(msg.obj.toString(), CityListItem.class);
					// Any errcode other than "SUCCESS" returns without an adapter, so the list
					// stays empty.
					if (!"SUCCESS".equals(cityListItem.errcode)) {
						return;
					}
					// The adapter gets the activity, the context, the whole parsed item and its
					// result list.
					adapter = new SelectCityAdapter(SelectCityActivity.this,context, cityListItem,cityListItem.result);
					lv_msg.setAdapter(adapter);					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private class GetCitysThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 56;
			try {
				// If sendPostMsg throws, the catch skips sendMessage, and no message 56 is sent.
				msg.obj = PostUtils.sendPostMsg(Constants.GET_CITY_LIST_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
