/*
 * Shows a paged grid of courses that the user narrows with five drop-down filter menus and a
 * three-way sort popup. Filters, the sort key and the page number all live in params_condition:
 * each menu choice, sort choice and pull-to-refresh edits that map, clears mList and starts a
 * QueryThread, which copies the map and posts the course-list request off the main thread. Worker
 * threads hand every reply to handler as a Message, and its what code (201, 202, 99, 7, 8, 9, 63)
 * picks how the main thread parses it, so mList, the menu lists and the views are only changed on
 * the main thread. Four startup requests fill the grade, subject, textbook-version and lesson-type
 * menus, and queryGen lets load-more replies from an older query be dropped.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.edu.ljl.kt.adapter.HomepageMoreAdapter;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.MyCourseItem;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.PullToRefreshLayout;
import com.edu.ljl.kt.view.PullableGridView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomepageMoreActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private Intent intent;
	
	private ImageView iv_select,iv_down_1,iv_down_2,iv_down_3,iv_down_4,iv_up_1,iv_up_2,iv_up_3,iv_up_4;
	private TextView tv_title,tv_1,tv_2,tv_3,tv_4,tv_5;
	private LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5,layout_select,layout_no_data;
	private ProgressBar progressBar;
	
	private PopupWindow popMenu;
	/**
	 * One shared PopupWindow and ListView serve all five filter menus; each onClick case swaps in
	 * the adapter for its menu, and menuDataN holds the rows ("name" key) that adapter N binds.
	 */
	private SimpleAdapter menuAdapter1,menuAdapter2,menuAdapter3,menuAdapter4,menuAdapter5;
	private ListView popListView;
	private List<Map<String, String>> menuData1,menuData2,menuData3,menuData4,menuData5;
	private String[] menuStr1,menuStr1_id;
	private String currentSort;
	
	/**
	 * params_condition is the live filter, sort and page map for every course-list request;
	 * params3 is the fixed body for the four menu-list requests.
	 */
	private Map<String, String> params,params2,params_condition,params3;
	private PullToRefreshLayout refresh_view;
	private PullableGridView gv_class;
	private HomepageMoreAdapter adapter;
	
	private GradeListItem gradeListItem;
	private MyCourseItem myCourseItem;
	
	/**
	 * Which of the five menus the shared popup last opened (0 for layout_1 up to 4 for layout_5);
	 * the popup item listener branches on it to decide which filter the tapped row sets.
	 */
	private int menuIndex = 0;
	
	/**
	 * Courses gathered across all pages of the current query; the grid's item click reads type,
	 * guid and id by grid position, so the grid must show rows in this list's order.
	 */
	private List<CourseDataItem> mList = new ArrayList<>();
	
	/**
	 * These lists are index-aligned in groups: row i of a menu maps to entry i of its id list
	 * (and, for grades, of sectionListId), which is how a tapped position becomes a request
	 * parameter.
	 */
	private List<String> gradeListName = new ArrayList<>();
	private List<String> gradeListId = new ArrayList<>();
	private List<String> sectionListId = new ArrayList<>();
	private List<String> subjectListName = new ArrayList<>();
	private List<String> subjectListId = new ArrayList<>();
	private List<String> teachVersionListName = new ArrayList<>();
	private List<String> teachVersionListId = new ArrayList<>();
	private List<String> lessonTypeListName = new ArrayList<>();
	private List<String> lessonTypeListId = new ArrayList<>();
	/**
	 * Number of the last page requested; every new query sets it back to 1 and each load-more
	 * raises it by one before sending.
	 */
	private int tPage = 1;
	/**
	 * Raised on the main thread each time a QueryThread is created. A load-more reply carries the
	 * value it started with and is appended only if no newer query has started since.
	 */
	private int queryGen = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_more);
		context = this;
		intent = getIntent();
		
		params = new HashMap<>();
		params2 = new HashMap<>();
		params_condition = new HashMap<>();
		// Default query: time=1 picks the time sort, type=-1 is the same id the lesson-type menu's
		// extra first row sends, and paging starts at 1.
		params_condition.put("time", "1");
		params_condition.put("type", "-1");
		params_condition.put("page", "1");
		params2.put("type", "1");
		params3 = new HashMap<>();
		params3.put("type", "1");
		
		// findView starts the startup requests before the menu lists exist, but their replies go
		// through handler on the main thread and cannot run until onCreate returns, by which time
		// initPopMenu has built the lists and adapters.
		findView();
		initMenuData();
		initPopMenu();
	}

	/**
	 * Fills menu 1 from the fixed menuStr1 labels and creates empty lists for menus 2 to 5, which
	 * handler cases 7, 8, 9 and 63 fill once their replies arrive. Called again by initPopMenu, so
	 * each call replaces the lists; the adapters are built on the second set.
	 */
	private void initMenuData() {
		menuData1 = new ArrayList<>();
		menuStr1 = new String[]{"全部课程","全部学段","全部科目","全部教材"};
		menuStr1_id = new String[]{"-1","-1","-1","-1"};
		for (int i = 0,len = menuStr1.length; i < len; i++) {
			Map<String, String> map1 = new HashMap<>();
			map1.put("name", menuStr1[i]);
			menuData1.add(map1);
		}

		menuData2 = new ArrayList<>();
		menuData3 = new ArrayList<>();
		menuData4 = new ArrayList<>();
		menuData5 = new ArrayList<>();
		menuIndex = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
				// The first tab has no arrow icons; iv_down_1/iv_up_1 belong to layout_2, and so
				// on up to iv_*_4 for layout_5.
				case R.id.layout_1:
					tv_1.setTextColor(Color.parseColor("#ee5200"));
					 // The adapter is set again on every open, so the ListView reads the current
					 // size of a menu list that may have been filled after startup.
					 popListView.setAdapter(menuAdapter1);
					 popMenu.showAsDropDown(layout_1, 0, 2);
					 menuIndex = 0;
					break;
				case R.id.layout_2:
					iv_down_1.setVisibility(View.GONE);
					iv_up_1.setVisibility(View.VISIBLE);
					tv_2.setTextColor(Color.parseColor("#ee5200"));
					// 显示菜单
					popListView.setAdapter(menuAdapter2);
					popMenu.showAsDropDown(layout_2, 0, 2);
					menuIndex = 1;
					break;
				case R.id.layout_3:
					iv_down_2.setVisibility(View.GONE);
					iv_up_2.setVisibility(View.VISIBLE);
					tv_3.setTextColor(Color.parseColor("#ee5200"));
					 popListView.setAdapter(menuAdapter3);
					 popMenu.showAsDropDown(layout_3, 0, 2);
					 menuIndex = 2;
					break;
				case R.id.layout_4:
					iv_down_3.setVisibility(View.GONE);
					iv_up_3.setVisibility(View.VISIBLE);
					tv_4.setTextColor(Color.parseColor("#ee5200"));
					 popListView.setAdapter(menuAdapter4);
					 popMenu.showAsDropDown(layout_4, 0, 2);
					 menuIndex = 3;
					break;
				case R.id.layout_5:
					iv_down_4.setVisibility(View.GONE);
					iv_up_4.setVisibility(View.VISIBLE);
					tv_5.setTextColor(Color.parseColor("#ee5200"));
					 popListView.setAdapter(menuAdapter5);
					 popMenu.showAsDropDown(layout_5, 0, 2);
					 menuIndex = 4;
					break;
				// Opens the sort popup (time, price, sales) centred under the filter icon.
				case R.id.layout_select:
					new ConfirmPopWindow(context).showAtBottom(iv_select);
					break;
			default:
				break;
		}
	}

	/**
	 * Binds the views and listeners and starts the first course load (MyThread, code 201) plus the
	 * four menu-list loads, each on its own thread.
	 */
	protected void findView() {
		gv_class = findViewById(R.id.gv_class);
		layout_1 = findViewById(R.id.layout_1);
		layout_2 = findViewById(R.id.layout_2);
		layout_3 = findViewById(R.id.layout_3);
		layout_4 = findViewById(R.id.layout_4);
		layout_5 = findViewById(R.id.layout_5);
		layout_select = findViewById(R.id.layout_select);
		layout_no_data = findViewById(R.id.layout_no_data);
		iv_down_1 = findViewById(R.id.iv_down_1);
		iv_down_2 = findViewById(R.id.iv_down_2);
		iv_down_3 = findViewById(R.id.iv_down_3);
		iv_down_4 = findViewById(R.id.iv_down_4);
		iv_up_1 = findViewById(R.id.iv_up_1);
		iv_up_2 = findViewById(R.id.iv_up_2);
		iv_up_3 = findViewById(R.id.iv_up_3);
		iv_up_4 = findViewById(R.id.iv_up_4);
		refresh_view = findViewById(R.id.refresh_view);
		iv_select = findViewById(R.id.iv_select);
		tv_title = findViewById(R.id.tv_title);
		// The header title is whatever the starting Intent put under "title"; the activity does
		// not set a default.
		tv_title.setText(intent.getStringExtra("title"));
		tv_1 = findViewById(R.id.tv_1);
		tv_2 = findViewById(R.id.tv_2);
		tv_3 = findViewById(R.id.tv_3);
		tv_4 = findViewById(R.id.tv_4);
		tv_5 = findViewById(R.id.tv_5);
		progressBar = findViewById(R.id.progress);

		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layout_4.setOnClickListener(this);
		layout_5.setOnClickListener(this);
		layout_select.setOnClickListener(this);

		new Thread(new MyThread()).start();
		new Thread(new GetGradeThread()).start();
		new Thread(new GetSubjectListThread()).start();
		new Thread(new GetTeachVersionThread()).start();
		new Thread(new GetLessonTypeThread()).start();
		
		
		// The course's type string picks one of six detail screens, each given the course guid and
		// id; any other type does nothing.
		gv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String type = mList.get(position).type;
				switch (type) {
					case "0":
						Intent intent_type_0 = new Intent(context, DetailLessonAcitivity1.class);
						intent_type_0.putExtra("guid", mList.get(position).guid);
						intent_type_0.putExtra("course_id", mList.get(position).id);
						startActivity(intent_type_0);
						break;
					case "1":
						Intent intent_type_1 = new Intent(context, DetailLessonAcitivity2.class);
						intent_type_1.putExtra("guid", mList.get(position).guid);
						intent_type_1.putExtra("course_id", mList.get(position).id);
						startActivity(intent_type_1);
						break;
					case "2":
						Intent intent_type_2 = new Intent(context, DetailLessonAcitivity3.class);
						intent_type_2.putExtra("guid", mList.get(position).guid);
						intent_type_2.putExtra("course_id", mList.get(position).id);
						startActivity(intent_type_2);
						break;
					case "3":
						Intent intent_type_3 = new Intent(context, DetailLessonAcitivity4.class);
						intent_type_3.putExtra("guid", mList.get(position).guid);
						intent_type_3.putExtra("course_id", mList.get(position).id);
						startActivity(intent_type_3);
						break;
					case "4":
						Intent intent_type_4 = new Intent(context, DetailLessonAcitivity5.class);
						intent_type_4.putExtra("guid", mList.get(position).guid);
						intent_type_4.putExtra("course_id", mList.get(position).id);
						startActivity(intent_type_4);
						break;
					case "5":
						Intent intent_type_5 = new Intent(context, DetailLessonAcitivity6.class);
						intent_type_5.putExtra("guid", mList.get(position).guid);
						intent_type_5.putExtra("course_id", mList.get(position).id);
						startActivity(intent_type_5);
						break;
					default:
						break;
				}

			}
		});
		
		// Pull-down restarts paging: the list is emptied and page and tPage go back to 1 before
		// QueryThread copies params_condition, so the new request asks for page 1 with the current
		// filters.
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mList.clear();
				params_condition.put("page", "1");
				tPage = 1;
				new Thread(new QueryThread()).start();
				// The pull-down indicator is closed at once, not when the 202 reply lands; the
				// progress bar is not shown on this path.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
			
			// Load-more sends the current filters with the next page number; the reply comes back
			// as code 99 tagged with the query generation it started from.
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 下面加载数据
				// Incremented before "page" is written, so after a fresh query (tPage 1)
				// the first load-more sends page 2.
				tPage++;
				
				// 加载更多数据 查询
				params_condition.remove("page");
				params_condition.put("page", String.valueOf(tPage));
				// Copied on the main thread so that later filter edits cannot change what this
				// request sends, and the current queryGen is captured for the same reason.
				// Example: load-more starts with queryGen 0, the user then picks a grade (queryGen
				// becomes 1), and the page-2 reply tagged 0 is dropped instead of being appended
				// to the new grade's list.
				final Map<String, String> query = new HashMap<>(params_condition);
				final int gen = queryGen;
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = Message.obtain();
								msg.what = 99;
								msg.arg1 = gen;
								try {
								// sendMessage runs only after the post returns; if it throws, the
								// catch just logs, no 99 arrives and loadmoreFinish is not called.
								msg.obj = PostUtils.sendPostMsg(Constants.GET_MOVE_COURSE_LIST_URL, query);
								handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}
				}).start();
			}
		});
	}

	/**
	 * Builds the full-screen filter popup. Its dismiss listener resets every tab's colour and
	 * arrow, so the open handlers only have to set the state for the tab being shown.
	 */
	private void initPopMenu() {
		initMenuData();
		View contentView = View.inflate(this, R.layout.popwin_supplier_list, null);
		popMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		popMenu.setFocusable(true);
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		
		tv_1.setTextColor(Color.parseColor("#ee5200"));
		
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_1.setTextColor(Color.parseColor("#424242"));
				tv_2.setTextColor(Color.parseColor("#424242"));
				tv_3.setTextColor(Color.parseColor("#424242"));
				tv_4.setTextColor(Color.parseColor("#424242"));
				tv_5.setTextColor(Color.parseColor("#424242"));
				iv_down_1.setVisibility(View.VISIBLE);
				iv_down_2.setVisibility(View.VISIBLE);
				iv_down_3.setVisibility(View.VISIBLE);
				iv_down_4.setVisibility(View.VISIBLE);
				iv_up_1.setVisibility(View.GONE);
				iv_up_2.setVisibility(View.GONE);
				iv_up_3.setVisibility(View.GONE);
				iv_up_4.setVisibility(View.GONE);
			}
		});
		popListView = (ListView) contentView.findViewById(R.id.popwin_supplier_list_lv);
		// The area below the list closes the popup, which also runs the reset above.
		contentView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popMenu.dismiss();
			}
		});
		
		//菜单适配器
		 menuAdapter1 = new SimpleAdapter(this, menuData1, R.layout.item_listview_popwin,
				 new String[] { "name" }, new int[] { R.id.listview_popwind_tv });
		 menuAdapter2 = new SimpleAdapter(this, menuData2, R.layout.item_listview_popwin,
				 new String[] { "name" }, new int[] { R.id.listview_popwind_tv });
		 menuAdapter3 = new SimpleAdapter(this, menuData3, R.layout.item_listview_popwin,
				 new String[] { "name" }, new int[] { R.id.listview_popwind_tv });
		 menuAdapter4 = new SimpleAdapter(this, menuData4, R.layout.item_listview_popwin,
				 new String[] { "name" }, new int[] { R.id.listview_popwind_tv });
		 menuAdapter5 = new SimpleAdapter(this, menuData5, R.layout.item_listview_popwin,
				 new String[] { "name" }, new int[] { R.id.listview_popwind_tv });
		 // Each row tap closes the popup, updates the tab label and params_condition for the menu
		 // named by menuIndex, empties mList and starts a page-1 QueryThread, so the 202 reply
		 // fills the list from scratch.
		 popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				popMenu.dismiss();
				
				// 删除参数
				if (menuIndex == 0) {	//全部课程
					mList.clear();
					switch (pos) {
					case 0:
						tv_1.setText(menuStr1[0]);
						// Clearing the whole map also drops the time, price and buy_number sort
						// keys, so after this row the request carries only page and type.
						params_condition.clear();
						params_condition.put("page", "1");
						params_condition.put("type", "1");
						// The second put replaces the first, leaving type=-1.
						params_condition.put("type", "-1");
						// 恢复条件筛选数据
						tv_2.setText("年级");
						tv_3.setText("课程类型");
						tv_4.setText("教材版本");
						tv_5.setText("学习科目");
						
						break;
					case 1:
						tv_1.setText(menuStr1[1]);
						tv_2.setText("年级");
						// Grade filters are stored as two keys, grade_id and section_id, and both
						// are removed here.
						if (params_condition.containsKey("grade_id")) {
							params_condition.remove("grade_id");
						}
						if (params_condition.containsKey("section_id")) {
							params_condition.remove("section_id");
						}
						
						params_condition.remove("page");
						params_condition.put("page", "1");
						break;
					// Row 2 resets the subject filter, whose tab is tv_5 (menu index 4).
					case 2:
						tv_1.setText(menuStr1[2]);
						tv_5.setText("学习科目");
						
						params_condition.remove("page");
						params_condition.put("page", "1");
						
						if (params_condition.containsKey("subject_id")) {
							params_condition.remove("subject_id");
						}
						break;
					// Row 3 resets the textbook filter, whose tab is tv_4 (menu index 3).
					case 3:
						tv_1.setText(menuStr1[3]);
						tv_4.setText("教材版本");
						
						params_condition.remove("page");
						params_condition.put("page", "1");
						
						
						if (params_condition.containsKey("material_id")) {
							params_condition.remove("material_id");
						}
						break;
					default:
						break;
					}	
					progressBar.setVisibility(View.VISIBLE);
					// 查询
					new Thread(new QueryThread()).start();
					tPage = 1;
				}else if (menuIndex == 1) {	//年级
					currentSort = menuData2.get(pos).get("name");
					tv_2.setText(currentSort);
					mList.clear();
					// pos indexes menuData2, which case 7 built in the same order as gradeListId
					// and sectionListId, so both ids belong to the tapped grade.
					params_condition.put("grade_id", gradeListId.get(pos));
					params_condition.put("section_id", sectionListId.get(pos));
					params_condition.remove("page");
					params_condition.put("page", "1");
					
					
					progressBar.setVisibility(View.VISIBLE);
					// 查询
					new Thread(new QueryThread()).start();
					tPage = 1;
				}else if (menuIndex == 2) {	//类型
					currentSort = menuData3.get(pos).get("name");
					tv_3.setText(currentSort);
					mList.clear();
					params_condition.remove("type");
					
					params_condition.remove("page");
					params_condition.put("page", "1");
					
					// Position 0 is the extra first row case 63 adds, so it sends type -1,
					// matching the default in onCreate.
					params_condition.put("type", lessonTypeListId.get(pos));
					progressBar.setVisibility(View.VISIBLE);
					// 查询
					new Thread(new QueryThread()).start();
					tPage = 1;
				}else if (menuIndex == 3) {	//教材
					currentSort = menuData4.get(pos).get("name");
					tv_4.setText(currentSort);
					mList.clear();
					
					params_condition.remove("page");
					params_condition.put("page", "1");
					
					// pos indexes menuData4, built by case 9 in step with teachVersionListId.
					params_condition.put("material_id", teachVersionListId.get(pos));
					progressBar.setVisibility(View.VISIBLE);
					// 查询
					new Thread(new QueryThread()).start();
					tPage = 1;
				}else if (menuIndex == 4) { //科目
					currentSort = menuData5.get(pos).get("name");
					tv_5.setText(currentSort);
					mList.clear();
					
					params_condition.remove("page");
					params_condition.put("page", "1");
					
					// pos indexes menuData5, built by case 8 in step with subjectListId.
					params_condition.put("subject_id", subjectListId.get(pos));
					progressBar.setVisibility(View.VISIBLE);
					// 查询
					new Thread(new QueryThread()).start();
					tPage = 1;
				}
				
			}
		});
	}
	

	/**
	 * Created on the main thread, so every case below runs there; a parse error or unexpected
	 * reply shape is caught, logged and leaves mList and the views as they were.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First load from MyThread: on success with a non-zero total the rows are appended and
			// a new adapter is set on the grid. A total of "0" changes nothing here, unlike case
			// 202.
			case 201:
				progressBar.setVisibility(View.GONE);
				myCourseItem = new MyCourseItem();
				try {
					myCourseItem = JSON.parseObject(msg.obj.toString(), MyCourseItem.class);
						if ("SUCCESS".equals(myCourseItem.errcode)) {
							if (!"0".equals(myCourseItem.result.all)) {	//有数据
								for (int i = 0; i < myCourseItem.result.data.size(); i++) {
									mList.add(myCourseItem.result.data.get(i));
								}
								adapter = new HomepageMoreAdapter(context, mList);
								gv_class.setAdapter(adapter);
								gv_class.setVisibility(View.VISIBLE);
							}
						}else {
							ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// Reply to a filter, sort or refresh query: a total of "0" swaps the refresh
				// layout for the empty-state view, and otherwise the rows are appended to the
				// already cleared mList and shown through the existing adapter or a new one.
				case 202:
					progressBar.setVisibility(View.GONE);
					myCourseItem = new MyCourseItem();
					try {
						myCourseItem = JSON.parseObject(msg.obj.toString(), MyCourseItem.class);
							if ("SUCCESS".equals(myCourseItem.errcode)) {
								if ("0".equals(myCourseItem.result.all)) {	//无数据
									refresh_view.setVisibility(View.GONE);
									layout_no_data.setVisibility(View.VISIBLE);
								}else {	//有数据
									refresh_view.setVisibility(View.VISIBLE);
									layout_no_data.setVisibility(View.GONE);
									for (int i = 0; i < myCourseItem.result.data.size(); i++) {
										mList.add(myCourseItem.result.data.get(i));
									}
									if (adapter == null) {	// 首次加载无数据时尚未创建适配器
										adapter = new HomepageMoreAdapter(context, mList);
										gv_class.setAdapter(adapter);
										gv_class.setVisibility(View.VISIBLE);
									}else {
										adapter.mList = mList;
										adapter.notifyDataSetChanged();
									}
								}
							}else {
								ToastUtil.showToast("获取数据失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast("获取数据失败");
					}
					break;
					case 99://加载更多
					// Called before the generation check, so the footer stops spinning even for a
					// reply that is then dropped.
					refresh_view.loadmoreFinish(0);
					if (msg.arg1 != queryGen) {	// reply belongs to an earlier query
						break;
					}
					myCourseItem = new MyCourseItem();
					try {
						myCourseItem = JSON.parseObject(msg.obj.toString(), MyCourseItem.class);
							if ("SUCCESS".equals(myCourseItem.errcode)) {
								// 完成加载更多
								if ("0".equals(myCourseItem.result.all)) {	//无数据
									ToastUtil.showToast("数据已加载完");
								}else {
									// Rows are appended, not replaced, so each page adds to the
									// pages already in mList; adapter was set by case 201 or 202
									// before load-more could be triggered.
									for (int i = 0; i < myCourseItem.result.data.size(); i++) {
										mList.add(myCourseItem.result.data.get(i));
									}
									adapter.mList = mList;
									adapter.notifyDataSetChanged();
									int size = myCourseItem.result.data.size();
								}
							}else {
								ToastUtil.showToast("获取数据失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					// Grade list: names, grade ids and section ids go into their lists in reply
					// order, then one menu row per name, keeping menu positions and id positions
					// equal.
					case 7:
						gradeListItem = new GradeListItem();
						try {
							gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
								if ("SUCCESS".equals(gradeListItem.errcode)) {
									for (int i = 0; i < gradeListItem.result.size(); i++) {
										gradeListName.add(gradeListItem.result.get(i).name);
										gradeListId.add(gradeListItem.result.get(i).id);
										sectionListId.add(gradeListItem.result.get(i).section_id);
									}
									for (int i = 0; i < gradeListName.size(); i++) {
										Map<String, String> map2 = new HashMap<>();
										map2.put("name", gradeListName.get(i));
										menuData2.add(map2);
									}
								}else {
									ToastUtil.showToast("获取数据失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
						// Subject list feeds menuData5, the menu opened by layout_5.
						case 8:
							gradeListItem = new GradeListItem();
							try {
								gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
									if ("SUCCESS".equals(gradeListItem.errcode)) {
										for (int i = 0; i < gradeListItem.result.size(); i++) {
											subjectListName.add(gradeListItem.result.get(i).name);
											subjectListId.add(gradeListItem.result.get(i).id);
										}
										for (int i = 0; i < subjectListName.size(); i++) {
											Map<String, String> map5 = new HashMap<>();
											map5.put("name", subjectListName.get(i));
											menuData5.add(map5);
										}
									}else {
										ToastUtil.showToast("获取数据失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							// Textbook-version list feeds menuData4, the menu opened by layout_4.
							case 9:
								gradeListItem = new GradeListItem();
								try {
									gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
										if ("SUCCESS".equals(gradeListItem.errcode)) {
											for (int i = 0; i < gradeListItem.result.size(); i++) {
												teachVersionListName.add(gradeListItem.result.get(i).name);
												teachVersionListId.add(gradeListItem.result.get(i).id);
											}
											for (int i = 0; i < teachVersionListName.size(); i++) {
												Map<String, String> map4 = new HashMap<>();
												map4.put("name", teachVersionListName.get(i));
												menuData4.add(map4);
											}
										}else {
											ToastUtil.showToast("获取数据失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
								// Lesson-type list feeds menuData3; an extra first row with id -1
								// is added before the server's rows, so server entry i is at menu
								// position i+1.
								case 63:
									gradeListItem = new GradeListItem();
									try {
										gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
											if ("SUCCESS".equals(gradeListItem.errcode)) {
												lessonTypeListId.add("-1");
												lessonTypeListName.add("全部");
												for (int i = 0; i < gradeListItem.result.size(); i++) {
													lessonTypeListName.add(gradeListItem.result.get(i).name);
													lessonTypeListId.add(gradeListItem.result.get(i).id);
												}
												for (int i = 0; i < lessonTypeListName.size(); i++) {
													Map<String, String> map3 = new HashMap<>();
													map3.put("name", lessonTypeListName.get(i));
													menuData3.add(map3);
												}
											}else {
												ToastUtil.showToast("获取数据失败");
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
	
	/**
	 * Sends the first course-list request with the defaults from onCreate, answered with code 201.
	 */
	private class MyThread implements Runnable{
		/**
		 * The copy is taken when the Runnable is built on the main thread, not when run() executes
		 * on the worker.
		 */
		private final Map<String, String> query = new HashMap<>(params_condition);
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
			msg.obj = PostUtils.sendPostMsg(Constants.GET_MOVE_COURSE_LIST_URL, query);
			handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Query with the current filters and sort; answered with code 202. The message is also sent
	 * when the request fails, then without a reply attached.
	 */
	private class QueryThread implements Runnable{
		/**
		 * The filter map is copied on the main thread at construction, so the worker never reads
		 * params_condition itself.
		 */
		private final Map<String, String> query = new HashMap<>(params_condition);
		{
			// Runs in the constructor, and every QueryThread here is built on the main thread,
			// where case 99 also reads the counter; so queryGen is only read and written on the
			// main thread.
			queryGen++;
		}
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 202;
			try {
			msg.obj = PostUtils.sendPostMsg(Constants.GET_MOVE_COURSE_LIST_URL, query);
			// sendMessage is inside the try, so if the post throws, the catch just logs, no 202
			// reaches the handler and a progress bar shown by the caller stays visible.
			handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Grade list request, answered with code 7; the other three menu loaders below follow the same
	 * pattern with codes 8, 63 and 9.
	 */
	private class GetGradeThread implements Runnable{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 7;
			try {
			msg.obj = PostUtils.sendPostMsg(Constants.GRADE_LIST_URL, params3);
			handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class GetSubjectListThread implements Runnable{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 8;
			try {
			msg.obj = PostUtils.sendPostMsg(Constants.SUBJECT_LIST_URL, params3);
			handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class GetLessonTypeThread implements Runnable{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 63;
			try {
			msg.obj = PostUtils.sendPostMsg(Constants.GET_COURSE_LIST_URL, params3);
			handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class GetTeachVersionThread implements Runnable{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 9;
			try {
			msg.obj = PostUtils.sendPostMsg(Constants.GET_MATERIAL_LIST_URL, params3);
			handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Small sort popup with three choices; each choice sets one of the sort keys time, price or
	 * buy_number to "1", removes the other two and reruns the query from page 1.
	 */
	class ConfirmPopWindow extends PopupWindow implements View.OnClickListener  {
		private Context context;
		private TextView  tv_select_1,tv_select_2,tv_select_3;

		public ConfirmPopWindow(Context context) {
			super(context);
			this.context = context;
			initalize();
		}

		private void initalize() {
			View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
			tv_select_1 = (TextView) view.findViewById(R.id.tv_select_1);
			tv_select_2 = (TextView) view.findViewById(R.id.tv_select_2);
			tv_select_3 = (TextView) view.findViewById(R.id.tv_select_3);
			
			
			tv_select_1.setOnClickListener(this);
			tv_select_2.setOnClickListener(this);
			tv_select_3.setOnClickListener(this);
			
			setContentView(view);
			initWindow();
		}

		private void initWindow() {
			DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
			// Width is 22% of the screen: on a 1080-pixel-wide screen, 1080 * 0.22 = 237.6, cast
			// down to 237 pixels.
			setWidth((int) (d.widthPixels * 0.22));
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置可触摸
			setFocusable(true);
			//点击外部 关闭
			setOutsideTouchable(true);
			//刷新状态
			update();
			ColorDrawable dw = new ColorDrawable(0x0);
			this.setBackgroundDrawable(dw);
			// The activity window is dimmed to alpha 0.6 as soon as the popup is built, before it
			// is shown, and the dismiss listener sets it back to 1.
			backgroundAlpha((Activity) context, 0.6f);    //0.0-1.0
			//监听 -改变背景透明度
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha((Activity) context, 1f);
				}
			});
		}

		/**
		 * 设置添加屏幕的背景透明度
		 */
		public void backgroundAlpha(Activity context, float bgAlpha) {
			// Changes the alpha of the whole activity window, not of the popup, by writing it into
			// the window's layout attributes.
			WindowManager.LayoutParams lp = context.getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			context.getWindow().setAttributes(lp);
		}

		/**
		 * 显示小悬浮框
		 *
		 * @param view
		 */
		public void showAtBottom(View view) {
			//在控件下方水平居中显示
			showAsDropDown(view, (view.getWidth()-getWidth())/2, 16);

		}

		/**
		 * Each sort choice closes the popup first, which also restores the window's alpha through
		 * the dismiss listener.
		 */
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.tv_select_1:
				//时间
				dismiss();
				mList.clear();
				params_condition.remove("time");
				if (params_condition.containsKey("price")) {
					params_condition.remove("price");
				}
				if (params_condition.containsKey("buy_number")) {
					params_condition.remove("buy_number");
				}
				params_condition.remove("page");
				params_condition.put("page", "1");
				
				// Only time is left as a sort key; price and buy_number were removed above.
				params_condition.put("time", "1");
				progressBar.setVisibility(View.VISIBLE);
				//查询
				new Thread(new QueryThread()).start();
				tPage = 1;
				break;
			case R.id.tv_select_2:
				//价格
				dismiss();
				mList.clear();
				if (params_condition.containsKey("time")) {
					params_condition.remove("time");
				}
				if (params_condition.containsKey("buy_number")) {
					params_condition.remove("buy_number");
				}
				params_condition.remove("price");
				
				params_condition.remove("page");
				params_condition.put("page", "1");
				
				// Only price is left as a sort key; time and buy_number were removed above.
				params_condition.put("price", "1");
				progressBar.setVisibility(View.VISIBLE);
				//查询
				new Thread(new QueryThread()).start();
				tPage = 1;
				break;
			case R.id.tv_select_3:
				//销量
				dismiss();
				mList.clear();
				if (params_condition.containsKey("time")) {
					params_condition.remove("time");
				}
				if (params_condition.containsKey("price")) {
					params_condition.remove("price");
				}
				
				
				params_condition.remove("buy_number");
				
				params_condition.remove("page");
				params_condition.put("page", "1");
				
				// Only buy_number is left as a sort key; time and price were removed above.
				params_condition.put("buy_number", "1");
				progressBar.setVisibility(View.VISIBLE);
				//查询
				new Thread(new QueryThread()).start();
				tPage = 1;
				break;
			default:
				break;
			}
			
		}
	}
	
}
