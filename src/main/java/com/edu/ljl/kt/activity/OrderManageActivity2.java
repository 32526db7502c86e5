/*
 * Shows a paged list of orders fetched by HTTP POST, with five status tabs and a pop-up type menu
 * that narrow the query. Every request is built from the shared `params_condition` map and posted
 * on a background thread. The reply comes back as a `Message` to `handler`, which parses the JSON
 * on the UI thread and fills `mList`, the list the adapter displays. A tab or type choice clears
 * `mList`, resets the page to 1 and starts a fresh first-page load (what 201). Scrolling to the
 * end calls `loadData(1)`, which fetches the next page (what 10) and appends it. Tapping an order
 * opens one of six detail screens, chosen by the order's type.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.OrderManageListAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.OrderListItem;
import com.edu.ljl.kt.bean.childbean.OrderListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.PullToRefreshLayout;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener that `findView` registers on the five filter strips.
 */
public class OrderManageActivity2 extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5;
	private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_title;
	private Context context;
	private ImageView iv_down_0,iv_up_0,iv_select;
	private  LinearLayout layout_search;//未使用
	private  CustomListView2 lv_msg;
	/**
	 * Index of the highlighted strip, 0 for the type strip up to 4 for the last status tab; only
	 * assigned here, never read.
	 */
	private  int menuIndex = 0;//订单状态
	private  String currentSort;//未使用
	private OrderManageListAdapter adapter;
	private PopupWindow popMenu;//筛选菜单
	/**
	 * The one row list behind the order adapter. Filter changes clear it, and handler cases 10,
	 * 99, 201 and 202 append to it.
	 */
	private List<OrderListResultDataItem> mList = new ArrayList<OrderListResultDataItem>();	
	private ListView popListView;
	private ProgressBar progressBar;	
	private SimpleAdapter menuAdapter1,menuAdapter2,menuAdapter3,menuAdapter4,menuAdapter5;//筛选
	private List<Map<String, String>> menuData1, menuData2, menuData3, menuData4, menuData5;//筛选
	/**
	 * Paired by index: `menuStr3[i]` is the label shown in the pop-up and `menuStr3_id[i]` is the
	 * `type` value sent for it.
	 */
	private String[] menuStr3,menuStr3_id;//筛选
	private LinearLayout layout_select,layout_no_data;
	private Map<String, String> params,params2,params3;//不使用 
	/**
	 * Query sent by every request: token, page, length, and when set, which, status and type. Both
	 * the UI thread and worker threads read and write it.
	 */
	private Map<String, String> params_condition;//筛选	
	private OrderListItem orderListItem;	
	/**
	 * Page number of the last page asked for. Case 10 compares it with the page the reply carries.
	 */
	private int tPage = 1;
	private PullToRefreshLayout refresh_view;
	/**
	 * Type id last picked in the pop-up, "-1" at start. Status tabs send it again so that a type
	 * choice survives a tab change.
	 */
	private String typeId = "-1";
	/**
	 * Must match the `case 10` label in `handler`, which handles load-more replies.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	/**
	 * Created on the UI thread when the activity is built, so `handleMessage` runs on the main
	 * looper. Worker threads can hand results here, and view changes stay on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Appends a page and ends the pull-to-refresh load-more. A non-SUCCESS errcode only
			// shows a toast. An `all` of "0" shows the 'all loaded' toast and returns before
			// anything is appended.
			case 99://刷新 不使用
				orderListItem = new OrderListItem();
				try {
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					if(!"SUCCESS".equals(orderListItem.errcode)){
						ToastUtil.showToast("获取数据失败");
					}else{
						if("0".equals(orderListItem.result.all)){
							ToastUtil.showToast("数据已加载完");
							return;
						}
						for (int i = 0; i < orderListItem.result.data.size(); i++) {
							mList.add(orderListItem.result.data.get(i));
						}
						adapter.mList =  mList;
						adapter.notifyDataSetChanged();
						refresh_view.loadmoreFinish(0);
						orderListItem.result.data.size();
					}										
				} catch (Exception e) {				
					e.printStackTrace();					
				}
				break;	
			case 10://加载更多数据
				// A tab or type picked since the request resets tPage, so its old page is dropped.
				if (msg.arg1 != tPage) {
					lv_msg.onLoadMoreComplete();
					break;
				}
				orderListItem = new OrderListItem();
				try {
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					// Unlike 201, this branch does not check errcode. An `all` of "0" switches
					// load-more off.
					if("0".equals(orderListItem.result.all)){
						lv_msg.setCanLoadMore(false);
					}else{
						for (int i = 0; i < orderListItem.result.data.size(); i++) {
							mList.add(orderListItem.result.data.get(i));
						}
						lv_msg.setVisibility(View.VISIBLE);
						if(adapter!=null){
							adapter.mList =  mList;
							adapter.notifyDataSetChanged();
						}						
						lv_msg.onLoadMoreComplete();
						// A page shorter than 9 rows is taken as the last one. With length 10, a
						// reply of 7 rows turns load-more off, while 9 or 10 rows leave it on.
						if(orderListItem.result.data.size()<9){
							lv_msg.setCanLoadMore(false);
						}
					}					
				} catch (Exception e) {					
					e.printStackTrace();					
					// `loadData` already incremented `tPage` before the request. Stepping it back
					// means the next scroll asks for the same page again.
					tPage --;
					lv_msg.onLoadMoreComplete();
				}
				break;
			// Reply to a first-page request from `MyThread`. The progress bar is hidden before
			// parsing, so it also goes away when parsing fails.
			case 201:
				progressBar.setVisibility(View.GONE);
				orderListItem = new OrderListItem();
				try {
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					if(!"SUCCESS".equals(orderListItem.errcode)){
						ToastUtil.showToast("获取数据失败");
					}else{
						if(!"0".equals(orderListItem.result.all)){
							for (int i = 0; i < orderListItem.result.data.size(); i++) {
								mList.add(orderListItem.result.data.get(i));
							}	
							// A new adapter is built for each first page. Callers cleared `mList`
							// before the request, so it holds only this page.
							adapter = new OrderManageListAdapter(context, mList);
							lv_msg.setAdapter(adapter);
							lv_msg.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
						}else{
							// `all` equal to "0" means no orders match, so the list is hidden and
							// the empty-state layout is shown.
							lv_msg.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}
					}									
				} catch (Exception e) {				
					e.printStackTrace();					
				}
				break;
			// Same as 201, except it switches `refresh_view` rather than the list, and it reuses
			// the existing adapter instead of making a new one.
			case 202:
				progressBar.setVisibility(View.GONE);
				orderListItem = new OrderListItem();
				try {
					orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
					if(!"SUCCESS".equals(orderListItem.errcode)){
						ToastUtil.showToast("获取数据失败");
					}else{
						if("0".equals(orderListItem.result.all)){
							refresh_view.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}else{
							refresh_view.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
							for (int i = 0; i < orderListItem.result.data.size(); i++) {
								mList.add(orderListItem.result.data.get(i));
							}
							adapter.mList =  mList;
							adapter.notifyDataSetChanged();
						}
					}									
				} catch (Exception e) {				
					e.printStackTrace();					
				}
				break;
			default:
				break;
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		context = this;
		intent = getIntent();
		// `params_condition` has to exist before `findView`, because `findView` may add "which"
		// and starts the first request with it.
		params = new HashMap<String, String>();
		params2 = new HashMap<String, String>();
		params_condition = new HashMap<String, String>();
		params_condition.put("token", SPUtils.getString("Token", ""));
		params_condition.put("page", String.valueOf(1));
		// Page size sent to the server. Case 10 compares reply sizes against 9.
		params_condition.put("length", "10");
		params2.put("type", "1");
		params3 = new HashMap<String, String>();
		params3.put("type", "1");	
		// Runs after the maps are filled. It wires the views and sends the initial unfiltered
		// request.
		findView();
		initMenuData();
		// `initPopMenu` calls `initMenuData` again, so `menuData3` is built afresh before the
		// adapters wrap it.
		initPopMenu();
	}					
	/**
	 * Builds the pop-up rows from `menuStr3`: seven rows, each a map whose "name" key
	 * `SimpleAdapter` shows. `menuData1` is left as it was.
	 */
	private void initMenuData(){
		menuData2 = new ArrayList<Map<String, String>>();
		menuData3 = new ArrayList<Map<String, String>>();
		menuStr3 = new String[]{"全部","一对一","班课","点播","评测","课件","打包"};
		menuStr3_id = new String[]{"-1","0","1","2","3","4","5"};
		int len = menuStr3.length;
		for (int i = 0; i < len; i++) {
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("name", menuStr3[i]);
			menuData3.add(map3);
		}
		menuData4 = new ArrayList<Map<String, String>>();
		menuData5 = new ArrayList<Map<String, String>>();
		menuIndex = 0;
	}
	/**
	 * Fetches the next page on a new thread. Only type 1 does anything; other values start a
	 * thread that sends nothing.
	 */
	public void loadData(final int type){
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				switch (type) {
				case 1:
					// `tPage` is raised on the worker thread before the page is written into the
					// query. Page 1 loaded, so the first scroll asks for page 2.
					tPage ++;
					params_condition.remove("page");
					params_condition.put("page", String.valueOf(tPage));
					msg.what = LOAD_DATA_FINISH;
					// The page number travels in `arg1` so that case 10 can drop a reply whose
					// page no longer matches `tPage`.
					msg.arg1 = tPage;
					try {
						String url = Constants.ORDER_MANAGE_LIST_URL;
					    msg.obj=PostUtils.sendPostMsg(url, params_condition);			
					    // If the post throws, no message is sent and the catch below only logs it.
					    handler.sendMessage(msg);					
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
        // The type strip only opens the type pop-up and sends no request. The request comes when a
        // row is picked.
        case R.id.layout_1://默认
        	iv_up_0.setVisibility(View.VISIBLE);
			iv_down_0.setVisibility(View.GONE);			
			tv_1.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter3);
			// The pop-up is anchored under `layout_3` with a 2 px vertical offset, whichever strip
			// was tapped.
			popMenu.showAsDropDown(layout_3, 0, 2);
			menuIndex = 0;
			tv_2.setTextColor(Color.parseColor("#424242"));
			tv_3.setTextColor(Color.parseColor("#424242"));
			tv_4.setTextColor(Color.parseColor("#424242"));
			tv_5.setTextColor(Color.parseColor("#424242"));
        	break;
		case R.id.layout_2:
			tv_1.setTextColor(Color.parseColor("#424242"));			
			tv_3.setTextColor(Color.parseColor("#424242"));
			tv_4.setTextColor(Color.parseColor("#424242"));
			tv_5.setTextColor(Color.parseColor("#424242"));
			tv_2.setTextColor(Color.parseColor("#ee5200"));
			// Each status tab does the same steps with its own status code: layout_2 sends "2",
			// layout_3 "0", layout_4 "1" and layout_5 "4".
			menuIndex = 1; 
			mList.clear();				
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			params_condition.remove("status");
			params_condition.put("status", "2");			
			params_condition.remove("type");
			// Sends the current `typeId` again so that the status filter combines with the type
			// chosen earlier.
			params_condition.put("type", typeId);	
			params_condition.remove("page");
			params_condition.put("page", "1");
			progressBar.setVisibility(View.VISIBLE);			
			new Thread(new MyThread()).start();
			// `tPage` is reset after the thread starts. A load-more reply still in flight then
			// carries a page other than 1 and is dropped in case 10.
			tPage = 1;
			break;
		case R.id.layout_3:
			tv_1.setTextColor(Color.parseColor("#424242"));
			tv_2.setTextColor(Color.parseColor("#424242"));
			tv_4.setTextColor(Color.parseColor("#424242"));
			tv_5.setTextColor(Color.parseColor("#424242"));
			tv_3.setTextColor(Color.parseColor("#ee5200"));
			menuIndex = 2; 
			mList.clear();			
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			params_condition.remove("status");
			params_condition.put("status", "0");	
			params_condition.remove("type");
			params_condition.put("type", typeId);
			params_condition.remove("page");
			params_condition.put("page", "1");
			progressBar.setVisibility(View.VISIBLE);			
			new Thread(new MyThread()).start();
			tPage = 1;
			break;
		case R.id.layout_4:
			tv_1.setTextColor(Color.parseColor("#424242"));
			tv_2.setTextColor(Color.parseColor("#424242"));
			tv_3.setTextColor(Color.parseColor("#424242"));
			tv_5.setTextColor(Color.parseColor("#424242"));
			tv_4.setTextColor(Color.parseColor("#ee5200"));
			menuIndex = 3; 
			mList.clear();			
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			params_condition.remove("status");
			params_condition.put("status", "1");	
			params_condition.remove("page");
			params_condition.put("page", "1");
			params_condition.remove("type");
			params_condition.put("type", typeId);
			progressBar.setVisibility(View.VISIBLE);			
			new Thread(new MyThread()).start();		
			tPage = 1;
			break;
		case R.id.layout_5:
			tv_1.setTextColor(Color.parseColor("#424242"));
			tv_2.setTextColor(Color.parseColor("#424242"));
		    tv_3.setTextColor(Color.parseColor("#424242"));
			tv_4.setTextColor(Color.parseColor("#424242"));
			tv_5.setTextColor(Color.parseColor("#ee5200"));
			menuIndex = 4; 
			mList.clear();			
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			params_condition.remove("page");
			params_condition.put("page", "1");
			params_condition.remove("status");
			params_condition.put("status", "4");	
			params_condition.remove("type");
			params_condition.put("type", typeId);
			progressBar.setVisibility(View.VISIBLE);			
			new Thread(new MyThread()).start();		
			tPage = 1;
			break;		
		case R.id.layout_query:
			// Opens the keyword order search screen. It passes no extras and expects no result.
			Intent intent_query = new Intent(context, QueryOrderKewordActivity.class);
			startActivity(intent_query);
			break;
		default:
			break;
		}
	}
	/**
	 * Binds the views, highlights the type strip, registers click and list listeners, and sends
	 * the first request.
	 */
	protected void findView() {
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		iv_down_0 = (ImageView) findViewById(R.id.iv_down_0);
		iv_up_0 = (ImageView) findViewById(R.id.iv_up_0);
		iv_select= (ImageView) findViewById(R.id.iv_select);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单管理");
		lv_msg = (CustomListView2) findViewById(R.id.lv_msg);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		tv_1.setTextColor(Color.parseColor("#ee5200"));
		tv_1.setText("全部");
		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);	
		layout_3.setOnClickListener(this);	
		layout_4.setOnClickListener(this);
		layout_5.setOnClickListener(this);
		if("teacher".equals(SPUtils.getString("Switch",""))){
			// Teacher mode adds which=1. It stays in `params_condition` for every later request.
			params_condition.put("which","1");//老师
		}		
		// First load: no status and no type are in the query yet, so it asks for every order on
		// page 1.
		new Thread(new MyThread()).start();		
		lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each time the list reaches its end, the next page is requested.
				loadData(1);
			}			
		});
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				// The list position is one past the index in `mList`, so position 1 maps to the
				// first order.
				String type = mList.get(position-1).type;
				// The order's type string picks the detail screen: "0" through "5" open detail
				// screens 1 to 6, and any other value does nothing. Each screen gets the order's
				// guid plus its lesson_id under the name "course_id".
				switch (type) {
				case "0":							
					Intent intent_type_0 = new Intent(context,DetailLessonAcitivity1.class);
					intent_type_0.putExtra("guid",mList.get(position-1).guid);
					intent_type_0.putExtra("course_id",mList.get(position-1).lesson_id);
					startActivity(intent_type_0);
					break;
				case "1":
					Intent intent_type_1 = new Intent(context,DetailLessonAcitivity2.class);
					intent_type_1.putExtra("guid",mList.get(position-1).guid);
					intent_type_1.putExtra("course_id",mList.get(position-1).lesson_id);
					startActivity(intent_type_1);	
					break;	
				case "2":
					Intent intent_type_2 = new Intent(context,DetailLessonAcitivity3.class);
					intent_type_2.putExtra("guid",mList.get(position-1).guid);
					intent_type_2.putExtra("course_id",mList.get(position-1).lesson_id);
					startActivity(intent_type_2);						
					break;	
				case "3":
					Intent intent_type_3 = new Intent(context,DetailLessonAcitivity4.class);
					intent_type_3.putExtra("guid",mList.get(position-1).guid);
					intent_type_3.putExtra("course_id",mList.get(position-1).lesson_id);
					startActivity(intent_type_3);							
					break;
				case "4":
					Intent intent_type_4 = new Intent(context,DetailLessonAcitivity5.class);
					intent_type_4.putExtra("guid",mList.get(position-1).guid);
					intent_type_4.putExtra("course_id",mList.get(position-1).lesson_id);
					startActivity(intent_type_4);							
					break;
				case "5":
					Intent intent_type_5 = new Intent(context,DetailLessonAcitivity6.class);
					intent_type_5.putExtra("guid",mList.get(position-1).guid);
					intent_type_5.putExtra("course_id",mList.get(position-1).lesson_id);
					startActivity(intent_type_5);							
					break;	
				default:
					break;
				}
			}
		});		
	}
	/**
	 * Loads page 1 for whatever `params_condition` holds when `run` executes, and reports back
	 * with what 201.
	 */
	private class MyThread implements Runnable{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
				String url = Constants.ORDER_MANAGE_LIST_URL;
			    msg.obj=PostUtils.sendPostMsg(url, params_condition);
				handler.sendMessage(msg);					
			 } catch (Exception e) {
				e.printStackTrace();
			 }			
		}	
	}
	/**
	 * Builds the full-screen type pop-up with its list and a bottom area that closes it on tap.
	 * Dismissing it restores the strip colours and the down arrow.
	 */
	private void initPopMenu(){ 
		initMenuData();
		View contentView = View.inflate(this, R.layout.popwin_supplier_list, null);
		popMenu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popMenu.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the focusable pop-up.
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		popMenu.setFocusable(true);
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whatever tab was active, closing the pop-up highlights the type strip again.
				tv_1.setTextColor(Color.parseColor("#ee5200"));
				tv_2.setTextColor(Color.parseColor("#424242"));
				tv_3.setTextColor(Color.parseColor("#424242"));
				tv_4.setTextColor(Color.parseColor("#424242"));
				tv_5.setTextColor(Color.parseColor("#424242"));				
				iv_down_0.setVisibility(View.VISIBLE);
				iv_up_0.setVisibility(View.GONE);				
			}
		});
		popListView = (ListView) contentView.findViewById(R.id.popwin_supplier_list_lv);
		contentView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popMenu.dismiss();
			}
		});
		menuAdapter1 = new SimpleAdapter(this, menuData1, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
		menuAdapter2 = new SimpleAdapter(this, menuData2, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
		// `menuAdapter3` is the one `onClick` puts into the pop-up list. It shows the seven type
		// names.
		menuAdapter3 = new SimpleAdapter(this, menuData3, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
		menuAdapter4 = new SimpleAdapter(this, menuData4, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
		menuAdapter5 = new SimpleAdapter(this, menuData5, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
		// All seven rows run the same steps, using the picked position to look up the label and
		// type id.
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				popMenu.dismiss();
				switch (pos) {
				case 0://全部
					// Load-more is switched back on, since an earlier filter may have reached its
					// last page.
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					// Shows the picked label in the type strip: position 2 shows "班课" and sends
					// type "1".
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					// Picking a type drops the status filter, so the new list covers every status
					// for that type.
					params_condition.remove("status");
					// Saved so that status tabs tapped later send this type along.
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();
					tPage = 1;
					break;
				case 1:		
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.remove("status");
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();	
					tPage = 1;
					break;
				case 2:
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.remove("status");
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();	
					tPage = 1;
					break;
				case 3:		
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.remove("status");
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();	
					tPage = 1;
					break;
				case 4:		
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.remove("status");
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();	
					tPage = 1;
					break;
				case 5:		
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.remove("status");
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();	
					tPage = 1;
					break;
				case 6:		
					lv_msg.setCanLoadMore(true);
					mList.clear();								
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					tv_1.setText(menuStr3[pos]);
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					params_condition.remove("type");
					params_condition.put("type", menuStr3_id[pos]);
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.remove("status");
					typeId = menuStr3_id[pos];
					progressBar.setVisibility(View.VISIBLE);			
					new Thread(new MyThread()).start();	
					tPage = 1;
					break;					
				default:
					break;
				}				
			}
		});
	}	
}
