/*
 * Runs a keyword course search with subject and lesson-type filters, three sort options and paged
 * loading into a grid. onCreate builds the request maps, and findView starts two background posts
 * that fill the two drop-down menus. Each network call runs off the main thread and posts its JSON
 * reply to handler, keyed by msg.what. The only shared state is params_condition and mList: menu
 * picks and sort picks edit params_condition, and search results replace mList while sort and
 * load-more results append to it. Tapping a grid cell opens a detail screen chosen by the course's
 * type.
 */
package com.edu.ljl.kt.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.HomepageGvClassAdapter;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.SearchLessonItem;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.PullToRefreshLayout;
import com.edu.ljl.kt.view.PullToRefreshLayout.OnRefreshListener;
import com.edu.ljl.kt.view.PullableGridView;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页关键字查询
 */
public class HomepageKeywordQueryActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Headers of the two drop-down menus; each also serves as the anchor that popMenu drops down
	 * from.
	 */
	private LinearLayout layout_1;
	private LinearLayout layout_2;
	/**
	 * The up arrow shows while that header's menu is open and the down arrow otherwise; popMenu's
	 * dismiss listener puts both headers back to down.
	 */
	private ImageView iv_down_1;
	private ImageView iv_down_2;
	private ImageView iv_up_1;
	private ImageView iv_up_2;
	private TextView tv_1;
	private TextView tv_2;
	/**
	 * Opens the ConfirmPopWindow sort menu.
	 */
	private LinearLayout layout_select;
	private int menuIndex = 0;// 当前弹出的菜单：0 科目，1 课程类型
	/**
	 * One ListView and one PopupWindow serve both menus; onClick swaps in menuAdapter1 or
	 * menuAdapter2 before showing it.
	 */
	private ListView popListView;
	private PopupWindow popMenu;
	/**
	 * Backing lists of the menu adapters, one map per row holding only "name". Row positions match
	 * subjectListId and lessonTypeListId, so a clicked position indexes both lists.
	 */
	private List<Map<String, String>> menuData1;
	private List<Map<String, String>> menuData2;
	private String[] menuStr2_id;
	private SimpleAdapter menuAdapter1;
	private SimpleAdapter menuAdapter2;
	private Context context;
	/**
	 * Name of the last menu row picked, copied into that menu's header.
	 */
	private String currentSort;
	/**
	 * Last parsed menu reply, overwritten by both handler cases 8 and 63.
	 */
	private GradeListItem gradeListItem;
	private Map<String, String> params2;// 请求获取科目列表的参数
	private Map<String, String> params_condition;// 用于刷选和搜索的参数
	private Map<String, String> params_lesson_type = new HashMap<String, String>();// 用于获取课程类型
	private PullableGridView gv_class;
	/**
	 * Rows shown by the grid. adapter holds this same list, so clearing or appending here changes
	 * what the grid draws after notifyDataSetChanged.
	 */
	private List<CourseDataItem> mList = new ArrayList<CourseDataItem>();
	private HomepageGvClassAdapter adapter;
	private SearchLessonItem myCourseItem;
	private List<String> subjectListName = new ArrayList<String>();// 获取到的科目名称集合
	private List<String> subjectListId = new ArrayList<String>();// 获取到的科目id集合
	private ImageView iv_select;
	private EditText et_search;
	private String keyword;
	private Intent intent;
	/**
	 * Page counter mirrored into params_condition "page". A new search, filter pick or sort sets
	 * it back to 1, and onLoadMore raises it by one.
	 */
	private int tPage = 1;
	private PullToRefreshLayout refresh_view;
	private ProgressBar progressBar ;
	/**
	 * Shown in place of refresh_view when a sorted search reports zero results.
	 */
	private LinearLayout layout_no_data;
	/**
	 * Lesson-type names and ids in matching order; handler case 63 puts "全部" with id "-1" at
	 * position 0.
	 */
	private List<String> lessonTypeListName = new ArrayList<String>(); // 课程类型名称
	private List<String> lessonTypeListId = new ArrayList<String>(); // 课程类型id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// params2 must exist before findView, because findView starts GetSubjectListThread, which
		// reads it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword_query);
		context = this;
		intent = getIntent();
		params2 = new HashMap<String, String>();
		params_condition = new HashMap<String, String>();
		params_condition.put("page", "1");
		params2.put("type", "1");
		params_lesson_type.put("token", "");
		// The replies started here cannot be handled before onCreate returns, because handler runs
		// on this same main thread; the menu lists and adapters built next are therefore ready
		// when cases 8 and 63 arrive.
		findView();
		initMenuData();
		initPopMenu();

	}

	/**
	 * Creates fresh empty menu lists and selects the subject menu. It runs twice during onCreate,
	 * and the lists from the second call, made inside initPopMenu, are the ones the adapters hold.
	 */
	private void initMenuData() {
		menuData1 = new ArrayList<Map<String, String>>();
		menuData2 = new ArrayList<Map<String, String>>();
		menuIndex = 0;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id.
		switch (v.getId()) {
		// Highlights the lesson-type header, opens the shared popup 2 px below it, and sets
		// menuIndex to 1 so the item listener reads menuData2 and lessonTypeListId.
		case R.id.layout_2:
			iv_up_2.setVisibility(View.VISIBLE);
			iv_down_2.setVisibility(View.GONE);
			tv_2.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter2);
			popMenu.showAsDropDown(layout_2, 0, 2);
			menuIndex = 1;
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_1:
			iv_up_1.setVisibility(View.VISIBLE);
			iv_down_1.setVisibility(View.GONE);
			tv_1.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter1);
			popMenu.showAsDropDown(layout_1, 0, 2);
			menuIndex = 0;
			break;
		case R.id.layout_select:

			// A new sort popup is built on each click; its constructor dims the activity right
			// away.
			new ConfirmPopWindow(context).showAtBottom(iv_select);

			break;
		case R.id.iv_search:
			// The keyword is trimmed, so input of only spaces counts as blank and gets the toast.
			keyword = et_search.getText().toString().trim();
			if ("".equals(keyword)) {
				ToastUtil.showToast("请输入关键字");
			} else {
				progressBar.setVisibility(View.VISIBLE);
				// Only keyword and page are written, so any subject_id, type or sort key already
				// in params_condition is sent with this search. MyThread's reply (201) replaces
				// the grid contents.
				params_condition.put("keyword", keyword);
				params_condition.put("page", "1");
				tPage = 1;
				new Thread(new MyThread()).start();
			}
			break;
		}
	}

	/**
	 * Binds the views, wires the listeners, and starts both menu loads.
	 */
	protected void findView() {
		gv_class = (PullableGridView) findViewById(R.id.gv_class);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		et_search = (EditText) findViewById(R.id.et_search);
		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);

		iv_down_1 = (ImageView) findViewById(R.id.iv_down_1);
		iv_down_2 = (ImageView) findViewById(R.id.iv_down_2);
		iv_up_1 = (ImageView) findViewById(R.id.iv_up_1);
		iv_up_2 = (ImageView) findViewById(R.id.iv_up_2);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);

		iv_select = (ImageView) findViewById(R.id.iv_select);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		progressBar = (ProgressBar)findViewById(R.id.progress);

		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_select.setOnClickListener(this);
		// The two menu loads run in parallel; they fill separate lists, so the order of their
		// replies does not matter.
		new Thread(new GetSubjectListThread()).start();
		new Thread(new GetLessonTypeThread()).start();

		refresh_view.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down reruns the current search from page 1 through MyThread. refreshFinish
				// is called as soon as the thread starts, without waiting for its reply.
				params_condition.put("page", "1");
				tPage = 1;
				new Thread(new MyThread()).start();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Moves to the next page. Example: after a first page, tPage goes from 1 to 2 and
				// "page" becomes "2".
				tPage += 1;
				params_condition.remove("page");
				params_condition.put("page", String.valueOf(tPage));
				// A copy of the parameters, so later edits to params_condition by menu or sort
				// clicks do not change this request.
				final Map<String, String> pageParams = new HashMap<String, String>(params_condition);
				new Thread(new Runnable() {

					@Override
					public void run() {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The reply goes out as message 99, which appends rows. If the
								// post throws, no message is sent, and loadmoreFinish is not
								// reached for this pull.
								Message msg = Message.obtain();
								msg.what = 99;
								try {
									msg.obj = PostUtils
											.sendPostMsg(
													Constants.SEARCH_BY_KEYWORD_URL,
													pageParams);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();;
					}
				}).start();
			}
		});
		
		
		// Grid taps open the detail screen chosen in onItemClickListener.
		gv_class.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Posts params2 to the subject-list address and hands the reply to handler case 8. On an
	 * exception only the stack trace is printed, and the subject menu stays empty.
	 */
	private class GetSubjectListThread implements Runnable { //第一个pop的数据

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 8;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.SUBJECT_LIST_URL, params2);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Posts params_lesson_type to the course-list address and hands the reply to handler case 63.
	 * On failure the type menu stays empty.
	 */
	private class GetLessonTypeThread implements Runnable { //第二个pop的数据

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 63;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_COURSE_LIST_URL, params_lesson_type);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 初始化pop
	 */
	private void initPopMenu() {
		// Resets the menu lists before the adapters below are built on them.
		initMenuData();
		View contentView = View.inflate(this, R.layout.popwin_supplier_list,
				null);
		// The popup fills the screen below its anchor. The empty BitmapDrawable background is what
		// lets setOutsideTouchable dismiss it on a touch outside.
		popMenu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		popMenu.setFocusable(true);
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		// 默认第一个被选择
		tv_1.setTextColor(Color.parseColor("#ee5200"));
		// Resets both headers whichever menu was open, since only one popup serves both.
		popMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_1.setTextColor(Color.parseColor("#424242"));
				tv_2.setTextColor(Color.parseColor("#424242"));
				iv_down_1.setVisibility(View.VISIBLE);
				iv_down_2.setVisibility(View.VISIBLE);
				iv_up_1.setVisibility(View.GONE);
				iv_up_2.setVisibility(View.GONE);
			}
		});
		popListView = (ListView) contentView
				.findViewById(R.id.popwin_supplier_list_lv);
		// A tap on the bottom area of the popup closes it, the same as picking nothing.
		contentView.findViewById(R.id.popwin_supplier_list_bottom)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						popMenu.dismiss();
					}
				});
		// The adapters hold menuData1 and menuData2 themselves, so rows appended later by the
		// handler show up when onClick sets the adapter again on opening.
		menuAdapter1 = new SimpleAdapter(this, menuData1,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter2 = new SimpleAdapter(this, menuData2,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		// A pick clears the grid, records the filter in params_condition and resets the page, but
		// starts no request; the next search, sort or pull applies it. Example: picking type row 0
		// ("全部") sends type "-1".
		popListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				popMenu.dismiss();
				if (menuIndex == 0) { // 科目选择
					currentSort = menuData1.get(pos).get("name");
					tv_1.setText(currentSort);
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.put("subject_id", subjectListId.get(pos));
					tPage = 1;
				} else if (menuIndex == 1) {// 类别选择
					currentSort = menuData2.get(pos).get("name");
					tv_2.setText(currentSort);
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					params_condition.remove("type");
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.put("type", lessonTypeListId.get(pos));
					tPage = 1;
				}
			}
		});
	}

	/**
	 * Sort menu with three options: time, price and buy count. Each pick leaves only its own key
	 * among time, price and buy_number in params_condition, resets the page, and runs QueryThread,
	 * whose reply (202) appends to the cleared grid.
	 */
	class ConfirmPopWindow extends PopupWindow implements OnClickListener {
		private Context context;
		private TextView tv_select_1;// 按时间
		private TextView tv_select_2;// 按价格
		private TextView tv_select_3;// 按购买人数

		public ConfirmPopWindow(Context context) {
			super(context);
			this.context = context;
			initalize();
		}

		private void initalize() {
			View view = LayoutInflater.from(context).inflate(
					R.layout.confirm_dialog, null);
			tv_select_1 = (TextView) view.findViewById(R.id.tv_select_1);
			tv_select_2 = (TextView) view.findViewById(R.id.tv_select_2);
			tv_select_3 = (TextView) view.findViewById(R.id.tv_select_3);

			tv_select_1.setOnClickListener(this);
			tv_select_2.setOnClickListener(this);
			tv_select_3.setOnClickListener(this);
			setContentView(view);
			initWindow();
		}

		/**
		 * Width is 22% of the screen. Example: 1080 px wide gives (int) 237.6 = 237 px. The
		 * activity is dimmed to 0.6 alpha at construction, and alpha goes back to 1 on dismiss.
		 */
		private void initWindow() {
			DisplayMetrics d = context.getResources().getDisplayMetrics();
			setWidth((int) (d.widthPixels * 0.22));
			setHeight(LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			update();
			ColorDrawable dw = new ColorDrawable(0x00000000);
			setBackgroundDrawable(dw);
			backgroundAlpha((Activity) context, 0.6f);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha((Activity) context, 1f);
				}
			});
		}

		/**
		 * Casts its context to Activity, so the popup must be built from an Activity; here it is
		 * always the enclosing activity.
		 */
		public void backgroundAlpha(Activity context, float bgAlpha) {
			WindowManager.LayoutParams lp = context.getWindow().getAttributes();
			lp.alpha = bgAlpha;
			context.getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			context.getWindow().setAttributes(lp);
		}

		public void showAtBottom(View view) {
			// Centers the popup under the anchor view. Example: a 100 px anchor and a 237 px popup
			// give (100 - 237) / 2 = -68 with integer division.
			this.showAsDropDown(view,
					(view.getWidth() - getWidth()) / 2, 16);
		}

		/**
		 * Each branch checks the edit text, but the request sends the keyword that the last search
		 * stored in params_condition, so text typed since then is not sent.
		 */
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// This option clears the grid and drops the time key before checking the keyword, so a
			// blank keyword still empties the grid. The other two options check the keyword first.
			case R.id.tv_select_1:
				dismiss();
				mList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				params_condition.remove("time");
				if ("".equals(et_search.getText().toString().trim())) {
					ToastUtil.showToast("请输入关键字");
				} else {
					if (params_condition.containsKey("price")) {// 判断是否有了其他参数值
						params_condition.remove("price");
					}
					if (params_condition.containsKey("buy_number")) {
						params_condition.remove("buy_number");
					}
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.put("time", "1");
					progressBar.setVisibility(View.VISIBLE);
					// QueryThread reads params_condition, not tPage, so resetting tPage after
					// starting it does not change the request.
					new QueryThread().start();
					tPage = 1;
				}
				break;
			case R.id.tv_select_2:
				dismiss();
				if ("".equals(et_search.getText().toString().trim())) {
					ToastUtil.showToast("请输入关键字");
				} else {
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (params_condition.containsKey("time")) {// 判断是否有了其他参数值
						params_condition.remove("time");
					}
					if (params_condition.containsKey("buy_number")) {
						params_condition.remove("buy_number");
					}
					params_condition.remove("price");
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.put("price", "1");
					progressBar.setVisibility(View.VISIBLE);
					new QueryThread().start();
					tPage = 1;
				}

				break;
			case R.id.tv_select_3:
				dismiss();
				if ("".equals(et_search.getText().toString().trim())) {
					ToastUtil.showToast("请输入关键字");
				} else {
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (params_condition.containsKey("time")) {// 判断是否有了其他参数值
						params_condition.remove("time");
					}
					if (params_condition.containsKey("price")) {
						params_condition.remove("price");
					}
					params_condition.remove("buy_number");
					params_condition.remove("page");
					params_condition.put("page", "1");
					params_condition.put("buy_number", "1");
					progressBar.setVisibility(View.VISIBLE);
					new QueryThread().start();
					tPage = 1;
				}

				break;
			}
		}
	}

	/**
	 * Posts params_condition itself, not a copy, and hands the reply to handler case 202.
	 */
	private class QueryThread extends Thread {

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 202;
			try {
				msg.obj = PostUtils
						.sendPostMsg(
								Constants.SEARCH_BY_KEYWORD_URL,
								params_condition);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Created on the main thread, so every case runs on the UI thread and can touch views and
	 * mList. Each case parses msg.obj with fastjson, and its try block catches parse or null
	 * failures.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			// Appends the subject names and ids, then copies every collected name into menuData1
			// in the same order.
			case 8:// 获取下拉菜单(科目)
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = (GradeListItem) JSON.parseObject(
							msg.obj.toString(), GradeListItem.class);
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							subjectListName.add(gradeListItem.result.get(i).name);
							subjectListId.add(gradeListItem.result.get(i).id);
						}
						for (int i = 0; i < subjectListName.size(); i++) {// 遍历填充科目数组
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("name", subjectListName.get(i));
							menuData1.add(map1);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// "全部" is added first, so result item i ends up at position i + 1 in both type lists
			// and in menuData2.
			case 63:// 获取下拉菜单(课程类型)
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = (GradeListItem) JSON.parseObject(
							msg.obj.toString(), GradeListItem.class);
					if ("SUCCESS".equals(gradeListItem.errcode)) {

						// 给课程类型字符串赋值
						lessonTypeListId.add("-1");
						lessonTypeListName.add("全部");
						
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							lessonTypeListName.add(gradeListItem.result.get(i).name);
							lessonTypeListId.add(gradeListItem.result.get(i).id);
						}
						for (int i = 0; i < lessonTypeListName.size(); i++) {// 遍历填充课程类型数组
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("name", lessonTypeListName.get(i));
							menuData2.add(map1);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The grid is cleared before errcode is checked, so a failed or empty search leaves it
			// empty. An "all" count of "0" only shows a toast.
			case 201:// 关键字搜索结果
				progressBar.setVisibility(View.GONE);
				myCourseItem = new SearchLessonItem();
				try {
					myCourseItem = (SearchLessonItem) JSON.parseObject(
							msg.obj.toString(), SearchLessonItem.class);
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						if ("0".equals(myCourseItem.result.lesson_list.all)) {
							ToastUtil.showToast("没有查询到数据");
						} else {
							for (int i = 0; i < myCourseItem.result.lesson_list.data
									.size(); i++) {
								mList.add(myCourseItem.result.lesson_list.data
										.get(i));
							}
							// A keyword search always creates a new adapter. The sorted search
							// creates one if none exists yet. The load-more path reuses the adapter
							// and appends to mList, so it depends on an earlier search.
							adapter = new HomepageGvClassAdapter(context, mList);
							gv_class.setAdapter(adapter);
							gv_class.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtil.showToast(myCourseItem.errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("获取数据失败");
				}
				break;
			// Appends to mList, which the sort click already cleared. A zero count swaps the grid
			// area for layout_no_data, and a non-zero count swaps it back.
			case 202:// 排序后的搜索结果
				progressBar.setVisibility(View.GONE);
				myCourseItem = new SearchLessonItem();
				try {
					myCourseItem = (SearchLessonItem) JSON.parseObject(
							msg.obj.toString(), SearchLessonItem.class);
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						if ("0".equals(myCourseItem.result.lesson_list.all)) {
							refresh_view.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						} else {
							refresh_view.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
							for (int i = 0; i < myCourseItem.result.lesson_list.data
									.size(); i++) {
								mList.add(myCourseItem.result.lesson_list.data
										.get(i));
							}
							// Appends the new rows to the existing adapter, building one if no
							// search has yet, and redraws it in place.
							if (adapter == null) {
								adapter = new HomepageGvClassAdapter(context, mList);
								gv_class.setAdapter(adapter);
								gv_class.setVisibility(View.VISIBLE);
							}
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(myCourseItem.errmsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("获取数据失败");
				}
				break;
			// Appends the next page to mList and redraws the existing adapter; a zero count means
			// no more pages.
			case 99: // 加载更多页码
				myCourseItem = new SearchLessonItem();
				try {
					myCourseItem = (SearchLessonItem) JSON.parseObject(
							msg.obj.toString(), SearchLessonItem.class);
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						if ("0".equals(myCourseItem.result.lesson_list.all)) {
							ToastUtil.showToast("数据已加载完");
						} else {
							for (int i = 0; i < myCourseItem.result.lesson_list.data
									.size(); i++) {
								mList.add(myCourseItem.result.lesson_list.data
										.get(i));
							}
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
							myCourseItem.result.lesson_list.data.size();
						}
					} else {
						ToastUtil.showToast(myCourseItem.errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try block, so the load-more footer is closed whether or not the
				// reply parsed.
				refresh_view.loadmoreFinish(0);

				break;
			}
		};
	};
	/**
	 * position indexes mList. The course type "0" to "5" picks one of six detail screens, and each
	 * one receives the row's guid and id as course_id; any other type value opens nothing.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String type = mList.get(position).type;
			// 按课程类型打开对应的详情页
			switch (type) {
			case "0":
				Intent intent_type_0 = new Intent(context,
						DetailLessonAcitivity1.class);
				intent_type_0.putExtra("guid", mList.get(position).guid);
				intent_type_0.putExtra("course_id", mList.get(position).id);
				startActivity(intent_type_0);
				break;
			case "1":
				Intent intent_type_1 = new Intent(context,
						DetailLessonAcitivity2.class);
				intent_type_1.putExtra("guid", mList.get(position).guid);
				intent_type_1.putExtra("course_id", mList.get(position).id);
				startActivity(intent_type_1);
				break;
			case "2":
				Intent intent_type_2 = new Intent(context,
						DetailLessonAcitivity3.class);
				intent_type_2.putExtra("guid", mList.get(position).guid);
				intent_type_2.putExtra("course_id", mList.get(position).id);
				startActivity(intent_type_2);
				break;
			case "3":
				Intent intent_type_3 = new Intent(context,
						DetailLessonAcitivity4.class);
				intent_type_3.putExtra("guid", mList.get(position).guid);
				intent_type_3.putExtra("course_id", mList.get(position).id);
				startActivity(intent_type_3);
				break;
			case "4":
				Intent intent_type_4 = new Intent(context,
						DetailLessonAcitivity5.class);
				intent_type_4.putExtra("guid", mList.get(position).guid);
				intent_type_4.putExtra("course_id", mList.get(position).id);
				startActivity(intent_type_4);
				break;
			case "5":
				Intent intent_type_5 = new Intent(context,
						DetailLessonAcitivity6.class);
				intent_type_5.putExtra("guid", mList.get(position).guid);
				intent_type_5.putExtra("course_id", mList.get(position).id);
				startActivity(intent_type_5);
				break;
			}
		}
	};
	/**
	 * 按关键字搜索，并用结果重新填充列表
	 */
	private class MyThread implements Runnable {

		/**
		 * Posts params_condition and hands the reply to handler case 201. If the post throws, no
		 * message is sent, and the progress bar shown by the caller stays visible.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
				msg.obj = PostUtils
						.sendPostMsg(
								Constants.SEARCH_BY_KEYWORD_URL,
								params_condition);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
