/*
 * Shows a grid of teachers fetched page by page from a POST endpoint. The list can be filtered by
 * grade/section and subject, chosen from one shared drop-down popup. onCreate builds the query
 * maps. findView then starts three background threads, for the first teacher page, the grade list
 * and the subject list. Each thread posts the raw response to the single handler under a message
 * code (201, 7, 8, 202 or 99), and the handler parses it with fastjson on the main thread, then
 * fills the menu lists or appends to mList. params_condition is the shared query state: menu picks
 * and pull-to-refresh reset its page to 1, while load-more raises it through tPage.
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
import com.edu.ljl.kt.adapter.RecommendTeacherAdapter;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.RecommendTecherItem;
import com.edu.ljl.kt.bean.childbean.RecommendTecherDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.PullToRefreshLayout;
import com.edu.ljl.kt.view.PullableGridView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendTeacherActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private Intent intent;
	/**
	 * params3, holding type 1, is the request body for both the grade-list and the subject-list
	 * requests.
	 */
	private Map<String,String> params, params2,params3;
	/**
	 * Query for the teacher list, with keys type and page and optionally grade_id, section_id and
	 * subject_id; every request thread copies it before sending, so later edits on the main thread
	 * do not reach a request already in flight.
	 */
	private Map<String,String> params_condition;
	private LinearLayout layout_1, layout_2,  layout_5, layout_no_data;
	private ImageView iv_up_1, iv_down_1, iv_up_4, iv_down_4;
	private PopupWindow popMenu;
	private ListView popListView;
	private SimpleAdapter menuAdapter1, menuAdapter2,menuAdapter5 ;
	private String[] menuStr1,menuStr1_id;
	private ProgressBar progressBar;
	/**
	 * These lists back the popup's SimpleAdapters by reference, so rows the handler adds to
	 * menuData2 and menuData5 show up the next time that adapter is set on the popup list.
	 */
	private List<Map<String, String>> menuData1, menuData2, menuData3, menuData4,menuData5; 
	private TextView tv_title,tv_title2,tv_1,tv_2,tv_5;
	/**
	 * Records which header opened the popup: 0 for the reset menu, 1 for grade, 4 for subject; the
	 * popup item listener branches on this value.
	 */
	private int menuIndex = 0;
	private GradeListItem gradeListItem;
	private RecommendTecherItem recommendTecherItem;
	private List<RecommendTecherDataItem> mList = new ArrayList<RecommendTecherDataItem>();
	private RecommendTeacherAdapter adapter;
	private PullToRefreshLayout refresh_view;
	private PullableGridView gv_class;
	/**
	 * gradeListName, gradeListId and sectionListId are parallel lists filled in the same order by
	 * handler case 7, so one menu position selects a matching name, grade id and section id.
	 */
	private List<String> gradeListName = new ArrayList<String>();
	private List<String> gradeListId = new ArrayList<String>();
	private List<String> sectionListId = new ArrayList<String>();
	/**
	 * Parallel subject name and id lists, filled together by handler case 8 and indexed by the
	 * subject menu position.
	 */
	private List<String> subjectListName = new ArrayList<String>();
	private List<String> subjectListId = new ArrayList<String>();
	private String currentSort;
	private int tPage = 1;//加载更多时的页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_teacher);
		context = this;
		intent = getIntent();
		
		params = new HashMap<String, String>();
		params2 = new HashMap<String, String>();
		params_condition = new HashMap<>();
		
		// type -1 with page 1 is the unfiltered first query that MyThread copies in findView; the
		// reset-all menu entry restores exactly this state.
		params_condition.put("type", "-1");
		params_condition.put("page", "1");
		
		params2.put("type", "1");
		
		params3 = new HashMap<String, String>();
		params3.put("type", "1");
		
		// findView must run after params_condition is filled, because it starts MyThread, which
		// copies the map, and before initPopMenu, which colors tv_1.
		findView();
		initMenuData();
		initPopMenu();
		
	}

	/**
	 * Builds the fixed three-row reset menu, each row a map whose "name" key matches the
	 * SimpleAdapter's from-key, and creates the empty grade and subject menu lists. It is called
	 * again from initPopMenu, which replaces these lists right before the adapters bind to them.
	 * Messages 7 and 8 are handled on the main thread only after onCreate returns, so they fill
	 * the lists the adapters hold.
	 */
	private void initMenuData() {
		menuData1 = new ArrayList<>();
		menuStr1 = new String[]{"全部","全部学段","全部科目"};
		menuStr1_id = new String[]{"-1","-1","-1"};
		for(int i = 0,len = menuStr1.length;i < len;i++) {
			Map<String, String> map1 = new HashMap<>();
			map1.put("name", menuStr1[i]);
			menuData1.add(map1);
		}
		
		menuData2 = new ArrayList<>();
		menuData4 = new ArrayList<>();
		menuData5 = new ArrayList<>();
		
		menuIndex = 0;
	}
	
	@Override
	public void onClick(View v) {
		// Each header tap highlights its label, swaps the one popup ListView's adapter, shows the
		// popup under that header and sets menuIndex; the dismiss listener undoes the highlight
		// and arrows.
		switch(v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_1:
			tv_1.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter1);
			// Anchors the popup below layout_1 with an x offset of 0 and a y offset of 2 pixels.
			popMenu.showAsDropDown( layout_1,0,2);
			menuIndex = 0;
			break;
		case R.id.layout_2:
			//年级
			iv_up_1.setVisibility(View.VISIBLE);
			iv_down_1.setVisibility(View.GONE);
			tv_2.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter2);
			popMenu.showAsDropDown( layout_2,0,2);
			menuIndex = 1;
			break;
		case R.id.layout_5:
			//学习科目
			iv_up_4.setVisibility(View.VISIBLE);
			iv_down_4.setVisibility(View.GONE);
			tv_5.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter5);
			popMenu.showAsDropDown( layout_5,0,2);
			menuIndex = 4;
			break;
		}
	}

	/**
	 * Binds the views, starts the three initial requests and wires grid taps, pull-to-refresh and
	 * load-more.
	 */
	protected void findView() {
		gv_class = (PullableGridView)findViewById(R.id.gv_class);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		
		iv_down_1 = (ImageView) findViewById(R.id.iv_down_1);
		iv_down_4 = (ImageView) findViewById(R.id.iv_down_4);
		iv_up_1 = (ImageView)findViewById(R.id.iv_up_1);
		iv_up_4 = (ImageView)findViewById(R.id.iv_up_4);
		
		refresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		// The screen title comes from the launching intent's "title" extra.
		tv_title.setText(intent.getStringExtra("title"));
		tv_title2.setVisibility(View.INVISIBLE);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		
		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_5.setOnClickListener(this);
		
		// The three threads run in parallel and their responses may arrive in any order; each is
		// handled by its own case, so the order does not matter.
		new MyThread().start();
		new GetGradeThread().start();
		new GetSubjectListThread().start();
		
		//列表点击事件监听
		gv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, TeacherIntroActivity.class);
				// position indexes mList directly, which matches the grid because the adapter is
				// built on that same list.
				intent.putExtra("teacher_id", mList.get(position).id);
				startActivity(intent);
			}
		});
		
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The list is emptied and the adapter notified first, so the grid clears at once;
				// the fresh page arrives later as code 202.
				mList.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				// Only the page is reset, so the current grade and subject filters carry over into
				// the refreshed query.
				params_condition.put("page", "1");
				tPage = 1;
				new QueryThread().start();
				// The refresh header is finished right away, not when the response arrives.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
			//上拉加载更多
						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							// The page number is bumped and the query copied here, on the main
							// thread. The inner thread sends the request and posts code 99.
							// Each pull-up asks for the next page. A filter change resets
							// tPage to 1, so the first pull-up after it requests page 2.
							tPage++;
							params_condition.remove("page");
							params_condition.put("page",tPage+"");
							final Map<String,String> query = new HashMap<String,String>(params_condition);
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											Message msg = Message.obtain();
											msg.what = 99;
											try {
												msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_LIST_URL,query);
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
	 * Builds the single full-height popup used by all three filters. It is outside-touchable and
	 * focusable, and has a background drawable, so a touch outside it or the back key can dismiss
	 * it.
	 */
	private void initPopMenu() {
		initMenuData();
		View contentView = View.inflate(this, R.layout.popwin_supplier_list,	null);
		popMenu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		
		 //获取焦点
		popMenu.setFocusable(true);
		
	    //设置动画
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		
		// tv_1 starts highlighted; the first dismiss resets it to the normal color.
		tv_1.setTextColor(Color.parseColor("#ee5200"));
		
		//设置dimiss监听事件
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				tv_1.setTextColor(Color.parseColor("#424242"));
				tv_2.setTextColor(Color.parseColor("#424242"));
				tv_5.setTextColor(Color.parseColor("#424242"));
				
				iv_down_1.setVisibility(View.VISIBLE);
				iv_down_4.setVisibility(View.VISIBLE);
				iv_up_1.setVisibility(View.GONE);
				iv_up_4.setVisibility(View.GONE);
			}
			
		});
		
		popListView = (ListView) contentView
				.findViewById(R.id.popwin_supplier_list_lv);

		// Tapping the area below the list closes the popup without choosing anything.
		contentView.findViewById(R.id.popwin_supplier_list_bottom)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popMenu.dismiss();
					}
				});

		menuAdapter1 = new SimpleAdapter(this, menuData1,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		
		menuAdapter2 = new SimpleAdapter(this, menuData2,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter5 = new SimpleAdapter(this, menuData5,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		
		// Every pick closes the popup, clears the shown list, edits params_condition, shows the
		// progress bar and starts a QueryThread (code 202). The thread copies params_condition
		// when it is constructed, so the edits made above it are included.
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				popMenu.dismiss();
				if(menuIndex == 0) {
					//第一排：重置筛选条件
					mList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					
					// Row 0 clears every filter back to page 1 and type -1, as in onCreate. Row 1
					// drops only grade and section, and row 2 drops only subject.
					switch(pos) {
					case 0:
						//全部
						tv_1.setText(menuStr1[0]);
						params_condition.clear();
						params_condition.put("page", "1");
						params_condition.put("type","-1");
						tv_2.setText("年级");
						tv_5.setText("学习科目");
						
						break;
					case 1:
						//全学段
						tv_1.setText(menuStr1[1]);
						tv_2.setText("年级");
						if(params_condition.containsKey("grade_id")) {
							params_condition.remove("grade_id");
							
						}
						if(params_condition.containsKey("section_id")) {
							params_condition.remove("section_id");
						}
						params_condition.remove("page");
						params_condition.put("page","1");
						break;
					case 2:
						//全部科目
						tv_1.setText(menuStr1[2]);
						tv_5.setText("学习科目");
						params_condition.remove("page");
						params_condition.put("page", "1");
						if(params_condition.containsKey("subject_id")) {
							params_condition.remove("subject_id");
						}
						break;
					}
					progressBar.setVisibility(View.VISIBLE);
					new QueryThread().start();
					// tPage is reset after the thread starts, but both run on the main thread, so
					// no load-more can slip in between.
					tPage = 1;
					
				}else if(menuIndex == 1) {
					//年级
					currentSort = menuData2.get(pos).get("name");
					tv_2.setText(currentSort);
					mList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					params_condition.put("grade_id", gradeListId.get(pos));
					params_condition.put("section_id", sectionListId.get(pos));
					params_condition.remove("page");
					params_condition.put("page", "1");
					progressBar.setVisibility(View.VISIBLE);
					new QueryThread().start();
					tPage = 1;
				}else if(menuIndex == 4) {
					//学习科目
					currentSort = menuData5.get(pos).get("name");
					tv_5.setText(currentSort);
					mList.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.put("subject_id", subjectListId.get(pos));
					progressBar.setVisibility(View.VISIBLE);
					new QueryThread().start();
					tPage = 1;
				}
			}

		});
	}
	/**
	 * Creates the adapter on mList and shows the grid only when none exists yet, so cases 99 and
	 * 202 still work when the first load attached no adapter.
	 */
	private void ensureAdapter() {
		if (adapter == null) {
			adapter = new RecommendTeacherAdapter(context, mList);
			gv_class.setAdapter(adapter);
			gv_class.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the subject list as code 8; if the request throws, no message is sent and the subject
	 * menu stays empty.
	 */
	private class GetSubjectListThread extends Thread {
		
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
	
	/**
	 * Same request body as the subject thread, but posted as code 7 so the handler fills the grade
	 * lists.
	 */
	private class GetGradeThread extends Thread {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 7;//年级
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.GRADE_LIST_URL, params3);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class QueryThread extends Thread {
		/**
		 * The field initializer runs when the thread is constructed on the main thread, taking a
		 * snapshot of the current filters and page.
		 */
		private final Map<String,String> query = new HashMap<String,String>(params_condition);
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 202;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_LIST_URL,query);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 推荐教师列表的首次网络请求线程
	 *
	 */
	private class MyThread extends Thread {
		/**
		 * Constructed in findView, so the snapshot holds the initial type -1 and page 1 query.
		 */
		private final Map<String,String> query = new HashMap<String,String>(params_condition);
		@Override
		public void run() {
			Message msg = Message.obtain();
			// Code 201 marks the first load, which the handler treats apart from the 202
			// re-queries.
			msg.what = 201;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_LIST_URL,query);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The no-arg Handler binds to the Looper of the thread that creates it, here the main thread,
	 * so all parsing and every change to mList and the views happens there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 99:
				recommendTecherItem = new RecommendTecherItem();
				try {
					recommendTecherItem = JSON.parseObject(msg.obj.toString(), RecommendTecherItem.class);
					// A response counts only when errcode equals "SUCCESS", and a result.all of
					// "0" means no teachers. Every path through this case, including the catch,
					// calls loadmoreFinish(0), so the footer is reset either way.
					if (!"SUCCESS".equals(recommendTecherItem.errcode)) {
						ToastUtil.showToast("获取数据失败");
						refresh_view.loadmoreFinish(0);
						return;
					} else {
						if("0".equals(recommendTecherItem.result.all)){
							ToastUtil.showToast("数据已加载完");
							refresh_view.loadmoreFinish(0);
						}else{
							// New rows are appended after the existing ones, so each page extends
							// the grid instead of replacing it.
							for(int i = 0,len = recommendTecherItem.result.data.size();i<len;i++){
								mList.add(recommendTecherItem.result.data.get(i));
							}
							ensureAdapter();
							adapter.mList  = mList;
							adapter.notifyDataSetChanged();
							refresh_view.loadmoreFinish(0);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					refresh_view.loadmoreFinish(0);
				}
				break;
			case 201:
				// The progress bar is hidden before parsing, so it goes away even when the
				// response fails or holds no data.
				progressBar.setVisibility(View.GONE);
				recommendTecherItem = new RecommendTecherItem();
				try {
					recommendTecherItem = JSON.parseObject(msg.obj.toString(), RecommendTecherItem.class);
					if (!"SUCCESS".equals(recommendTecherItem.errcode)) {
						ToastUtil.showToast("获取数据失败");
						return;
					} else {
						// When result.all is "0", nothing is added and no adapter is created here.
						if(!"0".equals(recommendTecherItem.result.all)){
							for (int i = 0; i < recommendTecherItem.result.data.size(); i++) {
								mList.add(recommendTecherItem.result.data.get(i));
							}
							// The adapter is created here on the first load, or by cases 99 and
							// 202 if that load attached none. Otherwise they reuse it and only swap
							// in mList and notify it.
							adapter = new RecommendTeacherAdapter(context,mList);
							gv_class.setAdapter(adapter);
							gv_class.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 202:
				progressBar.setVisibility(View.GONE);
				recommendTecherItem = new RecommendTecherItem();
				try {
					recommendTecherItem = JSON.parseObject(msg.obj.toString(), RecommendTecherItem.class);
					if (!"SUCCESS".equals(recommendTecherItem.errcode)) {
						ToastUtil.showToast("获取数据失败");
						return;
					} else {
						// An empty result swaps the refresh area for the no-data layout; a later
						// non-empty query swaps them back.
						if("0".equals(recommendTecherItem.result.all)){
							refresh_view.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}else{
							refresh_view.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
							for (int i = 0; i < recommendTecherItem.result.data.size(); i++) {
								mList.add(recommendTecherItem.result.data.get(i));
							}
							ensureAdapter();
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike case 201, a parse failure here also shows the failure toast.
					ToastUtil.showToast("获取数据失败");
				}
				break;
			case 7:
				//添加年级的名字、id以及学段的id
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
					if (!"SUCCESS".equals(gradeListItem.errcode)) {
						ToastUtil.showToast("获取数据失败");
						return;
					} else {
						for(int i=0;i<gradeListItem.result.size();i++) {
							gradeListName.add(gradeListItem.result.get(i).name);
							gradeListId.add(gradeListItem.result.get(i).id);
							sectionListId.add(gradeListItem.result.get(i).section_id);
						}
						for(int i = 0,len = gradeListName.size();i < len;i++) {
							Map<String, String> map2 = new HashMap<>();
							map2.put("name", gradeListName.get(i));
							menuData2.add(map2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				//科目项目的名字，id
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
					if (!"SUCCESS".equals(gradeListItem.errcode)) {
						ToastUtil.showToast("获取数据失败");
						return;
					} else {
						for(int i=0;i<gradeListItem.result.size();i++) {
							subjectListName.add(gradeListItem.result.get(i).name);
							subjectListId.add(gradeListItem.result.get(i).id);
						}
						for(int i = 0,len = subjectListName.size();i < len;i++) {
							Map<String, String> map5 = new HashMap<>();
							map5.put("name", subjectListName.get(i));
							menuData5.add(map5);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	
	
}
