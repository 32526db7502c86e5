/*
 * Builds the home screen: a grid of eight fixed category shortcuts, an auto-scrolling banner
 * gallery, and five content grids filled from a home-page reply. When the activity is created,
 * initLayout binds the views and listeners, shows a blocking progress dialog and starts three
 * background threads. Each thread posts one network reply to a single Handler, tagged 2 for
 * banners, 3 for home content and 8 for the subject list. The Handler parses each JSON reply into
 * shared fields (bannerItem, homepageApiListItem, the subject ids), and the click listeners later
 * read those fields by position. Picking a city runs the home-content request again with a city_id
 * added.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.CommunityListActivity;
import com.edu.ljl.kt.activity.DetailCommunityActivity;
import com.edu.ljl.kt.activity.DetailLessonAcitivity1;
import com.edu.ljl.kt.activity.DetailLessonAcitivity2;
import com.edu.ljl.kt.activity.DetailLessonAcitivity3;
import com.edu.ljl.kt.activity.DetailLessonAcitivity4;
import com.edu.ljl.kt.activity.DetailLessonAcitivity5;
import com.edu.ljl.kt.activity.DetailLessonAcitivity6;
import com.edu.ljl.kt.activity.HomepageKeywordQueryActivity;
import com.edu.ljl.kt.activity.HomepageMoreActivity;
import com.edu.ljl.kt.activity.RecommendTeacherActivity;
import com.edu.ljl.kt.activity.SelectCityActivity;
import com.edu.ljl.kt.activity.TeacherIntroActivity;
import com.edu.ljl.kt.activity.TestActivity2;
import com.edu.ljl.kt.adapter.GvHomePageApiAdapter1;
import com.edu.ljl.kt.adapter.GvHomePageApiAdapter2;
import com.edu.ljl.kt.adapter.GvHomePageApiAdapter3;
import com.edu.ljl.kt.adapter.GvHomePageApiAdapter4;
import com.edu.ljl.kt.adapter.GvHomePageApiAdapter5;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.SystemBarTintManager;
import com.edu.ljl.kt.bean.BannerItem;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.HomepageApiListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.view.MyPagerGalleryView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.view.webview.WebViewActivity;
import com.edu.ljl.kt.app.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomepageFragment extends BaseFragment implements View.OnClickListener {
	private static final int AD_VERSIDE_MSG = 12;
	/**
	 * Labels for the eight shortcut tiles. Index i pairs with home_page_icons[i] in MyGridAdapter
	 * and with case i of onItemClickListener, so all three must keep the same order and length.
	 */
	private static String[] home_page_text = { "小学", "初中", "高中", "数学", "艺术",
			"一对一", "英语", "兴趣" };
	/**
	 * Icons for the shortcut tiles, read at the same position as home_page_text. getCount uses the
	 * label array's length, so a shorter icon array would throw ArrayIndexOutOfBoundsException in
	 * getView.
	 */
	private static int[] home_page_icons = { R.drawable.icon_homepage_gv_1,
			R.drawable.icon_homepage_gv_2, R.drawable.icon_homepage_gv_3,
			R.drawable.icon_homepage_gv_4, R.drawable.icon_homepage_gv_5,
			R.drawable.icon_homepage_gv_6, R.drawable.icon_homepage_gv_7,
			R.drawable.icon_homepage_gv_8 };
	private MyGridView gv_pic_1, gv_pic_2, gv_pic_3, gv_pic_4, gv_pic_5;
	private LinearLayout layout_more_1, layout_more_2, layout_more_3,
			layout_more_4, layout_more_5, layout_search, layout_city_select;
	/**
	 * Full banner image URLs, appended to in the what=2 handler branch and then copied into
	 * pic_urls. Nothing in this class clears it.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private LinearLayout ovalLayout, layout_content;// 圆点容器
	/**
	 * Replaced by an array of zeros, one per banner URL, before it is passed to gallery.start.
	 */
	private int[] imageId = new int[] { R.drawable.default_image };
	/**
	 * Five empty captions passed to gallery.start alongside the images.
	 */
	private String[] txtViewpager = new String[]{"", "", "", "", ""};
	private MyPagerGalleryView gallery;
	private GvHomePageApiAdapter1 gv_adapter_1;
	private GvHomePageApiAdapter2 gv_adapter_2;
	private GvHomePageApiAdapter3 gv_adapter_3;
	private GvHomePageApiAdapter4 gv_adapter_4;
	private GvHomePageApiAdapter5 gv_adapter_5;
	/**
	 * Banner auto-scroll period in milliseconds passed to gallery.start: 3000 ms is 3 seconds per
	 * slide.
	 */
	private int timeInterval = 3000;
	private MyProgressDialog dialog;
	/**
	 * Request bodies: params carries type=0 for banners, params_api carries the token and later
	 * city_id for home content, and params3 carries is_aux=0 for the subject list. Only params3 is
	 * created here; initLayout creates the other two before it starts the threads that read them.
	 */
	private Map<String, String> params, params_api, params3 = new HashMap<String, String>();
	private ImageLoader imageLoader;
	/**
	 * Null until the first banner reply is handled; onStart treats null as nothing to scroll yet.
	 */
	String[] pic_urls; // 图片url
	/**
	 * Set once the view is inflated; setlazyLoad returns early while it is false.
	 */
	private boolean isPrepared;
	private GridView gv_home;
	/**
	 * The last home reply whose errcode was SUCCESS. The five grid click listeners index into its
	 * lists with the tapped position.
	 */
	private HomepageApiListItem homepageApiListItem;
	/**
	 * Banner reply, read by the gallery click listener at the gallery's current index.
	 */
	private BannerItem bannerItem;
	/**
	 * city_id comes from the SelectCityActivity result. The two subject ids are looked up by name
	 * in the subject list reply and stay null until that reply is handled.
	 */
	private String city_id, subject_id_math, subject_id_english;
	private TextView tv_city_name;
	private GradeListItem gradeListItem;
	/**
	 * Sends a tap on a shortcut tile to TestActivity2 with the tile's label as the title. Only the
	 * math (3) and English (6) tiles also pass a subject_id. Positions follow home_page_text.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			switch (position) {
			case 0:
				Intent intent_0 = new Intent(getActivity(), TestActivity2.class);
				intent_0.putExtra("title", "小学");
				startActivity(intent_0);
				break;
			case 1:
				Intent intent_1 = new Intent(getActivity(), TestActivity2.class);
				intent_1.putExtra("title", "初中");
				startActivity(intent_1);
				break;
			case 2:
				Intent intent_2 = new Intent(getActivity(), TestActivity2.class);
				intent_2.putExtra("title", "高中");
				startActivity(intent_2);
				break;
			case 3:
				Intent intent_3 = new Intent(getActivity(), TestActivity2.class);
				intent_3.putExtra("title", "数学");
				intent_3.putExtra("subject_id", subject_id_math);
				startActivity(intent_3);
				break;
			case 4:
				Intent intent_4 = new Intent(getActivity(), TestActivity2.class);
				intent_4.putExtra("title", "艺术");
				startActivity(intent_4);
				break;
			case 5:
				Intent intent_5 = new Intent(getActivity(), TestActivity2.class);
				intent_5.putExtra("title", "一对一");
				startActivity(intent_5);
				break;
			case 6:
				Intent intent_6 = new Intent(getActivity(), TestActivity2.class);
				intent_6.putExtra("title", "英语");
				intent_6.putExtra("subject_id", subject_id_english);
				startActivity(intent_6);
				break;
			case 7:
				Intent intent_7 = new Intent(getActivity(), TestActivity2.class);
				intent_7.putExtra("title", "兴趣");
				startActivity(intent_7);
				break;
			}
		}
	};
	/**
	 * Maps subject name to id, filled from the what=8 reply; when a name repeats, the id of its
	 * last entry wins.
	 */
	private Map<String, String> map_subjiect = new HashMap<String, String>();

	@SuppressWarnings({ "static-access", "deprecation" })
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19), so the status bar is made
		// translucent and tinted only on that level and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					getActivity());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_mine_title_bg);// 通知栏所需颜色
		}
		View view = inflater.inflate(R.layout.fragment_home_page, container,
				false);
		// Marks the view as ready before setlazyLoad checks the flag.
		isPrepared = true;
		setlazyLoad();
		return view;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the window's other flags as
		// they were; setAttributes applies the change.
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLayout runs here rather than in onCreateView because it looks views up through
		// getView() and getActivity(), which need the view that onCreateView returned to be in
		// place.
		initLayout();
	}

	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		if (!isPrepared || !isVisible) {
			return;
		} else {

		}
	}

	/**
	 * Binds every view, installs the click listeners, fills the request maps and starts the three
	 * loading threads. The maps are filled before the threads start because each thread reads its
	 * map when it runs.
	 */
	private void initLayout() {
		// ovalLayout and layout_content are found through the activity rather than getView(), so
		// they must already be in the attached view hierarchy.
		ovalLayout = (LinearLayout) getActivity().findViewById(
				R.id.ovalLayout1);
		layout_content = (LinearLayout) getActivity().findViewById(R.id.layout_content);
		dialog = new MyProgressDialog(getActivity(), R.style.CustomProgressDialog);
		dialog.setMsg("数据加载中...");
		// The subject list request always asks with is_aux set to 0.
		params3.put("is_aux", "0");
		gv_pic_1 = (MyGridView) getView().findViewById(R.id.gv_pic_1);
		gv_pic_2 = (MyGridView) getView().findViewById(R.id.gv_pic_2);
		gv_pic_3 = (MyGridView) getView().findViewById(R.id.gv_pic_3);
		gv_pic_4 = (MyGridView) getView().findViewById(R.id.gv_pic_4);
		gv_pic_5 = (MyGridView) getView().findViewById(R.id.gv_pic_5);
		layout_more_1 = (LinearLayout) getView().findViewById(R.id.layout_more_1);
		layout_more_2 = (LinearLayout) getView().findViewById(R.id.layout_more_2);
		layout_more_3 = (LinearLayout) getView().findViewById(R.id.layout_more_3);
		layout_more_4 = (LinearLayout) getView().findViewById(R.id.layout_more_4);
		layout_more_5 = (LinearLayout) getView().findViewById(R.id.layout_more_5);
		layout_search = (LinearLayout) getView().findViewById(R.id.layout_search);
		layout_city_select = (LinearLayout) getView().findViewById(R.id.layout_city_select);
		gallery = (MyPagerGalleryView) getView().findViewById(R.id.adgallery);
		gv_home = (GridView) getView().findViewById(R.id.gv_home);
		gv_home.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 点击时没有默认的蓝色选择器
		gv_home.setAdapter(new MyGridAdapter());
		gv_home.setOnItemClickListener(onItemClickListener);
		tv_city_name = (TextView) getView().findViewById(R.id.tv_city_name);
		// Opens a lesson from the first content grid. The item's type string picks one of six
		// detail activities, with "0" to "5" mapping to DetailLessonAcitivity1 to 6; any other
		// type does nothing. Each activity gets the item's guid and its id as course_id.
		gv_pic_1 .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's adapter was built from the same base_lesson list, so position indexes
				// it directly. A null type would throw NullPointerException in the string switch.
				String type = homepageApiListItem.result.base_lesson.get(position).type;
				String guid = homepageApiListItem.result.base_lesson.get(position).guid;
				String course_id = homepageApiListItem.result.base_lesson.get(position).id;
				switch (type) {
				case "0":
					Intent intent_type_0 = new Intent(getActivity(), DetailLessonAcitivity1.class);
					intent_type_0.putExtra("guid", guid);
					intent_type_0.putExtra("course_id", course_id);
					startActivity(intent_type_0);
					break;
				case "1":
					Intent intent_type_1 = new Intent(getActivity(), DetailLessonAcitivity2.class);
					intent_type_1.putExtra("guid", guid);
					intent_type_1.putExtra("course_id", course_id);
					startActivity(intent_type_1);
					break;
				case "2":
					Intent intent_type_2 = new Intent(getActivity(), DetailLessonAcitivity3.class);
					intent_type_2.putExtra("guid", guid);
					intent_type_2.putExtra("course_id", course_id);
					startActivity(intent_type_2);
					break;
				case "3":
					Intent intent_type_3 = new Intent(getActivity(), DetailLessonAcitivity4.class);
					intent_type_3.putExtra("guid", guid);
					intent_type_3.putExtra("course_id", course_id);
					startActivity(intent_type_3);
					break;
				case "4":
					Intent intent_type_4 = new Intent(getActivity(), DetailLessonAcitivity5.class);
					intent_type_4.putExtra("guid", guid);
					intent_type_4.putExtra("course_id", course_id);
					startActivity(intent_type_4);
					break;
				case "5":
					Intent intent_type_5 = new Intent(getActivity(), DetailLessonAcitivity6.class);
					intent_type_5.putExtra("guid", guid);
					intent_type_5.putExtra("course_id", course_id);
					startActivity(intent_type_5);
					break;
				default:
					break;
				}
			}
		});
		// Same type-to-activity routing as the first grid, read from aux_lesson instead.
		gv_pic_2 .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String type = homepageApiListItem.result.aux_lesson.get(position).type;
				String guid = homepageApiListItem.result.aux_lesson.get(position).guid;
				String course_id = homepageApiListItem.result.aux_lesson.get(position).id;
				switch (type) {
				case "0":
					Intent intent_type_0 = new Intent(getActivity(), DetailLessonAcitivity1.class);
					intent_type_0.putExtra("guid", guid);
					intent_type_0.putExtra("course_id", course_id);
					startActivity(intent_type_0);
					break;
				case "1":
					Intent intent_type_1 = new Intent(getActivity(), DetailLessonAcitivity2.class);
					intent_type_1.putExtra("guid", guid);
					intent_type_1.putExtra("course_id", course_id);
					startActivity(intent_type_1);
					break;
				case "2":
					Intent intent_type_2 = new Intent(getActivity(), DetailLessonAcitivity3.class);
					intent_type_2.putExtra("guid", guid);
					intent_type_2.putExtra("course_id", course_id);
					startActivity(intent_type_2);
					break;
				case "3":
					Intent intent_type_3 = new Intent(getActivity(), DetailLessonAcitivity4.class);
					intent_type_3.putExtra("guid", guid);
					intent_type_3.putExtra("course_id", course_id);
					startActivity(intent_type_3);
					break;
				case "4":
					Intent intent_type_4 = new Intent(getActivity(), DetailLessonAcitivity5.class);
					intent_type_4.putExtra("guid", guid);
					intent_type_4.putExtra("course_id", course_id);
					startActivity(intent_type_4);
					break;
				case "5":
					Intent intent_type_5 = new Intent(getActivity(), DetailLessonAcitivity6.class);
					intent_type_5.putExtra("guid", guid);
					intent_type_5.putExtra("course_id", course_id);
					startActivity(intent_type_5);
					break;
				default:
					break;
				}
			}
		});
		// Exam lessons skip the type check and always open DetailLessonAcitivity4, the activity
		// that type "3" maps to in the other grids.
		gv_pic_3 .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String guid = homepageApiListItem.result.exam_lesson.get(position).guid;
				String course_id = homepageApiListItem.result.exam_lesson.get(position).id;
				Intent intent_type_3 = new Intent(getActivity(), DetailLessonAcitivity4.class);
				intent_type_3.putExtra("guid", guid);
				intent_type_3.putExtra("course_id", course_id);
				startActivity(intent_type_3);
			}
		});
		// Passes the id of the rec_teacher entry at the tapped position as teacher_id.
		gv_pic_4 .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				Intent intent3 = new Intent(getContext(), TeacherIntroActivity.class);
				intent3.putExtra("teacher_id", homepageApiListItem.result.rec_teacher.get(position).id);
				startActivity(intent3);
			}
		});
		// Passes the id of the rec_bbs entry at the tapped position under the tId key.
		gv_pic_5 .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DetailCommunityActivity.class);
				intent.putExtra("tId", homepageApiListItem.result.rec_bbs.get(position).id);
				startActivity(intent);
			}
		});
		// Banner request body, read by GetAdMsgThread1.
		params = new HashMap<String, String>();
		params.put("type", "0");
		params_api = new HashMap<String, String>();
		// Uses the token saved in SPUtils, or an empty string when none is saved.
		params_api.put("token", SPUtils.getString("Token", ""));
		
		// A banner tap opens WebViewActivity only when the banner's url is non-empty and matches
		// Patterns.WEB_URL; an empty or non-matching url does nothing.
		gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {

			@Override
			public void onItemClick(int curIndex) {
				if(!"".equals(bannerItem.result.get(curIndex).url)){
					if(!Patterns.WEB_URL.matcher(bannerItem.result.get(curIndex).url.toString()).matches()){
						return;
					}
					Intent intent = new Intent(getActivity(), WebViewActivity.class);  
					intent.putExtra("mTitle", ""); 		 	
					intent.putExtra("mUrl", bannerItem.result.get(curIndex).url);  
					startActivity(intent);
				}
			}
		});


		// The dialog cannot be cancelled, and only the what=3 reply dismisses it. A failed getHome
		// request comes back as that reply too, without a result.
		dialog.show();
		dialog.setCancelable(false);
		// The three requests run on separate threads in no fixed order. Each reply is handled on
		// its own, so banners, content and subject ids can arrive in any order.
		new Thread(new GetAdMsgThread1()).start(); // 获取图片url的线程
		new Thread(new GetHomepageApiThread()).start();
		new Thread(new GetSubjectListThread()).start();
		// The five more links, the search bar and the city picker share onClick, which switches on
		// the view id.
		layout_more_1.setOnClickListener(this);
		layout_more_2.setOnClickListener(this);
		layout_more_3.setOnClickListener(this);
		layout_more_4.setOnClickListener(this);
		layout_more_5.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		layout_city_select.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each more link opens a list screen titled with its section. The city picker uses request
		// code 10, which onActivityResult matches.
		switch (v.getId()) {
		case R.id.layout_search:
			Intent intent_search = new Intent(getActivity(), HomepageKeywordQueryActivity.class);
			startActivity(intent_search);
			break;
		case R.id.layout_city_select:
			Intent intent_city_select = new Intent(getActivity(), SelectCityActivity.class);
			startActivityForResult(intent_city_select, 10);
			break;
		case R.id.layout_more_1:
			Intent intent_more_1 = new Intent(getActivity(), HomepageMoreActivity.class);
			intent_more_1.putExtra("title", "学科教育");
			startActivity(intent_more_1);
			break;
		case R.id.layout_more_2:
			Intent intent_more_2 = new Intent(getActivity(), HomepageMoreActivity.class);
			intent_more_2.putExtra("title", "兴趣爱好");
			startActivity(intent_more_2);
			break;
		case R.id.layout_more_3:
			Intent intent_more_3 = new Intent(getActivity(), HomepageMoreActivity.class);
			intent_more_3.putExtra("title", "在线测评");
			startActivity(intent_more_3);
			break;
		case R.id.layout_more_4:
			Intent intent_more_4 = new Intent(getActivity(), RecommendTeacherActivity.class);
			intent_more_4.putExtra("title", "名师推荐");
			startActivity(intent_more_4);
			break;
		case R.id.layout_more_5:
			Intent intent_more_5 = new Intent(getActivity(), CommunityListActivity.class);
			intent_more_5.putExtra("title", "零距离社区");
			startActivity(intent_more_5);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		// The gallery timer is started when a banner reply arrives, and onStart starts it again
		// after a stop.
		gallery.stopTimer();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts scrolling only once banner URLs exist, because the gallery is not started until
		// the first banner reply.
		if (pic_urls != null) {
			gallery.startTimer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Bound to the Looper of the thread that creates the fragment, the main thread, so views can
	 * be changed here; the worker threads only post messages. msg.obj holds the raw reply text,
	 * and each branch parses it with fastjson.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Banner reply. A mobile_image that contains "http" is used as it is; any other value
			// gets Constants.URL put in front. The gallery is started even when errcode is not
			// SUCCESS, using whatever URLs imageUrls already holds. A parse or null error is
			// caught and printed, and the gallery is left unstarted.
			case 2:
				try {
					bannerItem = new BannerItem();
					bannerItem = JSON.parseObject(msg.obj.toString(), BannerItem.class);
					if("SUCCESS".equals(bannerItem.errcode)) {
						for (int i = 0; i < bannerItem.result.size(); i++) {
							if(bannerItem.result.get(i).mobile_image.contains("http")){
								imageUrls.add(bannerItem.result.get(i).mobile_image);
							}else{
								imageUrls.add(Constants.URL + bannerItem.result.get(i).mobile_image);
							}
						}
					}
					// pic_urls also serves as the banners-loaded marker that onStart checks.
					pic_urls = imageUrls.toArray(new String[imageUrls.size()]);
					imageId = new int[imageUrls.size()];
					gallery.start(getActivity(), pic_urls, imageId, timeInterval,
							ovalLayout, R.drawable.icon_dot_pre, R.drawable.icon_dot_nor,
							null, txtViewpager);
					gallery.startTimer();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Home content reply. The dialog is dismissed before parsing, so a bad reply still
			// unblocks the screen. A reply that is not SUCCESS leaves homepageApiListItem and the
			// adapters as they were, and the setAdapter calls below apply those again.
			case 3:
				dialog.dismiss();
				try {
					HomepageApiListItem reply = JSON.parseObject(msg.obj.toString(), HomepageApiListItem.class);
					if("SUCCESS".equals(reply.errcode)) {
						homepageApiListItem = reply;
						layout_content.setVisibility(View.VISIBLE);
						gv_adapter_1 = new GvHomePageApiAdapter1(getActivity(), homepageApiListItem.result.base_lesson);
						gv_adapter_2 = new GvHomePageApiAdapter2(getActivity(), homepageApiListItem.result.aux_lesson);
						gv_adapter_3 = new GvHomePageApiAdapter3(getActivity(), homepageApiListItem.result.exam_lesson);
						gv_adapter_4 = new GvHomePageApiAdapter4(getActivity(), homepageApiListItem.result.rec_teacher);
						gv_adapter_5 = new GvHomePageApiAdapter5(getActivity(), homepageApiListItem.result.rec_bbs);
						// A more link is hidden and disabled when its section has fewer than two
						// items: a list of 1 hides it, a list of 2 shows it. INVISIBLE keeps the
						// link's space in the layout.
						if(homepageApiListItem.result.base_lesson.size() < 2){
							layout_more_1.setVisibility(View.INVISIBLE);
							layout_more_1.setEnabled(false);
						} else {
							layout_more_1.setVisibility(View.VISIBLE);
							layout_more_1.setEnabled(true);
						}
						if(homepageApiListItem.result.aux_lesson.size() < 2){
							layout_more_2.setVisibility(View.INVISIBLE);
							layout_more_2.setEnabled(false);
						} else {
							layout_more_2.setVisibility(View.VISIBLE);
							layout_more_2.setEnabled(true);
						}
						if(homepageApiListItem.result.exam_lesson.size() < 2){
							layout_more_3.setVisibility(View.INVISIBLE);
							layout_more_3.setEnabled(false);
						} else {
							layout_more_3.setVisibility(View.VISIBLE);
							layout_more_3.setEnabled(true);
						}
						if(homepageApiListItem.result.rec_teacher.size() < 2){
							layout_more_4.setVisibility(View.INVISIBLE);
							layout_more_4.setEnabled(false);
						} else {
							layout_more_4.setVisibility(View.VISIBLE);
							layout_more_4.setEnabled(true);
						}
						if(homepageApiListItem.result.rec_bbs.size() < 2){
							layout_more_5.setVisibility(View.INVISIBLE);
							layout_more_5.setEnabled(false);
						} else {
							layout_more_5.setVisibility(View.VISIBLE);
							layout_more_5.setEnabled(true);
						}
					}
					gv_pic_1.setAdapter(gv_adapter_1);
					gv_pic_2.setAdapter(gv_adapter_2);
					gv_pic_3.setAdapter(gv_adapter_3);
					gv_pic_4.setAdapter(gv_adapter_4);
					gv_pic_5.setAdapter(gv_adapter_5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Subject list reply. Every name/id pair goes into map_subjiect, then the ids for the
			// names 数学 and 英语 are kept for the math and English tiles; a missing name leaves that
			// id null. A reply that is not SUCCESS shows its errmsg as a toast.
			case 8:
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							map_subjiect.put(gradeListItem.result.get(i).name, gradeListItem.result.get(i).id);
						}
						subject_id_math = map_subjiect.get("数学");
						subject_id_english = map_subjiect.get("英语");
					}  else {
						ToastUtil.showToast(gradeListItem.errmsg);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 0 (RESULT_CANCELED) counts as a pick.
		if (resultCode != 0) {
			switch (requestCode) {
			// A city was picked. The home request body is rebuilt from scratch with the token and
			// the new city_id, then the content is reloaded behind the dialog, which the what=3
			// reply dismisses.
			case 10:
				tv_city_name.setText(data.getStringExtra("name"));
				city_id = data.getStringExtra("id");
				params_api.clear();
				params_api.put("token", SPUtils.getString("Token", ""));
				params_api.put("city_id", city_id);
				dialog.show();
				new Thread(new GetHomepageApiThread()).start();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** 获取广告图片的线程 */
	private class GetAdMsgThread1 implements Runnable {
		@Override
		public void run() {
			// Posts the banner reply as what=2. If the request throws, no message is sent, so the
			// handler never sees this request.
			String url = Constants.ADVERTISE_PIC_URL;
			Message msg = Message.obtain();
			msg.what = 2;
			try {
				msg.obj = PostUtils.sendPostMsg(url, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class GetHomepageApiThread implements Runnable {
		@Override
		public void run() {
			// Posts the home content reply as what=3. params_api is read when the thread runs, so
			// a city_id put in by onActivityResult is sent. If the request throws, no message is
			// sent.
			String url = Constants.HOME_PAGE_API_URL; 
			Message msg = Message.obtain();
			msg.what = 3;
			try {
				msg.obj = PostUtils.sendPostMsg(url, params_api);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class GetSubjectListThread implements Runnable {
		@Override
		public void run() {
			// Posts the subject list reply as what=8, using params3.
			String url = Constants.SUBJECT_LIST_URL;
			Message msg = Message.obtain();
			msg.what = 8;
			try {
				msg.obj = PostUtils.sendPostMsg(url, params3);
				handler.sendMessage(msg); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 自定义Adapter
	private class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The tile count follows the label array: eight tiles.
			return home_page_text.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself and getItemId always returns 0; the click
			// listener uses only the position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled tile and its cached ViewHolder when the GridView offers one, and
			// inflates and tags a new tile only when convertView is null.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.gv_home_course_item, null);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.iv_name = (ImageView) convertView
						.findViewById(R.id.iv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(home_page_text[position]);
			viewHolder.iv_name.setImageDrawable(getResources().getDrawable(
					home_page_icons[position]));
			return convertView;
		}

	}

	/**
	 * Caches a tile's two child views on its tag, so recycled tiles skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv_title;
		ImageView iv_name;
	}

}
