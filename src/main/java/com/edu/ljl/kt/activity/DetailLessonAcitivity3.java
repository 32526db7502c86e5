/*
 * Shows the detail screen for one course: on start it posts the guid from the launching intent to
 * fetch the course detail, its comments and its collection state on separate worker threads. Each
 * thread hands its raw response string to one main-thread Handler, keyed by an integer message
 * code. The detail response fills the header, prices, teacher card, material grid and two
 * WebViews, then starts a purchase check whose result builds the lesson list. onClick switches
 * among four tabs, creates an order, adds or removes the collection, opens chat, or shares a link
 * built from the course guid. Playing a lesson of a bought course runs a two-step token chain
 * (codes 87 then 89) before opening NEVideoPlayerActivity. The NELivePlayer SDK is initialised
 * with listeners that log its events and forward its upload data over HTTP.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CourseCommentAdapter;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.live.HttpPostUtils;
import com.edu.ljl.kt.bean.AddCollectItem;
import com.edu.ljl.kt.bean.CourseCommentListItem;
import com.edu.ljl.kt.bean.CreateOrderItem;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.bean.GetEncryptTokenItem;
import com.edu.ljl.kt.bean.IsAttentionTeacherItem;
import com.edu.ljl.kt.bean.IsBuyLessonItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.VideoCourseListItem;
import com.edu.ljl.kt.bean.childbean.CourseCommentResultDataItem;
import com.edu.ljl.kt.utils.CheckQQUtils;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.view.MyListView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.view.MyScrollView;
import com.edu.ljl.kt.app.Constants;
import com.netease.neliveplayer.sdk.DynamicLoadingConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.SDKConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailLessonAcitivity3 extends BaseActivity {
	private Context context;
	private Intent intent;
	private WebView wv_content;
	private WebView wv_content_3;
	private ImageView iv_play;
	private CircleHeadView iv_avatar;
	private TextView tv_user_name,tv_user_intro;
	private TextView tv_1,tv_2,tv_3,tv_more,tv_4;
	private View line_1,line_2,line_3,line_4;
	private LinearLayout layout_content_1,layout_content_2,layout_content_3,layout_content_4,layout_more;
	private ImageView iv_pic;
	private ImageView iv_collection,iv_collection_have;
	private TextView tv_lesson_title,tv_learn_num,tv_type,tv_title,tv_price,tv_price2;
	private MyScrollView sv_content;
	/**
	 * params carries guid and token and is shared by the detail request and the comment request;
	 * params_is_buy gets its lesson_id only after the detail response succeeds, so the purchase
	 * check can never run before the detail has loaded.
	 */
	private Map<String,String> params,params_video = new HashMap<String, String>(),params_is_buy = new HashMap<String, String>();
	private Map<String,String> params_encrypt_token = new HashMap<String, String>();
	private VideoCourseListItem videoCourseListItem;
	private MyProgressDialog dialog;
	private IsBuyLessonItem isBuyLessonItem;
	GetEncryptTokenItem getEncryptTokenItem;
	MyImageLoader myImageLoader;
	private MyListView lv_msg,lv_msg_comment;
	private MyGridView gv_msg;
	private TextView tv_no_comment;
	private CourseCommentAdapter adapter;
	private List<CourseCommentResultDataItem> mList = new ArrayList<CourseCommentResultDataItem>();
	private Map<String,String> params_order = new HashMap<String,String>();
	private CreateOrderItem createOrderItem;
	/**
	 * Set from the purchase-check errcode alone; the is_buy field of that response does not change
	 * it. It gates both the play button and the per-row path assignment in VideoListAdapter.
	 */
	private boolean isBuyFlag = false;
	private String qqNum = "";
	private String lessonShareAddress = "";
	private AddCollectItem addCollectItem;
	private IsAttentionTeacherItem isAttentionTeacherItem;
	private Map<String,String> params_delete_collect = new HashMap<String, String>();
	/**
	 * True while the material grid is collapsed to three items; layout_more flips it on each
	 * click.
	 */
	private boolean  isFlag = true;
	private Map<String,String> params_add_collect,params_is_attention;
	/**
	 * Filled in two steps: the token at startup, and encrypt_id when a lesson's play button is
	 * pressed, just before the token chain starts.
	 */
	private Map<String,String> params_play_encrypt_token = new HashMap<String,String>();
	private RegistFinishItem registFinishItem;
	private String token,transfer_token,accid,im_token;
	private SDKConfig config;
	private DetailLessonItem detailLessonItem;
	private CourseCommentListItem commentListItem;
	private String collectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_lesson_3);
		initLayout();
	}

	/**
	 * @hint 初始化布局及一些基础方法
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout() {
		intent = this.getIntent();
		context=this;

		token = SPUtils.getString("Token", "");
		params_play_encrypt_token.put("token",token);
		myImageLoader = new MyImageLoader(context);

		lv_msg = (MyListView) findViewById(R.id.lv_msg);
		lv_msg_comment = (MyListView) findViewById(R.id.lv_msg_comment);

		layout_content_1= (LinearLayout) findViewById(R.id.layout_content_1);
		layout_content_2= (LinearLayout) findViewById(R.id.layout_content_2);
		layout_content_3= (LinearLayout) findViewById(R.id.layout_content_3);
		layout_content_4= (LinearLayout) findViewById(R.id.layout_content_4);
		layout_more= (LinearLayout) findViewById(R.id.layout_more);
		gv_msg= (MyGridView) findViewById(R.id.gv_msg);

		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		iv_collection_have = (ImageView) findViewById(R.id.iv_collection_have);

		line_1= findViewById(R.id.line_1);
		line_2= findViewById(R.id.line_2);
		line_3= findViewById(R.id.line_3);
		line_4= findViewById(R.id.line_4);
		tv_1= (TextView) findViewById(R.id.tv_1);
		tv_2= (TextView) findViewById(R.id.tv_2);
		tv_3= (TextView) findViewById(R.id.tv_3);
		tv_4= (TextView) findViewById(R.id.tv_4);
		tv_more= (TextView) findViewById(R.id.tv_more);

		iv_pic= (ImageView) findViewById(R.id.iv_pic);
		tv_lesson_title = (TextView) findViewById(R.id.tv_lesson_title);
		tv_learn_num = (TextView) findViewById(R.id.tv_learn_num);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_intro = (TextView) findViewById(R.id.tv_user_intro);
		tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);

		wv_content = (WebView) findViewById(R.id.wv_content);
		wv_content_3 = (WebView) findViewById(R.id.wv_content_3);
		wv_content.getSettings().setSupportZoom(true);
		wv_content.getSettings().setBuiltInZoomControls(true);
		wv_content.getSettings().setUseWideViewPort(true);
		// Plain file access stays on, while scripts in file URLs may reach neither other file URLs
		// nor any origin.
		wv_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
		wv_content.getSettings().setAllowFileAccess(true);
		wv_content.getSettings().setAllowFileAccessFromFileURLs(false);
		if (Build.VERSION.SDK_INT >= 21){
			wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_content.getSettings().setLoadWithOverviewMode(true);
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.getSettings().setBlockNetworkImage(false);

		// Any certificate error cancels the load, so an HTTPS page with a bad certificate is never
		// shown in the course content view.
		wv_content.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_avatar = (CircleHeadView) findViewById(R.id.iv_avatar);

		tv_price= (TextView) findViewById(R.id.tv_price);
		tv_price2= (TextView) findViewById(R.id.tv_price2);
		// Adds strike-through to the existing paint flags of the original price.
		tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		sv_content= (MyScrollView) findViewById(R.id.sv_content);
		// Keeps the scroll view from taking focus, so it does not jump to a focused child when the
		// content first appears.
		sv_content.setFocusableInTouchMode(false);
		sv_content.setFocusable(false);

		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);

		params_is_buy.put("token",token);

		params = new HashMap<String, String>();
		params.put("guid", intent.getStringExtra("guid"));
		params.put("token",SPUtils.getString("Token", ""));

		params_encrypt_token.put("token",token);

		params_add_collect = new HashMap<>();
		params_is_attention = new HashMap<>();
		params_delete_collect.put("token",token);
		// The delete request targets the course id from the intent with type "0", the same type
		// the add request uses.
		params_delete_collect.put("id", intent.getStringExtra("course_id"));
		params_delete_collect.put("type","0");
		params_is_attention.put("id", intent.getStringExtra("course_id"));
		params_is_attention.put("token",token);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("课程详情");

		// The player SDK is initialised here, before any lesson can be played. Its listeners are
		// fields declared further down, and field initialisers run before onCreate, so they are
		// already set when this line reads them.
		config = new SDKConfig();
		config.dynamicLoadingConfig = new DynamicLoadingConfig();
		config.dynamicLoadingConfig.isArmeabi = true;

		config.dynamicLoadingConfig.onDynamicLoadingListener = mOnDynamicLoadingListener;
		config.dataUploadListener = mOnDataUploadListener;
		NELivePlayer.init(context,config);

		// The dialog shown here is dismissed by the detail response (code 10). The three requests
		// run at the same time and may answer in any order; the comment and collection handlers do
		// not read detailLessonItem.
		dialog.show();
		new MyThread().start();
		new GetCourseCommentThread().start();
		new IsAttentionTeacherThread().start();

		// Depends on detailLessonItem having been filled by the detail response. For example, with
		// five materials the grid starts at 3; the first click rebuilds it with 5 and the label
		// reads 收起, and the next click returns it to 3 and 展开.
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFlag){
					gv_msg.setAdapter(new TeachingVersionGridAdapter(detailLessonItem.result.material_info.size()));
					isFlag = false;
					tv_more.setText("收起");
				}else{
					gv_msg.setAdapter(new TeachingVersionGridAdapter(3));
					tv_more.setText("展开");
					isFlag = true;
				}
			}
		});
	}

	/**
	 * Builds a dialog from send_email_tip_dialog with the title 分享 and the given tip. Its only
	 * button copies that tip text to the clipboard, shows a toast and closes the dialog.
	 */
	private void sharePhoneTipDialog(String tip) {
		View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog, null);
		TextView tv_tip = (TextView) viewDialogBroadcast.findViewById(R.id.tv_tip);
		TextView tv_title = (TextView) viewDialogBroadcast.findViewById(R.id.tv_title);
		tv_tip.setText(tip);
		tv_title.setText("分享");
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setView(viewDialogBroadcast);
		alertDialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 把提示内容复制到剪贴板
				ClipboardManager cm = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(tv_tip.getText().toString());
				ToastUtil.showToast("复制成功");
				dialog.dismiss();
			}
		});
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Dispatches by the clicked view's id. Each tab case colours its own label #ef6000 and the
	 * other three #666666, shows its own underline and hides the others (INVISIBLE, so the row
	 * keeps its height), and shows only its own content panel (GONE for the rest).
	 */
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.layout_2:
				tv_2.setTextColor(Color.parseColor("#ef6000"));
				tv_1.setTextColor(Color.parseColor("#666666"));
				tv_3.setTextColor(Color.parseColor("#666666"));
				tv_4.setTextColor(Color.parseColor("#666666"));
				line_2.setVisibility(View.VISIBLE);
				line_1.setVisibility(View.INVISIBLE);
				line_3.setVisibility(View.INVISIBLE);
				line_4.setVisibility(View.INVISIBLE);
				layout_content_2.setVisibility(View.VISIBLE);
				layout_content_1.setVisibility(View.GONE);
				layout_content_3.setVisibility(View.GONE);
				layout_content_4.setVisibility(View.GONE);
				break;
			case R.id.layout_4:
				tv_4.setTextColor(Color.parseColor("#ef6000"));
				tv_2.setTextColor(Color.parseColor("#666666"));
				tv_3.setTextColor(Color.parseColor("#666666"));
				tv_1.setTextColor(Color.parseColor("#666666"));
				layout_content_4.setVisibility(View.VISIBLE);
				layout_content_2.setVisibility(View.GONE);
				layout_content_3.setVisibility(View.GONE);
				layout_content_1.setVisibility(View.GONE);
				line_4.setVisibility(View.VISIBLE);
				line_2.setVisibility(View.INVISIBLE);
				line_3.setVisibility(View.INVISIBLE);
				line_1.setVisibility(View.INVISIBLE);
				break;
			case R.id.layout_back:
				this.finish();
				break;
			case R.id.layout_3:
				tv_3.setTextColor(Color.parseColor("#ef6000"));
				tv_2.setTextColor(Color.parseColor("#666666"));
				tv_1.setTextColor(Color.parseColor("#666666"));
				tv_4.setTextColor(Color.parseColor("#666666"));
				line_3.setVisibility(View.VISIBLE);
				line_2.setVisibility(View.INVISIBLE);
				line_1.setVisibility(View.INVISIBLE);
				line_4.setVisibility(View.INVISIBLE);
				layout_content_3.setVisibility(View.VISIBLE);
				layout_content_2.setVisibility(View.GONE);
				layout_content_1.setVisibility(View.GONE);
				layout_content_4.setVisibility(View.GONE);
				break;
			case R.id.layout_1:
				tv_1.setTextColor(Color.parseColor("#ef6000"));
				tv_2.setTextColor(Color.parseColor("#666666"));
				tv_3.setTextColor(Color.parseColor("#666666"));
				tv_4.setTextColor(Color.parseColor("#666666"));
				line_1.setVisibility(View.VISIBLE);
				line_2.setVisibility(View.INVISIBLE);
				line_3.setVisibility(View.INVISIBLE);
				line_4.setVisibility(View.INVISIBLE);
				layout_content_1.setVisibility(View.VISIBLE);
				layout_content_2.setVisibility(View.GONE);
				layout_content_3.setVisibility(View.GONE);
				layout_content_4.setVisibility(View.GONE);
				break;
			// An empty stored token sends the user to the login screen instead of ordering.
			// Otherwise the order request (code 41) sends the course id from the intent and the
			// current token.
			case R.id.btn_buy:
				if("".equals(SPUtils.getString("Token", ""))){
					Intent intent_login = new Intent(context,UserLoginActivity.class);
					startActivity(intent_login);
				}else{
					params_order.put("lesson_id", intent.getStringExtra("course_id"));
					params_order.put("token", SPUtils.getString("Token", ""));
					dialog.setMsg("正在提交信息");
					dialog.show();
					new CreatOrderThread().start();
				}
				break;
			case R.id.layout_teacher_intro:
				if(detailLessonItem != null && detailLessonItem.result != null){
					Intent intent_teacher_intro = new Intent(context,TeacherIntroActivity.class);
					intent_teacher_intro.putExtra("teacher_id",detailLessonItem.result.user_id);
					startActivity(intent_teacher_intro);
				}
				break;
			case R.id.iv_chat:
				// Nothing happens when the messaging app with this package is not installed. A
				// qqNum of 暂无 or an empty qqNum shows a "no contact" toast instead of opening the
				// chat URI.
				if(CheckQQUtils.checkApkExist(this, "com.tencent.mobileqq")){
					if("暂无".equals(qqNum) || "".equals(qqNum)){
						ToastUtil.showToast("没有联系方式");
					}else{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qqNum+"&version=1")));
					}
				}
				break;
			case R.id.iv_collection:
				if("".equals(SPUtils.getString("Token", ""))){
					Intent intent_login = new Intent(context,UserLoginActivity.class);
					startActivity(intent_login);
				}else{
					params_add_collect.put("resource_id",intent.getStringExtra("course_id"));
					params_add_collect.put("type","0");
					params_add_collect.put("token",SPUtils.getString("Token", ""));
					new AddCollectThread().start();
				}
				break;
			case R.id.iv_collection_have:
				// The token is reread before each delete, replacing the one copied at startup, so
				// a login made after this screen opened is used.
				params_delete_collect.put("token",SPUtils.getString("Token", ""));
				new DeleteCollectThread().start();
				break;
			case R.id.iv_share:
				Intent textIntent = new Intent(Intent.ACTION_SEND);
				textIntent.setType("text/plain");
				// lessonShareAddress stays an empty string until the detail response succeeds, so
				// sharing earlier sends empty text.
				textIntent.putExtra(Intent.EXTRA_TEXT, lessonShareAddress);
				startActivity(Intent.createChooser(textIntent, "分享"));
				break;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so every handleMessage call runs on
	 * the UI thread and may touch views. Each case parses msg.obj with fastjson, and any exception
	 * is caught and printed, leaving any views after the failing step unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					dialog.dismiss();
					detailLessonItem = new DetailLessonItem();
					try {
						detailLessonItem = JSON.parseObject(msg.obj.toString(),DetailLessonItem.class);
						// Only a SUCCESS errcode fills the screen; any other code shows errmsg and
						// leaves sv_content in its initial visibility.
						if("SUCCESS".equals(detailLessonItem.errcode)){
							params_is_buy.put("lesson_id",detailLessonItem.result.id);
							new IsBuyLessonThread().start();
							lessonShareAddress = Constants.URL + "/index.html#/course/detail?id="+detailLessonItem.result.guid;
							// An empty material_id hides the grid. With more than three materials
							// the grid starts collapsed at 3 and layout_more stays visible; with
							// three or fewer all of them are shown and layout_more is hidden.
							if(!"".equals(detailLessonItem.result.material_id)){
								if(detailLessonItem.result.material_info.size() > 3){
									gv_msg.setAdapter(new TeachingVersionGridAdapter(3));
								}else{
									gv_msg.setAdapter(new TeachingVersionGridAdapter(detailLessonItem.result.material_info.size()));
									layout_more.setVisibility(View.GONE);
								}
							}else{
								gv_msg.setVisibility(View.GONE);
							}
							tv_lesson_title.setText(detailLessonItem.result.title);
							// Both prices drop their final character before display, e.g. "99.00"
							// becomes "99.0" and the original price is shown as " 原价：￥99.0".
							tv_price.setText(detailLessonItem.result.price.substring(0,detailLessonItem.result.price.length()-1));
							tv_price2.setText(" 原价：￥"+detailLessonItem.result.old_price.substring(0,detailLessonItem.result.old_price.length()-1));
							tv_learn_num.setText(detailLessonItem.result.buy_number);
							// Any path containing "http" is used as is; otherwise it is treated as
							// relative and prefixed with Constants.URL, e.g. "/img/a.png" becomes
							// Constants.URL + "/img/a.png". The avatar and video paths below
							// follow the same rule.
							if(detailLessonItem.result.figure.contains("http")){
								myImageLoader.DisplayImage(detailLessonItem.result.figure,iv_pic);
							}else{
								myImageLoader.DisplayImage(Constants.URL+detailLessonItem.result.figure,iv_pic);
							}
							if (detailLessonItem.result.user_info.headimg.contains("http")) {
								iv_avatar.setImageUrl(detailLessonItem.result.user_info.headimg);
							} else {
								iv_avatar.setImageUrl(Constants.URL+detailLessonItem.result.user_info.headimg);
							}
							tv_user_name.setText(detailLessonItem.result.user_info.nickname);
							tv_user_intro.setText("介绍："+detailLessonItem.result.user_info.intro);
							// The lesson type string is parsed as an integer index into
							// MsgArrayConstants.LessonType, so it must be numeric and within that
							// array's bounds.
							tv_type.setText(MsgArrayConstants.LessonType[Integer.parseInt(detailLessonItem.result.type)]);
							sv_content.setVisibility(View.VISIBLE);
							qqNum = detailLessonItem.result.user_info.qq;
							// The main content is URL-decoded as UTF-8 before loading, while notes
							// are loaded as they arrive. A null base URL means relative links in
							// either HTML cannot resolve against the site.
							wv_content.loadDataWithBaseURL(null, URLDecoder.decode(detailLessonItem.result.content,"UTF-8"), "text/html; charset=UTF-8", null, null);
							wv_content_3.loadDataWithBaseURL(null, detailLessonItem.result.notes, "text/html; charset=UTF-8", null, null);
							wv_content_3.setWebViewClient(new WebViewClient() {
								@Override
								public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);
									// Measuring with UNSPECIFIED specs after the page finishes
									// lets the notes view grow to the full height of its content
									// inside the outer scroll view.
									int w = View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED);
									int h = View.MeasureSpec.makeMeasureSpec(0,
											View.MeasureSpec.UNSPECIFIED);
									// 重新测量
									wv_content_3.measure(w, h);
								}
							});
							// The preview play icon is shown only for type "2". Its click opens
							// the player with the header video path and no token extras, and
							// video_figure being empty shows a toast instead.
							if("2".equals(detailLessonItem.result.type)){
								iv_play.setVisibility(View.VISIBLE);
							}
							String videoPath;
							if(detailLessonItem.result.video_figure.contains("http")){
								videoPath = detailLessonItem.result.video_figure;
							}else{
								videoPath = Constants.URL+detailLessonItem.result.video_figure;
							}
							final String playPath = videoPath;
							iv_play.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final String decodeType = "software";
									String mediaType = "videoondemand";
									if(!"".equals(detailLessonItem.result.video_figure)){
										Intent intent = new Intent(context, NEVideoPlayerActivity.class);
										intent.putExtra("media_type", mediaType);
										intent.putExtra("decode_type", decodeType);
										intent.putExtra("videoPath", playPath);
										startActivity(intent);
									}else{
										ToastUtil.showToast("没有找到视频播放地址");
									}
								}
							});
						}else{
							ToastUtil.showToast(detailLessonItem.errmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 11:
					commentListItem = new CourseCommentListItem();
					try {
						commentListItem = JSON.parseObject(msg.obj.toString(),CourseCommentListItem.class);
						// An empty list shows the no-comment text. Otherwise the results are
						// appended to mList and a new adapter is built over it.
						if(commentListItem.result.data.size() == 0){
							tv_no_comment.setVisibility(View.VISIBLE);
							lv_msg_comment.setVisibility(View.GONE);
						}else{
							for(int i = 0;i<commentListItem.result.data.size();i++){
								mList.add(commentListItem.result.data.get(i));
							}
							adapter = new CourseCommentAdapter(context,mList);
							lv_msg_comment.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 16:
					isAttentionTeacherItem = new IsAttentionTeacherItem();
					// The raw response of the delete-collect request is shown as a toast before
					// parsing. SUCCESS then restores the uncollected icon, and any other errcode
					// shows the collected icon.
					ToastUtil.showToast(msg.obj.toString());
					try {
						isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(),IsAttentionTeacherItem.class);
						if("SUCCESS".equals(isAttentionTeacherItem.errcode)){
							ToastUtil.showToast("已取消");
							iv_collection.setVisibility(View.VISIBLE);
							iv_collection_have.setVisibility(View.GONE);
						}else{
							iv_collection.setVisibility(View.GONE);
							iv_collection_have.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 15:
					addCollectItem = new AddCollectItem();
					try {
						// Answer to the add-collect request. Success shows the collected icon;
						// failure keeps the uncollected icon and shows the server's errmsg.
						addCollectItem = JSON.parseObject(msg.obj.toString(),AddCollectItem.class);
						if("SUCCESS".equals(addCollectItem.errcode)){
							iv_collection.setVisibility(View.GONE);
							iv_collection_have.setVisibility(View.VISIBLE);
							ToastUtil.showToast("收藏成功");
						}else{
							iv_collection.setVisibility(View.VISIBLE);
							iv_collection_have.setVisibility(View.GONE);
							ToastUtil.showToast(addCollectItem.errmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 41:
					dialog.dismiss();
					createOrderItem = new CreateOrderItem();
					try {
						createOrderItem = JSON.parseObject(msg.obj.toString(), CreateOrderItem.class);
						if("SUCCESS".equals(createOrderItem.errcode)){
							// Needs detailLessonItem from the detail response, because the current
							// and original price, teacher nickname, k_coin and teacher phone are
							// forwarded to the order screen. This activity then finishes, so going
							// back skips it.
							if(!"".equals(createOrderItem.result.order_no)){
								Intent intent_order = new Intent(context, OrderEnsureActivity.class);
								intent_order.putExtra("order_id", createOrderItem.result.order_no);
								intent_order.putExtra("price",detailLessonItem.result.price);
								intent_order.putExtra("price2",detailLessonItem.result.old_price);
								intent_order.putExtra("teacherName",detailLessonItem.result.user_info.nickname);
								intent_order.putExtra("k_coin",detailLessonItem.result.k_coin);
								intent_order.putExtra("phone",detailLessonItem.result.user_info.telephone);
								startActivity(intent_order);
								finish();
							}
						}else{
							ToastUtil.showToast("购买失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 81:
					isAttentionTeacherItem = new IsAttentionTeacherItem();
					try {
						// Startup collection state: SUCCESS from the collection check shows the
						// collected icon, and anything else shows the uncollected one.
						isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(),IsAttentionTeacherItem.class);
						if("SUCCESS".equals(isAttentionTeacherItem.errcode)){
							iv_collection.setVisibility(View.GONE);
							iv_collection_have.setVisibility(View.VISIBLE);
						}else{
							iv_collection.setVisibility(View.VISIBLE);
							iv_collection_have.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 64:
					isBuyLessonItem = new IsBuyLessonItem();
					try {
						isBuyLessonItem = JSON.parseObject(msg.obj.toString(),IsBuyLessonItem.class);
						// Both branches install a new VideoListAdapter; only isBuyFlag differs,
						// which decides whether rows can be played.
						if("SUCCESS".equals(isBuyLessonItem.errcode)){
							isBuyFlag = true;
							if(isBuyLessonItem.result.is_buy){
							}
							lv_msg.setAdapter(new VideoListAdapter());
						}else{
							isBuyFlag = false;
							lv_msg.setAdapter(new VideoListAdapter());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 65:
					dialog.dismiss();
					videoCourseListItem = new VideoCourseListItem();
					try {
						videoCourseListItem = JSON.parseObject(msg.obj.toString(),VideoCourseListItem.class);
						if("SUCCESS".equals(videoCourseListItem.errcode)){

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// First step of the play chain. It stores accid and the im token for the player
				// and starts the second request; on failure it dismisses the dialog here, because
				// no later step will.
				case 87:
					getEncryptTokenItem = new GetEncryptTokenItem();
					try {
						getEncryptTokenItem = JSON.parseObject(msg.obj.toString(),GetEncryptTokenItem.class);
						if("SUCCESS".equals(getEncryptTokenItem.errcode)){
							transfer_token = getEncryptTokenItem.result.transfer_token;
							accid = getEncryptTokenItem.result.accid;
							im_token = getEncryptTokenItem.result.token;
							new GetPlayEncryptTokenThread().start();
						}else{
							ToastUtil.showToast(getEncryptTokenItem.errmsg);
							dialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Second step of the play chain. The transfer_token extra comes from this
				// response's result, while accid and token come from the 87 step and videoPath2
				// from the tapped row.
				case 89:
					dialog.dismiss();
					registFinishItem = new RegistFinishItem();
					try {
						registFinishItem = JSON.parseObject(msg.obj.toString(),RegistFinishItem.class);
						if("SUCCESS".equals(registFinishItem.errcode)){
							final String decodeType = "software";
							final String mediaType = "videoondemand";
							Intent intent_video = new Intent(context, NEVideoPlayerActivity.class);
							intent_video.putExtra("media_type", mediaType);
							intent_video.putExtra("decode_type", decodeType);
							intent_video.putExtra("videoPath", videoPath2);
							intent_video.putExtra("transfer_token",registFinishItem.result);
							intent_video.putExtra("accid",accid);
							intent_video.putExtra("token",im_token);
							startActivity(intent_video);
						}else{
							ToastUtil.showToast(registFinishItem.errmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Posts params (guid and token) to the lesson-detail URL and hands the response to the handler
	 * as code 10.
	 */
	private class MyThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 10;
			try {
				msg.obj =PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts params_encrypt_token, which the tapped row has filled with lesson_id and course_id,
	 * and hands the response to the handler as code 87.
	 */
	private class GetEncryptTokenThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 87;
			try {
				msg.obj =PostUtils.sendPostMsg(Constants.GET_ENCRYPT_TOKEN_URL, params_encrypt_token);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Started only by the 87 handler after it succeeds, so both requests run in order. The
	 * response comes back as code 89.
	 */
	private class GetPlayEncryptTokenThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 89;
			try {
				msg.obj =PostUtils.sendPostMsg(Constants.GET_PLAY_ENCRYPT_TOKEN_URL, params_play_encrypt_token);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GetVideoListThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 65;
			msg.obj = PostUtils.sendPostMsg(Constants.GET_VIDEO_LIST_URL, params_video);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Started from the detail handler once params_is_buy holds lesson_id. The response comes back
	 * as code 64.
	 */
	private class IsBuyLessonThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 64;
			msg.obj = PostUtils.sendPostMsg(Constants.IS_BUY_LESSON_URL, params_is_buy);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reuses params, the same guid and token as the detail request, against the comment URL.
	 */
	private class GetCourseCommentThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 11;
			msg.obj = PostUtils.sendPostMsg(Constants.LESSON_COMMENT_URL, params);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Lists the lessons in detailLessonItem.result.extend, so it may only be attached after the
	 * detail response has succeeded; the purchase-check handler attaches it.
	 */
	private class VideoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailLessonItem.result.extend.size();
		}

		@Override
		public Object getItem(int position) {
			return detailLessonItem.result.extend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.video_list_item, null);
				viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
				viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(isBuyFlag){
				if(detailLessonItem.result.extend.get(position).path.contains("http")){
					videoPath = detailLessonItem.result.extend.get(position).path;
				}else{
					videoPath = Constants.URL+detailLessonItem.result.extend.get(position).path;
				}
			}
			viewHolder.tv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isBuyFlag){
						//获取token后才可以播放
						params_play_encrypt_token.put("encrypt_id",detailLessonItem.result.extend.get(position).encrypt_id);
						params_encrypt_token.put("lesson_id",detailLessonItem.result.extend.get(position).lesson_id);
						params_encrypt_token.put("course_id",detailLessonItem.result.extend.get(position).lesson_id);
						dialog.show();
						new GetEncryptTokenThread().start();
						// Assigned after the thread starts, but the 89 handler still sees it: both
						// run on the main thread, and no queued message is processed until this
						// click handler returns.
						videoPath2  = detailLessonItem.result.extend.get(position).path;
					}else{
						ToastUtil.showToast("请购买课程，才能观看视频");
					}
				}
			});
			// Row numbers are one-based, e.g. position 0 is shown as 第1节.
			viewHolder.tv_index.setText("第"+(position+1)+"节");
			viewHolder.tv_title.setText(detailLessonItem.result.extend.get(position).title);
			// An empty description shows 暂无 rather than a blank label.
			if("".equals(detailLessonItem.result.extend.get(position).desc)){
				viewHolder.tv_intro.setText("视频描述：暂无");
			}else{
				viewHolder.tv_intro.setText("视频描述："+detailLessonItem.result.extend.get(position).desc);
			}
			return convertView;

		}

		class ViewHolder {
			TextView tv_index;
			TextView tv_title;
			TextView tv_intro;
			TextView tv_play;
		}
	}

	/**
	 * Holder for the material grid cells. VideoListAdapter declares its own ViewHolder, which
	 * shadows this one inside that adapter.
	 */
	private static class ViewHolder {
		TextView tv_title;


	}

	/**
	 * Shows the first count entries of material_info by name. The count comes from the
	 * constructor, so collapsing or expanding swaps in a new adapter rather than changing this
	 * one. count must not exceed the list size, or getView fails on indexing.
	 */
	private class TeachingVersionGridAdapter extends BaseAdapter{
		int count;
		TeachingVersionGridAdapter(int mcount){
			count = mcount;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.gv_teaching_version, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(detailLessonItem.result.material_info.get(position).name);
			return convertView;
		}
	}

	/**
	 * videoPath is written by VideoListAdapter while rendering rows of a bought course. videoPath2
	 * holds the tapped row's path for the 89 handler.
	 */
	private String videoPath = "",videoPath2 = "";
	NELivePlayer.OnDynamicLoadingListener mOnDynamicLoadingListener = new NELivePlayer.OnDynamicLoadingListener() {
		@Override
		public void onDynamicLoading(DynamicLoadingConfig.ArchitectureType type, boolean isCompleted) {
			Log.d("GifHeaderParser", "type:" + type + "，isCompleted:" + isCompleted);
		}
	};
	/**
	 * Data uploads are sent through sendData and always report true, whatever sendData returns.
	 * Document uploads report the result of HttpPostUtils.connPost.
	 */
	NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
		@Override
		public boolean onDataUpload(String url, String data) {
			Log.d("GifHeaderParser", "onDataUpload url:" + url + ", data:" + data);
			sendData(url, data);
			return true;
		}

		@Override
		public boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths) {
			Log.d("GifHeaderParser", "onDataUpload url:" + url + ", params:" + params + ",filepaths:" + filepaths);
			return new HttpPostUtils(url, params, filepaths).connPost();
		}
	};

	/**
	 * Posts content as a JSON body with a five-second connect timeout. It returns true only for
	 * HTTP 200; response starts at 0, so any exception before the status is read yields false. The
	 * body bytes use the platform default charset.
	 */
	private boolean sendData(String urlStr, String content) {
		int response = 0;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5*1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(content.getBytes());
			outputStream.close();
			response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				Log.i("GifHeaderParser", " sendData finished,data:" + content);
			} else {
				Log.i("GifHeaderParser", " sendData, response: " + response);
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.e("GifHeaderParser", "sendData, recv code is error: " + e.getMessage());
		} catch (Exception e) {
			Log.e("GifHeaderParser", "sendData, recv code is error2: " + e.getMessage());
		}

		return response == HttpURLConnection.HTTP_OK;

	}

	/**
	 * Posts params_order, which the buy click fills with lesson_id and token, and hands the
	 * response to the handler as code 41.
	 */
	private class CreatOrderThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 41;
			msg.obj = PostUtils.sendPostMsg(Constants.CREATE_ORDER_URL, params_order);
			handler.sendMessage(msg);
		}
	}

	private class AddCollectThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 15;
			msg.obj = PostUtils.sendPostMsg(Constants.ADD_COLLECT_URL, params_add_collect);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Asks the collection-check URL whether this course is collected; the answer drives the icon
	 * toggle in code 81.
	 */
	private class IsAttentionTeacherThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 81;
			msg.obj =PostUtils.sendPostMsg(Constants.IS_COLLECTION_URL, params_is_attention);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts the course id, type "0" and the reread token to the delete URL. Its response is
	 * handled as code 16.
	 */
	private class DeleteCollectThread extends Thread{

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 16;
			msg.obj =PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL, params_delete_collect);
			handler.sendMessage(msg);
		}
	}
}
