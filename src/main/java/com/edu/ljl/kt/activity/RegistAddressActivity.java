/*
 * Lets the user pick a registration area as province, city and district from three dropdowns and
 * returns the choice to the caller. On start it fetches the top-level list with parent id "0", and
 * that reply opens the province dropdown. Each province or city pick resets the levels below it
 * and starts a GetAreaThread for the child list. The thread carries a copy of params and the
 * current areaGeneration, and the main-thread handler stores the reply in mLists2 or mLists3 only
 * if no newer pick has happened. Confirm returns "province-city-district" plus the three ids as
 * RESULT_OK.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.SelectAreaAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.AreaListItem;
import com.edu.ljl.kt.bean.childbean.AreaListResultItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistAddressActivity extends BaseActivity implements View.OnClickListener{

	TextView tv_title;
	TextView tv_title2;
	private TextView tv_address_1;
	private TextView tv_address_2;
	private TextView tv_address_3;
	
	/**
	 * Names and ids are set only by dropdown picks and are read only when confirm passes
	 * isCheckMsg.
	 */
	private String address1;
	private String address2;
	private String address3;
	
	private String areaId1;
	private String areaId2;
	private String areaId3;
	
	private Context context;
	private MyProgressDialog dialog;
	
	/**
	 * Shared request map that each pick rebuilds; GetAreaThread copies it when created, so a later
	 * clear cannot change a request already running.
	 */
	private Map<String,String> params;
	
	private SelectAreaAdapter adapter;
	
	private AreaListItem areaListItem;
	
	/**
	 * Picks replace these lists with new ones instead of clearing them, so a popup built earlier
	 * keeps its own list.
	 */
	private List<AreaListResultItem> mLists1 = new ArrayList<>();
	private List<AreaListResultItem> mLists2 = new ArrayList<>();
	private List<AreaListResultItem> mLists3 = new ArrayList<>();
	
	private Intent mIntent;
	// Bumped on every province or city pick; city and district replies from an older pick are dropped.
	private int areaGeneration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_addresss);
		initLayout();
	}
	private void initLayout() {
		
		context = this;
		params = new HashMap<>();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		
		tv_address_1 = (TextView) findViewById(R.id.tv_address_1);
		tv_address_2 = (TextView) findViewById(R.id.tv_address_2);
		tv_address_3 = (TextView) findViewById(R.id.tv_address_3);
		

		dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
		
		// Parent id "0" requests the top level of the area list.
		addParams("0");
		
		tv_title.setText("选择注册地");
		tv_title2.setText("确认");

		tv_address_1.setOnClickListener(this);
		tv_address_2.setOnClickListener(this);
		tv_address_3.setOnClickListener(this);
		tv_title2.setOnClickListener(this);
		
		// Code 10 is the top-level request; unlike 11 and 12, its reply also opens the province
		// dropdown.
		new GetAreaThread(10).start();
		
		
	}
	private void addParams(String id) {
		params.put("id", id);
		params.put("token", SPUtils.getString("Token", ""));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title2:
			// Confirm finishes only when all three views show a picked name and not a placeholder.
			if (isCheckMsg()) {
				
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				
				intent.putExtra("address", address1+"-"+address2+"-"+address3);
				intent.putExtra("areaId1", areaId1);
				intent.putExtra("areaId2", areaId2);
				intent.putExtra("areaId3", areaId3);
				
				finish();
			}
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_address_1:
			showAreaDropDownList(tv_address_1,mLists1);
			break;

		case R.id.tv_address_2:
			// A province view that still shows its placeholder text means no province has been
			// picked yet.
			if ("请选择省".equals(tv_address_1.getText().toString())) {
				ToastUtil.showToast("请选择省");
				break;
			}
			// An empty list means the city reply has not arrived or failed; the dropdown still
			// opens, empty.
			if (0 == mLists2.size()) {
				ToastUtil.showToast("正在获取数据");
			}
			showAreaDropDownList2(tv_address_2,mLists2);
			break;
		case R.id.tv_address_3:
			if ("请选择市".equals(tv_address_2.getText().toString())) {
				ToastUtil.showToast("请选择市");
				break;
			}
			if (0 == mLists3.size()) {
				ToastUtil.showToast("正在获取数据");
			}
			showAreaDropDownList3(tv_address_3, mLists3);
			
			break;

		}
	}

	/**
	 * Checks the levels in the order province, city, district and shows a toast only for the first
	 * one still unset.
	 */
	private boolean isCheckMsg() {
		boolean result = false;
		if ("请选择省".equals(tv_address_1.getText().toString())) {
			ToastUtil.showToast("请选择省");
			
		}  else if ("请选择市".equals(tv_address_2.getText().toString())) {
			ToastUtil.showToast("请选择市");
			
		} else if ("请选择区".equals(tv_address_3.getText().toString())) {
			ToastUtil.showToast("请选择区");
			
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList(final TextView tv_area, final List<AreaListResultItem> mList) {
		ListPopupWindow lpw = new ListPopupWindow(context);
		SelectAreaAdapter adapter = new SelectAreaAdapter(this, mList);
		lpw.setAdapter(adapter);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_area);
		// Lists longer than 10 items get a fixed height of 718; shorter ones keep the popup's
		// default height.
		if (mList.size() > 10) {
			lpw.setHeight(718);
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(R.drawable.drop_month_day_background));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_area.setText(mList.get(position).areaname);
				lpw.dismiss();
				
				address1 = (mList.get(position).areaname);
				areaId1 = mList.get(position).id;
				
				// Putting the placeholders back makes the city and district guards and isCheckMsg
				// require fresh picks, even though address2, address3 and their ids keep their old
				// values.
				tv_address_2.setText("请选择市");
				tv_address_3.setText("请选择区");
				
				mLists2 = new ArrayList<>();
				mLists3 = new ArrayList<>();
				// Makes replies from earlier picks stale. For example, if province A is picked
				// (generation 1) and then B (generation 2), A's city reply arrives with arg1 1 and
				// is dropped.
				areaGeneration++;
				
				// load the cities of the chosen province
				params.clear();
				// The request thread copies this map when it is created, so the new parent id must
				// be in place before the thread is created.
				addParams(mList.get(position).id);
				new GetAreaThread(11).start();
				
			}
		});
		lpw.show();
	}

	@SuppressLint("NewApi")
	private void showAreaDropDownList2(final TextView tv_area, final List<AreaListResultItem> mList) {
		ListPopupWindow lpw = new ListPopupWindow(context);
		SelectAreaAdapter adapter = new SelectAreaAdapter(this, mList);
		lpw.setAdapter(adapter);
		if (mList.size() > 10) {
			lpw.setHeight(718);
		}
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_area);
		lpw.setBackgroundDrawable(getResources().getDrawable(R.drawable.drop_month_day_background));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_area.setText(mList.get(position).areaname);
				lpw.dismiss();
				
				address2 = (mList.get(position).areaname);
				tv_address_3.setText("请选择区");

				address2 = (mList.get(position).areaname);
				
				areaId2 = (mList.get(position).id);
				mLists3 = new ArrayList<>();
				areaGeneration++;
				
				
				params.clear();
				addParams(mList.get(position).id);
				
				// Code 12 requests the districts of the chosen city.
				new GetAreaThread(12).start();
			}
		});
		lpw.show();
	}

	@SuppressLint("NewApi")
	private void showAreaDropDownList3(final TextView tv_area, final List<AreaListResultItem> mList) {
		ListPopupWindow lpw = new ListPopupWindow(context);
		SelectAreaAdapter adapter = new SelectAreaAdapter(this, mList);
		lpw.setAdapter(adapter);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_area);
		if (mList.size() > 10) {
			lpw.setHeight(718);
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(R.drawable.drop_month_day_background));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A district pick is the last level, so it starts no request.
				tv_area.setText(mList.get(position).areaname);
				address3 = (mList.get(position).areaname);
				areaId3 = mList.get(position).id;
				lpw.dismiss();
			}
		});
		lpw.show();
	}
	private class GetAreaThread extends Thread{
		
		int what ;
		int generation;
		Map<String,String> requestParams;
		public GetAreaThread(int what) {
			this.what = what;
			// Read on the main thread when the thread is built, so the generation matches the pick
			// that started it.
			this.generation = areaGeneration;
			this.requestParams = new HashMap<>(params);
		}
		
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = generation;
			try {
				String result = PostUtils.sendPostMsg(Constants.GET_AREA_LIST_URL, requestParams);
				msg.obj = result;
				// On failure no message is sent, so the list for that level stays empty.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Has no generation check because the top level is requested only once, from
			// initLayout.
			case 10:
				areaListItem = new AreaListItem();
				try {
					areaListItem = JSON.parseObject(msg.obj.toString(), AreaListItem.class);
					if ("SUCCESS".equals(areaListItem.errcode)) {
						mLists1 = areaListItem.result;
						showAreaDropDownList(tv_address_1,areaListItem.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 11:
				// Drops a city reply whose generation was passed by a later province or city pick.
				if (msg.arg1 != areaGeneration) {
					break;
				}
				areaListItem = new AreaListItem();
				try {
					areaListItem = JSON.parseObject(msg.obj.toString(), AreaListItem.class);
					if ("SUCCESS".equals(areaListItem.errcode)) {
						mLists2 = areaListItem.result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12:
				// The same staleness check for district replies.
				if (msg.arg1 != areaGeneration) {
					break;
				}
				areaListItem = new AreaListItem();
				try {
					areaListItem = JSON.parseObject(msg.obj.toString(), AreaListItem.class);
					if ("SUCCESS".equals(areaListItem.errcode)) {
						mLists3 = areaListItem.result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			}
		};
	};
}
