/*
 * Shows a course grid that can be filtered, sorted and paged, with a banner carousel above it.
 * onCreate builds the request map params_condition from the title and subject_id extras. findView
 * then starts background posts for the first course page, the banner images and the grade,
 * subject, textbook and lesson-type lists. Each worker posts its raw reply to the handler under
 * its own message code, and the handler parses it on the main thread into mList, the carousel or
 * the menu lists. The menus and the sort popup edit params_condition, clear mList and start
 * QueryThread; pull-down and pull-up move tPage and the page key.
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
import com.edu.ljl.kt.adapter.HomepageGvClassAdapter;
import com.edu.ljl.kt.bean.BannerItem;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.MyCourseItem;
import com.edu.ljl.kt.bean.childbean.CourseDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyPagerGalleryView;
import com.edu.ljl.kt.view.PullToRefreshLayout;
import com.edu.ljl.kt.view.PullableGridView;
import com.edu.ljl.kt.view.webview.WebViewActivity;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the sort button, the five menu tabs and the back button.
 * onClick tells them apart by view id.
 */
public class TestActivity2 extends BaseActivity implements View.OnClickListener {

	private Context context;
	/**
	 * Receives the carousel's page dots. Both gallery.start calls pass it together with the
	 * selected and unselected dot drawables.
	 */
	private LinearLayout ovalLayout;// 轮播点
	private PullableGridView gv_class;
	private PullToRefreshLayout refresh_view;
	private MyPagerGalleryView gallery;
	
	/**
	 * Holds the last parsed course-list reply. Cases 99, 201 and 202 of the handler each replace
	 * it.
	 */
	private MyCourseItem myCourseItem;
	private BannerItem bannerItem;// 轮播图item
	/**
	 * Reused to parse the grade, subject, textbook and lesson-type replies, because all four are
	 * read as the same GradeListItem shape.
	 */
	private GradeListItem gradeListItem;
	
	private TextView tv_title;
	private LinearLayout layout_select,layout_1, layout_2, layout_3, layout_4,
			layout_5, layout_no_data;
	/**
	 * Down and up arrow pairs. Pair n is switched when tab n+1 opens, and opening tab 1 switches
	 * none. popMenu's dismiss listener puts every pair back to the down state.
	 */
	private ImageView iv_select, iv_down_1, iv_down_2, iv_down_3, iv_down_4,
	iv_up_1, iv_up_2, iv_up_3, iv_up_4;
	/**
	 * Tab captions. A menu pick writes the chosen row name into its tab, and the first menu's rows
	 * reset the other tabs to their default captions.
	 */
	private TextView tv_1,tv_2, tv_3, tv_4, tv_5;
	private ProgressBar progressBar;// 进度条

	/**
	 * Stays null until a 201 or 202 reply with courses creates it. Case 99 uses it as it is.
	 */
	private HomepageGvClassAdapter adapter;
	private Intent intent;

	/**
	 * Query for the course list. MyThread and QueryThread read this map directly, and load-more
	 * sends a copy of it. The keys used here are type, section_id, subject_id, grade_id,
	 * material_id, time, price, buy_number and page.
	 */
	private Map<String, String> params_condition;
	private Map<String, String> params;
	/**
	 * Body of the banner request only. onCreate sets its type to 1.
	 */
	private Map<String, String> params2;
	/**
	 * One map shared by the grade, subject, textbook and lesson-type requests. onCreate fills it
	 * before calling findView, because findView starts the threads that read it.
	 */
	private Map<String, String> params3;

		// 获取课程列表
	private List<CourseDataItem> mList = new ArrayList<CourseDataItem>();
	// 获取图片地址列表
	private List<String> imageUrls = new ArrayList<String>();
	// 轮播图ID集合
	private int[] imageId = { R.drawable.icon_default};
	/**
	 * Five empty captions, handed to both gallery.start calls.
	 */
	private String[] txtViewpager = { "", "", "", "", "" };

	// 自定义弹出列表
	private PopupWindow popMenu;
	/**
	 * Each adapter binds one menu data list and maps its name key to the row text. menuAdapter1
	 * shows the fixed reset list, 2 grades, 3 lesson types, 4 textbooks and 5 subjects.
	 */
	private SimpleAdapter menuAdapter1,menuAdapter2, menuAdapter3, menuAdapter4;
	private SimpleAdapter menuAdapter5;
	/**
	 * Rows of the popup lists, one map with a name key per row. menuData2 to menuData5 start
	 * empty, and the handler appends to them when the list replies arrive. Their row order matches
	 * the parallel id lists, so a row position is also an index into those lists.
	 */
	private List<Map<String, String>> menuData1; 
	private List<Map<String, String>> menuData2; 
	private List<Map<String, String>> menuData3; 
	private List<Map<String, String>> menuData4; 
	private List<Map<String, String>> menuData5; 
	/**
	 * The single list inside popMenu. onClick swaps its adapter, so one menu shows at a time.
	 */
	private ListView popListView;
	/**
	 * Set by onClick to 0 to 4 for the tab whose menu is open. The row listener reads it to know
	 * which filter a tapped row changes.
	 */
	private int menuIndex = 0;// 所选菜单项的下标
	/**
	 * Labels of the first menu. A tapped row copies its label into tv_1.
	 */
	private String[] menuStr1,menuStr1_id;

	/**
	 * Filled together from the grade reply, so position i holds the name, grade id and section id
	 * of the same grade. One menu row position therefore picks a matching grade_id and section_id.
	 */
	private List<String> gradeListName = new ArrayList<String>();
	private List<String> gradeListId = new ArrayList<String>();
	private List<String> sectionListId = new ArrayList<String>();
	/**
	 * Parallel subject names and ids, aligned with the rows of menuData5.
	 */
	private List<String> subjectListName = new ArrayList<String>();
	private List<String> subjectListId = new ArrayList<String>();
	/**
	 * Parallel textbook names and ids, aligned with the rows of menuData4.
	 */
	private List<String> teachVersionListName = new ArrayList<String>();
	private List<String> teachVersionListId = new ArrayList<String>();
	/**
	 * Parallel lesson-type names and ids, aligned with menuData3. Once filled, index 0 holds the
	 * added 全部 entry with id -1, and the server's types follow it.
	 */
	private List<String> lessonTypeListName = new ArrayList<String>();
	private List<String> lessonTypeListId = new ArrayList<String>();
	
	/**
	 * Kept equal to the page key. The filter, sort and refresh paths reset it to 1, and onLoadMore
	 * bumps it.
	 */
	private int tPage = 1;// 跳转页数，默认跳转到第1页
	private int timeInterval = 3000;// banner广告轮播时间间隔
	/**
	 * Name of the last row picked in menus 2 to 5. It is only used to set that tab's text.
	 */
	private String currentSort;// 当前筛选项
	/**
	 * Read from the intent. It is sent as subject_id only when the title is 数学 or 英语.
	 */
	private String subject_id;
	/**
	 * Banner image urls in reply order, built from imageUrls for the second gallery.start.
	 */
	private String[] pic_urls;

	/**
	 * Builds the request maps before findView, because findView starts the workers that read them
	 * at once. Builds the menus after findView, because initPopMenu colors tv_1, which findView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_supplier_list_2);
		context = this;
		intent = getIntent();
		// 获取条件集合
		 params_condition = new HashMap<String, String>();
		 
		// 添加公共请求参数
		 params_condition.put("type", "-1");// 课程类型（0-一对一；1-小组一对多；2-在线大班课；3-线下班课；4-精品小班课；5-超级大班课）
		
		// 根据页面的不同添加不同的请求参数
		String title = intent.getStringExtra("title");
		subject_id = intent.getStringExtra("subject_id");
		// The title extra chooses the extra filters. A null title makes this String switch throw a
		// NullPointerException, and a title with no case keeps only type -1. For example, 初中 adds
		// section_id 9 beside type -1, and 数学 adds the subject_id extra as given.
		switch(title){
		case "一对一":
				params_condition.remove("type");// 移除公共请求参数
				params_condition.put("type", "0");// 课程类型（0-一对一；1-小组一对多；2-在线大班课；3-线下班课；4-精品小班课；5-超级大班课）
				break;
		case "高中":
			params_condition.put("section_id", "10");
			break;
		case "初中":
			params_condition.put("section_id", "9");
			break;
		case "小学":
			params_condition.put("section_id", "8");
			break;
		case "兴趣":
			// Writes -1 again, so type stays as it was set above.
			params_condition.put("type", "-1");// 课程类型（0-一对一；1-小组一对多；2-在线大班课；3-线下班课；4-精品小班课；5-超级大班课）
			break;
		case "艺术":
			params_condition.put("type", "-1");// 课程类型（0-一对一；1-小组一对多；2-在线大班课；3-线下班课；4-精品小班课；5-超级大班课）
			break;
		case "数学":
			params_condition.put("subject_id", subject_id);
			break;
		case "英语":
			params_condition.put("subject_id", subject_id);
			break;
		}
		
		params = new HashMap<String, String>();
		params2= new HashMap<String, String>();// 获取广告图片列表
		
		// Applies to every title, so the first request sorts by time and asks for page 1.
		params_condition.put("time", "1");// 动态参数
		params_condition.put("page", "1");// 动态参数
		params2.put("type", "1");// 获取广告图片列表
		
		params3= new HashMap<String, String>();// 获取筛选列表
		params3.put("type", "1");

		// 初始化控件
		findView();
		// 初始化数据
		initMenuData();
		initPopMenu();
	}

	/**
	 * Creates fresh menu data lists and resets menuIndex. It runs twice, from onCreate and from
	 * initPopMenu. The handler fills the lists from the second call, which the adapters bind,
	 * because handler messages are only handled after onCreate returns.
	 */
	private void initMenuData(){
		// 初始化弹出式菜单上部中间部分数据
		menuData1 = new ArrayList<Map<String, String>>();
		menuStr1 = new String[] { "全部课程","全部学段","全部科目","全部教材" };
		menuStr1_id = new String[] { "-1", "-1", "-1", "-1" };
		int len = menuStr1.length;
		for (int i = 0; i < len; i++) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", menuStr1[i]);
			menuData1.add(map1);
		}
		menuData2 = new ArrayList<Map<String, String>>();
		menuData3 = new ArrayList<Map<String, String>>();
		menuData4 = new ArrayList<Map<String, String>>();
		menuData5 = new ArrayList<Map<String, String>>();

		// 初始化默认筛选项
		menuIndex = 0;
	}
	
	/**
	 * Opens the matching menu under its tab and records menuIndex. The tab text gets the highlight
	 * color, and for tabs 2 to 5 the up arrow replaces the down arrow. popMenu's dismiss listener
	 * undoes both.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			// 返回上一个页面
			finish();
			break;
		case R.id.layout_select:// 弹出自定义提示框
			// Builds a new sort popup on each tap. Building it dims the activity window at once,
			// and dismissing it restores full opacity.
			new ConfirmPopWindow(context).showAtBottom(iv_select);
			break;
		case R.id.layout_1:// 菜单栏第一个
			tv_1.setTextColor(Color.parseColor("#ee5200"));
			popListView.setAdapter(menuAdapter1);
			popMenu.showAsDropDown(layout_1, 0, 2);
			menuIndex = 0;
			break;
		case R.id.layout_2:// 菜单栏第二个
			// 切换上下拉图标
			iv_up_1.setVisibility(View.VISIBLE);
			iv_down_1.setVisibility(View.GONE);
			tv_2.setTextColor(Color.parseColor("#ee5200"));
			// 加载数据
			popListView.setAdapter(menuAdapter2);
			// 弹出popWindow
			popMenu.showAsDropDown(layout_2, 0, 2);
			menuIndex = 1;
			break;
		case R.id.layout_3:// 菜单栏第三个
			// 切换上下拉图标
			iv_up_2.setVisibility(View.VISIBLE);
			iv_down_2.setVisibility(View.GONE);
			tv_3.setTextColor(Color.parseColor("#ee5200"));
			// 加载数据
			popListView.setAdapter(menuAdapter3);
			popMenu.showAsDropDown(layout_3, 0, 2);
			menuIndex = 2;
			break;
		case R.id.layout_4:// 菜单栏第四个
			// 切换上下拉图标
			iv_up_3.setVisibility(View.VISIBLE);
			iv_down_3.setVisibility(View.GONE);
			tv_4.setTextColor(Color.parseColor("#ee5200"));
			// 加载数据
			popListView.setAdapter(menuAdapter4);
			popMenu.showAsDropDown(layout_4, 0, 2);
			menuIndex = 3;
			break;
		case R.id.layout_5:// 菜单栏第五个
			// 切换上下拉图标
			iv_up_4.setVisibility(View.VISIBLE);
			iv_down_4.setVisibility(View.GONE);
			tv_5.setTextColor(Color.parseColor("#ee5200"));
			// 加载数据
			popListView.setAdapter(menuAdapter5);
			popMenu.showAsDropDown(layout_5, 0, 2);
			menuIndex = 4;
			break;
		}

	}

	/**
	 * Looks up the views, starts the carousel and the six network workers, and wires the grid,
	 * banner and pull listeners. The worker replies can arrive in any order; each goes to its own
	 * handler case. The first course page comes back as 201, the banner as 2, and the grade,
	 * subject, textbook and lesson-type lists as 7, 8, 9 and 63.
	 */
	protected void findView() {
		gv_class = (PullableGridView) findViewById(R.id.gv_class);
		// 菜单项
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		// 暂无相关课程
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		// 下拉图标
		iv_down_1 = (ImageView) findViewById(R.id.iv_down_1);
		iv_down_2 = (ImageView) findViewById(R.id.iv_down_2);
		iv_down_3 = (ImageView) findViewById(R.id.iv_down_3);
		iv_down_4 = (ImageView) findViewById(R.id.iv_down_4);
		// 上拉图标
		iv_up_1 = (ImageView) findViewById(R.id.iv_up_1);
		iv_up_2 = (ImageView) findViewById(R.id.iv_up_2);
		iv_up_3 = (ImageView) findViewById(R.id.iv_up_3);
		iv_up_4 = (ImageView) findViewById(R.id.iv_up_4);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		gallery = (MyPagerGalleryView) findViewById(R.id.adgallery);
		// Starts the carousel with the single default drawable and no urls. This shows something
		// until the banner reply restarts the carousel with the server images.
		gallery.start(context, null, imageId, timeInterval, ovalLayout,
				R.drawable.icon_dot_pre, R.drawable.icon_dot_nor, null,
				txtViewpager);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(intent.getStringExtra("title"));
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layout_4.setOnClickListener(this);
		layout_5.setOnClickListener(this);
		layout_select.setOnClickListener(this);

		/**
		 * 开启网络请求
		 */
		// 获取课程列表
		new Thread(new MyThread()).start();
		// 获取Banner图片
		new Thread(new GetAdMsgThread1()).start();
		// 获取年级列表
		new Thread(new GetGradeThread()).start();
		// 获取学科列表
		new Thread(new GetSubjectListThread()).start();
		// 获取教材（教学版本）列表
		new Thread(new GetTeachVersionThread()).start();
		// 获取课程（课程类型）列表
		new Thread(new GetLessonTypeThread()).start();
		// 图片轮播用到
		gallery.startTimer();

		// 给列表中的子项添加OnItemClickListener监听器
		gv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens the detail screen chosen by the course's type and passes guid and course_id.
			// position indexes mList, which is also the list the adapter shows.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据列表中的子项的类型，判断点击之后的跳转。
				// type,课程类型(0.一对一;1.小组一对多;2.在线大班课;3.线下班课;4.精品小班课;5.超级大班课)
				String type = mList.get(position).type;
				// 对应课程的guid编码。
				String guid = mList.get(position).guid;
				// 每个课程项的ID
				String course_id = mList.get(position).id;

				// Types "0" to "5" map in order to DetailLessonAcitivity1 to
				// DetailLessonAcitivity6. Any other value opens nothing, and a null type makes
				// this String switch throw.
				switch (type) {
				case "0":
					// 一对一
					Intent intent_type_0 = new Intent(context,
							DetailLessonAcitivity1.class);
					intent_type_0.putExtra("guid", guid);
					intent_type_0.putExtra("course_id", course_id);
					startActivity(intent_type_0);
					break;
				case "1":
					// 小组一对多课程
					Intent intent_type_1 = new Intent(context,
							DetailLessonAcitivity2.class);
					intent_type_1.putExtra("guid", guid);
					intent_type_1.putExtra("course_id", course_id);
					startActivity(intent_type_1);
					break;
				case "2":
					// 在线大班课
					Intent intent_type_2 = new Intent(context,
							DetailLessonAcitivity3.class);
					intent_type_2.putExtra("guid", guid);
					intent_type_2.putExtra("course_id", course_id);
					startActivity(intent_type_2);
					break;
				case "3":
					// 线下班课
					Intent intent_type_3 = new Intent(context,
							DetailLessonAcitivity4.class);
					intent_type_3.putExtra("guid", guid);
					intent_type_3.putExtra("course_id", course_id);
					startActivity(intent_type_3);
					break;
				case "4":
					// 精品小班课
					Intent intent_type_4 = new Intent(context,
							DetailLessonAcitivity5.class);
					intent_type_4.putExtra("guid", guid);
					intent_type_4.putExtra("course_id", course_id);
					startActivity(intent_type_4);
					break;
				case "5":
					// 超级大班课
					Intent intent_type_5 = new Intent(context,
							DetailLessonAcitivity6.class);
					intent_type_5.putExtra("guid", guid);
					intent_type_5.putExtra("course_id", course_id);
					startActivity(intent_type_5);
					break;
				}
			}
		});

		// banner滚动广告栏监听
		gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// curIndex indexes bannerItem.result directly; the images were added in result
				// order, so the clicked image and its url line up. An empty url gives a toast
				// instead of opening the web view. The default image, shown until the banner
				// list has come, opens nothing.
				if (bannerItem == null || bannerItem.result == null) {
					return;
				}
				if (!"".equals(bannerItem.result.get(curIndex).url)) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("mTitle", "");
					intent.putExtra("mUrl", bannerItem.result.get(curIndex).url);
					startActivity(intent);
				} else {
					ToastUtil.showToast("没有链接地址");
				}
			}
		});

		// 上拉加载及下拉刷新操作
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// 下拉刷新
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resets to page 1 and reloads through QueryThread, whose 202 reply refills the
				// cleared mList. refreshFinish runs right away, so the pull header closes without
				// waiting for that reply.
				mList.clear();
				params_condition.put("page", "1");
				tPage = 1;
				new Thread(new QueryThread()).start();
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			// 上拉加载
			@Override
			public void onLoadMore(
					final PullToRefreshLayout pullToRefreshLayout) {

				// Bumps tPage and writes it as the page value; after two load-mores tPage is 3 and
				// page is "3". The reply comes back as code 99 and is appended to mList; a failed
				// reply takes tPage back, so the next pull asks for the same page.
				// 更改当前页数
				tPage += 1;
				// 修改条件集合中的page页数,每次自加1
				params_condition.remove("page");
				params_condition.put("page", String.valueOf(tPage));
				// The worker gets its own copy of the conditions, so filter taps made while this
				// request is out do not change what it sends.
				final Map<String, String> query = new HashMap<String, String>(params_condition);
				// The outer thread only starts the inner one, and the inner one does the post.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 开启线程跳转
						new Thread(new Runnable() {

							@Override
							public void run() {
								// If sendPostMsg throws, no message is sent, so case 99 never runs
								// and loadmoreFinish is not called for this pull.
								Message msg = Message.obtain();
								msg.what = 99;
								try {
									msg.obj = PostUtils
											.sendPostMsg(
													Constants.GET_MOVE_COURSE_LIST_URL,
													query);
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
	 * 停止轮播图计时
	 */
	@Override
	public void onStop() {
		// 停止轮播方法
		gallery.stopTimer();
		// The banner timer is stopped before the activity stops, so it does not keep firing while
		// the screen is hidden. onStart starts it again.
		super.onStop();
	}

	/**
	 * onStart follows onCreate, so on first launch this startTimer runs after the call made in
	 * findView.
	 */
	@Override
	public void onStart() {
		super.onStart();
		gallery.startTimer();
	}
		
	/**
	 * 初始化弹出菜单
	 */
	private void initPopMenu() {
		// Replaces the lists made by onCreate's own call. The adapters below are built over these
		// new lists.
		initMenuData();
		View contentView = View.inflate(this, R.layout.popwin_supplier_list,
				null);

		// Sized MATCH_PARENT both ways. With outside touches, focus and a background drawable set,
		// taps outside it and the back key close it, and so does a tap on the bottom view wired
		// below.
		popMenu = new PopupWindow(contentView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(new BitmapDrawable());// 加上这一句，不然点击屏幕空白处消失不了

		// 获取焦点
		popMenu.setFocusable(true);
		// 自定义Pop窗口进出动画
		popMenu.setAnimationStyle(R.style.popwin_anim_style);

		tv_1.setTextColor(Color.parseColor("#ee5200"));
		// 添加消失监听
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Resets all five tab texts to the normal color and all four arrow pairs to the down
			// state, whichever menu was open.
			@Override
			public void onDismiss() {
				tv_1.setTextColor(Color.parseColor("#424242"));
				tv_2.setTextColor(Color.parseColor("#424242"));
				tv_3.setTextColor(Color.parseColor("#424242"));
				tv_4.setTextColor(Color.parseColor("#424242"));
				tv_5.setTextColor(Color.parseColor("#424242"));
				// 显示下拉图标
				iv_down_1.setVisibility(View.VISIBLE);
				iv_down_2.setVisibility(View.VISIBLE);
				iv_down_3.setVisibility(View.VISIBLE);
				iv_down_4.setVisibility(View.VISIBLE);
				// 隐藏上拉图标
				iv_up_1.setVisibility(View.GONE);
				iv_up_2.setVisibility(View.GONE);
				iv_up_3.setVisibility(View.GONE);
				iv_up_4.setVisibility(View.GONE);
			}
		});

		popListView = (ListView) contentView
				.findViewById(R.id.popwin_supplier_list_lv);
		View viewBottom = contentView
				.findViewById(R.id.popwin_supplier_list_bottom);
		viewBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 隐藏popWindow
				popMenu.dismiss();
			}

		});

		// All five adapters share the row layout and bind the name key to listview_popwind_tv.
		// Because each one holds its menu data list itself, rows the handler appends later show up
		// when that adapter is next set on popListView.
		menuAdapter1 = new SimpleAdapter(this, menuData1,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter2 = new SimpleAdapter(this, menuData2,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter3 = new SimpleAdapter(this, menuData3,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter4 = new SimpleAdapter(this, menuData4,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter5 = new SimpleAdapter(this, menuData5,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });

		// Turns a tapped row into a filter change for the open menu. It then reloads page 1
		// through QueryThread, with mList cleared and the progress bar shown. pos indexes both the
		// menu's data list and its parallel id list.
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// 首先关闭窗口
				popMenu.dismiss();
				
				// The first menu only removes conditions. Row 0 drops all of them; rows 1 to 3
				// drop the grade and section, subject, or textbook filter and reset that tab's
				// caption.
				if (menuIndex == 0) {
					// 清空条件
						mList.clear();
						// 设置头部信息的值
						switch(pos){
						case 0:// 全部课程
								tv_1.setText(menuStr1[0]);
								// 清空条件参数
								params_condition.clear();
								// 更新条件参数
								params_condition.put("page", "1");// 动态参数
								// The next put replaces this value, so type ends as -1.
								params_condition.put("type", "1");
								
								// 全部课程
								params_condition.put("type", "-1");
								tv_2.setText("年级");
								tv_3.setText("课程类型");
								tv_4.setText("教材版本");
								tv_5.setText("学习科目");
							break;
						case 1:
							// 全部学段
							tv_1.setText(menuStr1[1]);
							tv_2.setText("年级");
							// 刪除所影响的内容
							if(params_condition.containsKey("grade_id")){
								params_condition.remove("grade_id");
							}
							if(params_condition.containsKey("section_id")){
								params_condition.remove("section_id");
							}
							params_condition.remove("page");
							params_condition.put("page", "1");// 动态参数
							
							break;
						case 2:
							// 全部科目
							tv_1.setText(menuStr1[2]);
							tv_5.setText("学习科目");
							// 刪除所影响的内容
							params_condition.remove("page");
							params_condition.put("page", "1");// 动态参数
							if(params_condition.containsKey("subject_id")){
								params_condition.remove("subject_id");
							}
							break;
						case 3:
							// 全部教材
							tv_1.setText(menuStr1[3]);
							tv_4.setText("教材版本");
							// 刪除所影响的内容
							params_condition.remove("page");
							params_condition.put("page", "1");// 动态参数
							if(params_condition.containsKey("material_id")){
								params_condition.remove("material_id");
							}
							break;
						}
						progressBar.setVisibility(View.VISIBLE);
						// tPage is only read by onLoadMore on the main thread. Setting it after
						// this thread starts still takes effect before the next pull-up.
						new Thread(new QueryThread()).start();
						// 跳转到第一页
						tPage = 1;
				} else if (menuIndex == 1) {
					// 获取当前点击条目
					currentSort = menuData2.get(pos).get("name");
					// grade_id and section_id are taken from the same position, so a grade stays
					// paired with its section. Row 2, for example, sends gradeListId[2] and
					// sectionListId[2].
					tv_2.setText(currentSort);
					// 重新清空数据
					mList.clear();
					// 年级
					params_condition.put("grade_id", gradeListId.get(pos));// 年级ID
					// 学段
					params_condition.put("section_id", sectionListId.get(pos));// 学段ID
					// 刪除所影响的内容
					params_condition.remove("page");
					params_condition.put("page", "1");// 动态参数
					// 显示进度条
					progressBar.setVisibility(View.VISIBLE);
					// 开启线程区跳转数据
					new Thread(new QueryThread()).start();
					// 跳转到第一页
					tPage = 1;
				} else if (menuIndex == 2) {
					// 获取当前点击条目
					currentSort = menuData3.get(pos).get("name");
					// Row 0 is the added 全部 entry, so picking it sends type -1, the value the
					// all-courses reset also uses.
					tv_3.setText(currentSort);
					// 重新清空数据
					mList.clear();
					// 刪除所影响的内容
					params_condition.remove("type");
					params_condition.remove("page");
					params_condition.put("page", "1");// 动态参数
					// 课程类型
					params_condition.put("type", lessonTypeListId.get(pos));// 课程类型ID
					// 显示进度条
					progressBar.setVisibility(View.VISIBLE);
					// 开启线程区跳转数据
					new Thread(new QueryThread()).start();
					// 跳转到第一页
					tPage = 1;
				} else if (menuIndex == 3) {
					// 获取当前点击条目
					currentSort = menuData4.get(pos).get("name");
					tv_4.setText(currentSort);
					// 重新清空数据
					mList.clear();
					// 刪除所影响的内容
					params_condition.remove("page");
					params_condition.put("page", "1");// 动态参数
					// 教材
					params_condition.put("material_id", teachVersionListId.get(pos));// 教材ID
					// 显示进度条
					progressBar.setVisibility(View.VISIBLE);
					// 开启线程区跳转数据
					new Thread(new QueryThread()).start();
					// 跳转到第一页
					tPage = 1;
				} else if (menuIndex == 4) {
					// 获取当前点击条目
					currentSort = menuData5.get(pos).get("name");
					// subject_id may have come from the intent for 数学 or 英语; a pick here replaces
					// it.
					tv_5.setText(currentSort);
					// 重新清空数据
					mList.clear();
					// 刪除所影响的内容
					params_condition.remove("page");
					params_condition.put("page", "1");// 动态参数
					// 科目
					if(params_condition.containsKey("subject_id")){
						params_condition.remove("subject_id");
					}
					params_condition.put("subject_id", subjectListId.get(pos));// 科目ID
					// 显示进度条
					progressBar.setVisibility(View.VISIBLE);
					// 开启线程区跳转数据
					new Thread(new QueryThread()).start();
					// 跳转到第一页
					tPage = 1;
				}
			}
		});
	}

	/**
	 * 排序方式选择弹窗
	 * 
	 */
	class ConfirmPopWindow extends PopupWindow implements
			View.OnClickListener {
		private Context context;
		private TextView tv_select_1,tv_select_2,tv_select_3;

		/**
		 * Builds the whole popup in the constructor, including dimming the activity window. The
		 * screen therefore dims as soon as onClick creates the popup, before showAtBottom places
		 * it.
		 */
		public ConfirmPopWindow(Context context) {
			super(context);
			this.context = context;
			initalize();// 初始化PopWindow
		}

		private void initalize() {
			View view = LayoutInflater.from(context).inflate(
					R.layout.confirm_dialog, null);
			tv_select_1 = (TextView)view.findViewById(R.id.tv_select_1);
			tv_select_2 = (TextView)view.findViewById(R.id.tv_select_2);
			tv_select_3 = (TextView)view.findViewById(R.id.tv_select_3);
			tv_select_1.setOnClickListener(this);
			tv_select_2.setOnClickListener(this);
			tv_select_3.setOnClickListener(this);
			setContentView(view);
			initWindow();
		}

		// 初始化窗口
		private void initWindow() {
			DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率

			// The width is 22% of the screen width, truncated. A 1080 px screen gives 1080 × 0.22
			// = 237.6, so 237 px. The height follows the content.
			this.setWidth((int) (d.widthPixels * 0.22));
			this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			update();
			ColorDrawable dw = new ColorDrawable(0000000000);// 0x00000000
			setBackgroundDrawable(dw);// 设置弹出窗体的背景
			// Lowers the activity window to 0.6 alpha while the popup exists. The dismiss listener
			// below sets it back to 1.0.
			backgroundAlpha((Activity) context, 0.6f); // 当popWindow出现时改变屏幕背景的透明度
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha((Activity) context, 1.0f);// 还原屏幕背景透明度
				}
			});

		}

		// 定义popWindow出现时背景改变，消失时背景恢复 改变屏幕背景透明度
		public void backgroundAlpha(Activity context, float bgAlpha) {
			// Edits the activity window's attributes and writes them back. FLAG_DIM_BEHIND is
			// added on every call and is not cleared here.
			WindowManager.LayoutParams lp = ((Activity) context).getWindow()
					.getAttributes();
			lp.alpha = bgAlpha;
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			((Activity) context).getWindow().setAttributes(lp);
		}

		// 设置底部居中
		public void showAtBottom(View view) {

			// The x offset is half the width difference. With a 100 px anchor and a 237 px popup,
			// (100 − 237) / 2 is −68 after integer division, so the popup moves 68 px left and 16 px
			// down, centred under the anchor.
			showAsDropDown(view,
					(view.getWidth() - this.getWidth()) / 2,
					16);

		}

		/**
		 * Each option keeps exactly one of time, price and buy_number, set to 1, and removes the
		 * other two. It then reloads page 1 with mList cleared. dismiss runs first, which also
		 * restores the window alpha.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_select_1:// 仅时间排序
				dismiss();
				mList.clear();
				params_condition.remove("time");
				// 刪除所影响的内容
				if(params_condition.containsKey("price")){
					params_condition.remove("price");
				}
				if(params_condition.containsKey("buy_number")){
					params_condition.remove("buy_number");
				}
				// 同步请求参数
				params_condition.remove("page");
				params_condition.put("page", "1");// 动态参数
				params_condition.put("time", "1");// 动态参数
				// 显示进度条
				progressBar.setVisibility(View.VISIBLE);
				// 开启线程区跳转数据
				new Thread(new QueryThread()).start();
				// 跳转到第一页
				tPage = 1;
				break;
			case R.id.tv_select_2:// 价格排序
				dismiss();
				mList.clear();
				 // 刪除所影响的内容
				if(params_condition.containsKey("time")){
					params_condition.remove("time");
				}
				if(params_condition.containsKey("buy_number")){
					params_condition.remove("buy_number");
				}
				// 同步请求参数
				params_condition.remove("price");// 小于0则代表由高到低排序;大于0代表由低到高排序;等于0则代表无此参数
				params_condition.remove("page");
				params_condition.put("page", "1");// 动态参数
				params_condition.put("price", "1");// 动态参数
				// 显示进度条
				progressBar.setVisibility(View.VISIBLE);
				// 开启线程区跳转数据
				new Thread(new QueryThread()).start();
				// 跳转到第一页
				tPage = 1;
				break;
			case R.id.tv_select_3:// 按学生人数排序
				dismiss();
				mList.clear();
				 // 刪除所影响的内容
				if(params_condition.containsKey("time")){
					params_condition.remove("time");
				}
				if(params_condition.containsKey("price")){
					params_condition.remove("price");
				}
				// 同步请求参数
				params_condition.remove("buy_number");// 小于0则代表由高到低排序;大于0代表由低到高排序;等于0则代表无此参数
				params_condition.remove("page");
				params_condition.put("page", "1");// 动态参数
				params_condition.put("buy_number", "1");// 动态参数
				// 显示进度条
				progressBar.setVisibility(View.VISIBLE);
				// 开启线程区跳转数据
				new Thread(new QueryThread()).start();
				// 跳转到第一页
				tPage = 1;
				break;
			}
		}
	}
	
	/**
	 * 获取课程列表初始数据
	 * 
	 */
	private class MyThread implements Runnable {
		/**
		 * Posts the current params_condition and hands the raw reply to the handler as code 201.
		 * If the post throws, no message goes out, so the progress bar keeps its state.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 201;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_MOVE_COURSE_LIST_URL,
						params_condition);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取轮播广告栏信息
	 * 
	 */
	private class GetAdMsgThread1 implements Runnable {
		/**
		 * The reply goes to case 2, which builds the carousel from it.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 2;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.ADVERTISE_PIC_URL,
						params2);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * 获取年级列表
	 */
	private class GetGradeThread implements Runnable {
		/**
		 * Code 7 fills the grade menu. The three workers below post the same params3 and fill the
		 * subject, textbook and lesson-type menus.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 7;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GRADE_LIST_URL,
						params3);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取学科列表
	 */
	private class GetSubjectListThread implements Runnable {
		/**
		 * Subject reply, parsed in case 8 with the same GradeListItem shape as grades.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 8;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.SUBJECT_LIST_URL,
						params3);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取教材（教学版本）列表
	 */
	private class GetTeachVersionThread implements Runnable {
		/**
		 * Textbook reply, parsed in case 9 into menuData4.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 9;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_MATERIAL_LIST_URL,
						params3);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取课程（课程类型）列表
	 */
	private class GetLessonTypeThread implements Runnable {
		/**
		 * Lesson-type reply, parsed in case 63, which puts an all entry first.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 63;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_COURSE_LIST_URL,
						params3);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询数据
	 * 
	 */
	private class QueryThread implements Runnable {
		/**
		 * Used by every filter, sort and refresh path after it edits params_condition and clears
		 * mList. Its 202 reply appends to the emptied mList, which gives a fresh first page. The
		 * map is read when the thread runs, so the request reflects the map at that moment.
		 */
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 202;
			try {
				msg.obj = PostUtils.sendPostMsg(
						Constants.GET_MOVE_COURSE_LIST_URL,
						params_condition);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on the main thread along with the activity, so every handleMessage runs there and
	 * may touch views and the shared lists. msg.obj is the reply text, and each case catches and
	 * prints its own parse errors.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 2:// 轮播图更新
				try {
					bannerItem = new BannerItem();
					bannerItem = JSON.parseObject(msg.obj.toString(),
							BannerItem.class);
					// Urls are collected only on SUCCESS. Otherwise imageUrls stays empty and the
					// carousel restarts with empty arrays.
					if ("SUCCESS".equals(bannerItem.errcode)) {
						for (int i = 0; i < bannerItem.result.size(); i++) {
							imageUrls.add(bannerItem.result.get(i).mobile_image);
						}
					}
					pic_urls = imageUrls.toArray(new String[imageUrls.size()]);
					// 轮播图ID集合
					imageId = new int[imageUrls.size()];
					gallery.start(context, pic_urls, imageId, timeInterval,
							ovalLayout, R.drawable.icon_dot_pre,
							R.drawable.icon_dot_nor, null, txtViewpager);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:// 年级列表
				 gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(),
							GradeListItem.class);
					// Each grade adds one entry to the name, grade id and section id lists,
					// keeping them aligned with the menuData2 rows built next. On any other
					// errcode the grade menu stays empty.
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							gradeListName.add(gradeListItem.result.get(i).name);// 年级
							gradeListId.add(gradeListItem.result.get(i).id);// 年级ID
							// 学段ID使用的是下面的字段
							sectionListId.add(gradeListItem.result.get(i).section_id);
						}

						// Rows are built from the whole name list, which starts empty for the
						// single grade request, so menuData2 ends with one row per grade.
						for (int j = 0; j < gradeListName.size(); j++) {
							Map<String, String> map2 = new HashMap<String, String>();
							map2.put("name", gradeListName.get(j));
							menuData2.add(map2);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:// 学科列表
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(),
							GradeListItem.class);
					// Same steps as the grade case, filling the subject name and id lists and then
					// menuData5.
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							subjectListName.add(gradeListItem.result.get(i).name);// 学科名称
							subjectListId.add(gradeListItem.result.get(i).id);// 学科ID
						}

						for (int j = 0; j < subjectListName.size(); j++) {
							Map<String, String> map5 = new HashMap<String, String>();
							map5.put("name", subjectListName.get(j));
							menuData5.add(map5);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:// 教材列表
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(),
							GradeListItem.class);
					// Same steps again, filling the textbook name and id lists and then menuData4.
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							teachVersionListName.add(gradeListItem.result
									.get(i).name);// 教材（教学版本）名称
							teachVersionListId.add(gradeListItem.result.get(i).id);// 教材（教学版本）ID
						}

						for (int j = 0; j < teachVersionListName.size(); j++) {
							Map<String, String> map4 = new HashMap<String, String>();
							map4.put("name", teachVersionListName.get(j));
							menuData4.add(map4);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 63:// 课程列表（课程类型）
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(),
							GradeListItem.class);
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						// 添加"全部"选项
						lessonTypeListId.add("-1");
						lessonTypeListName.add("全部");
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							lessonTypeListName.add(gradeListItem.result.get(i).name);// 课程类型名称
							lessonTypeListId.add(gradeListItem.result.get(i).id);// 课程类型ID
						}

						for (int j = 0; j < lessonTypeListName.size(); j++) {
							Map<String, String> map3 = new HashMap<String, String>();
							map3.put("name", lessonTypeListName.get(j));
							menuData3.add(map3);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 99:// 上拉加载更多
				// Every reply ends the pull-up, whatever it holds.
				refresh_view.loadmoreFinish(0);
				// On SUCCESS with all equal to "0", nothing is appended and only a toast shows,
				// while tPage keeps its bumped value.
				myCourseItem = new MyCourseItem();
				try {
					myCourseItem = JSON.parseObject(msg.obj.toString(),
							MyCourseItem.class);
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						if ("0".equals(myCourseItem.result.all)) {
							ToastUtil.showToast("数据已加载完");
						} else {
							// 数据
							for (int i = 0; i < myCourseItem.result.data.size(); i++) {
								mList.add(myCourseItem.result.data.get(i));
							}
							adapter.mList = mList;
							adapter.notifyDataSetChanged();
							myCourseItem.result.data.size();
						}
					} else {
						ToastUtil.showToast("获取数据失败");
						tPage -= 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					tPage -= 1;
				}
				break;
			// Handles only the first page started in findView. An all of "0" or a failed reply
			// shows layout_no_data; otherwise the courses go into mList and the grid is shown.
			case 201:// 网络初始化数据
				progressBar.setVisibility(View.GONE);
				myCourseItem = new MyCourseItem();
				try {
					myCourseItem = JSON.parseObject(msg.obj.toString(),
							MyCourseItem.class);
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						if ("0".equals(myCourseItem.result.all)) {
							layout_no_data.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < myCourseItem.result.data.size(); i++) {
								mList.add(myCourseItem.result.data.get(i));
							}
							// The adapter is created here, from a 201 reply that has courses, or by
							// the first 202 reply that has some; 99 reuses this instance.
							adapter = new HomepageGvClassAdapter(context, mList);
							gv_class.setAdapter(adapter);
							gv_class.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtil.showToast(myCourseItem.errmsg);
						layout_no_data.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Unlike 201, an empty result hides the whole pull layout, and a later result with
			// courses shows it again. Filter, sort and refresh reloads all come back through this
			// case.
			case 202:// 查询数据
				progressBar.setVisibility(View.GONE);
				myCourseItem = new MyCourseItem();
				try {
					myCourseItem = JSON.parseObject(msg.obj.toString(),
							MyCourseItem.class);
					if ("SUCCESS".equals(myCourseItem.errcode)) {
						if ("0".equals(myCourseItem.result.all)) {
							refresh_view.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						} else {
							refresh_view.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
							for (int i = 0; i < myCourseItem.result.data.size(); i++) {
								mList.add(myCourseItem.result.data.get(i));
							}
							if (adapter == null) {	// 首次加载无数据时尚未创建适配器
								adapter = new HomepageGvClassAdapter(context, mList);
								gv_class.setAdapter(adapter);
								gv_class.setVisibility(View.VISIBLE);
							} else {
								adapter.mList = mList;
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
