/*
 * Shows one lesson's detail screen. On creation it configures the web views and the NELivePlayer
 * SDK, then starts three worker threads that fetch the lesson detail, its comments and whether it
 * is already collected; clicks later start threads for collecting, uncollecting and creating an
 * order. Each worker posts through PostUtils and hands the raw reply string to the shared handler
 * in a Message whose what code (10, 11, 15, 16, 41, 81) picks how fastjson parses it and which
 * views change on the main thread. The parsed detail in detailLessonItem is the state that both
 * list adapters, the play button and the order step read, so those are only set up once code 10
 * has succeeded. Buying needs a stored token and a lesson-list row checked, whose checkbox fills
 * course_id and k_coin; a successful order opens OrderEnsureActivity and closes this screen.
 */
package com.edu.ljl.kt.activity;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.edu.ljl.kt.bean.IsAttentionTeacherItem;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameter maps, parsed replies and the current selection are kept as fields so the
 * worker threads, the handler and the click code can share them without passing values around.
 */
public class DetailLessonAcitivity1 extends BaseActivity {

    private MyScrollView sv_content;

    /**
     * Comment rows appended by message 11 and handed to CourseCommentAdapter; the adapter is only
     * built when a non-empty page arrives.
     */
    private List<CourseCommentResultDataItem> mList = new ArrayList<>();
    private CourseCommentAdapter adapter;

    private Context context;
    private MyListView lv_msg, lv_msg_comment;
    private MyGridView gv_msg;
    private ImageView iv_chat, iv_collection, iv_collection_have, iv_share;
    private LinearLayout layout_content_1, layout_content_2, layout_content_3;
    private LinearLayout layout_content_4;
    private TextView tv_no_comment;
    private View line_1, line_2, line_3, line_4;
    private TextView tv_1, tv_2, tv_3, tv_4, tv_title, tv_lesson_title, tv_learn_num, tv_type, tv_price, tv_price2, tv_user_name;
    private TextView tv_user_intro;
    private ImageView iv_pic;
    private ImageView iv_play;
    private WebView wv_content, wv_content_3;
    private MyProgressDialog dialog;
    private Intent intent;
    /**
     * params carries only the guid extra and is sent by both the detail and the comment requests;
     * params_add_collect is filled on each collect click; params_is_attention holds the course_id
     * extra and the token read at start and serves the collected-state check.
     */
    private Map<String, String> params, params_add_collect, params_is_attention;
    private MyImageLoader imageLoader;
    private String token;
    private DetailLessonItem detailLessonItem;
    private CourseCommentListItem commentListItem;
    private AddCollectItem addCollectItem;
    private IsAttentionTeacherItem isAttentionTeacherItem;
    private CreateOrderItem createOrderItem;
    private Map<String, String> params_order = new HashMap<>();
    /**
     * Id of the lesson-list row last checked; empty until a row is checked, and btn_buy refuses to
     * order while it is empty.
     */
    private String course_id = "";
    /**
     * K-coin value of the last checked row, passed unchanged to the order confirm screen.
     */
    private String k_coin = "";
    private SDKConfig config;
    private CircleHeadView iv_avatar;
    /**
     * Contact number taken from the detail's user_info; iv_chat treats an empty value or "暂无" as
     * no contact.
     */
    private String qqNum = "";
    /**
     * Built from Constants.URL and the lesson guid once the detail loads; sharing before that
     * sends empty text.
     */
    private String lessonShareAddress = "";
    private String collectId;
    /**
     * Filled on each uncollect click with token, the course_id extra and type "0" before
     * DeleteCollectThread reads it.
     */
    private Map<String, String> params_delete_collect = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_lesson_1);
        initLayout();
    }

    /**
     * Binds views, configures the description web view and the player SDK, fills the request maps,
     * then starts the three startup requests; the maps must be filled before the threads start
     * because the threads read them directly.
     */
    private void initLayout() {

        intent = getIntent();
        context = this;
        imageLoader = new MyImageLoader(context);
        // Token cached at start and used only for the collected-state check; the click paths
        // reread SPUtils, so a login made after this screen opened is picked up there.
        token = SPUtils.getString("Token", "");

        lv_msg = (MyListView) findViewById(R.id.lv_msg);
        lv_msg_comment = (MyListView) findViewById(R.id.lv_msg_comment);
        layout_content_1 = (LinearLayout) findViewById(R.id.layout_content_1);
        layout_content_2 = (LinearLayout) findViewById(R.id.layout_content_2);
        layout_content_3 = (LinearLayout) findViewById(R.id.layout_content_3);
        layout_content_4 = (LinearLayout) findViewById(R.id.layout_content_4);

        gv_msg = (MyGridView) findViewById(R.id.gv_msg);
        iv_chat = (ImageView) findViewById(R.id.iv_chat);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_collection_have = (ImageView) findViewById(R.id.iv_collection_have);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        line_1 = findViewById(R.id.line_1);
        line_2 = findViewById(R.id.line_2);
        line_3 = findViewById(R.id.line_3);
        line_4 = findViewById(R.id.line_4);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_lesson_title = (TextView) findViewById(R.id.tv_lesson_title);
        tv_learn_num = (TextView) findViewById(R.id.tv_learn_num);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_intro = (TextView) findViewById(R.id.tv_user_intro);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        wv_content = (WebView) findViewById(R.id.wv_content);
        wv_content_3 = (WebView) findViewById(R.id.wv_content_3);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_avatar = (CircleHeadView) findViewById(R.id.iv_avatar);

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price2 = (TextView) findViewById(R.id.tv_price2);
        // ORs the strike-through flag into the existing paint flags, so the old price is crossed
        // out without clearing the other flags.
        tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        sv_content = (MyScrollView) findViewById(R.id.sv_content);
        sv_content.setFocusableInTouchMode(false);
        sv_content.setFocusable(false);

        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        params = new HashMap<String, String>();
        // The guid extra identifies the lesson for both the detail and the comment requests; if
        // the extra is absent, getStringExtra puts null into the map.
        params.put("guid", intent.getStringExtra("guid"));
        wv_content.getSettings().setSupportZoom(true); //支持缩放
        wv_content.getSettings().setBuiltInZoomControls(true); //设置出现缩放工具
        wv_content.getSettings().setUseWideViewPort(true);//扩大比例的缩放
        wv_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_content.getSettings().setAllowFileAccess(true);
        wv_content.getSettings().setAllowFileAccessFromFileURLs(false);
        // Mixed-content mode exists from API 21; the second call replaces the first, so
        // compatibility mode is the one that takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_content.getSettings().setLoadWithOverviewMode(true);
        //开启JavaScript支持
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setBlockNetworkImage(false);
        // This client cancels loading whenever a certificate error is reported; it stays on the
        // view until message 10 installs a different client.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时拒绝加载
            }
        });
        params_add_collect = new HashMap<String, String>();
        params_is_attention = new HashMap<String, String>();
        // The collected-state check is keyed by the course_id extra, not by the guid used for the
        // detail.
        params_is_attention.put("id", intent.getStringExtra("course_id"));
        params_is_attention.put("token", token);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("课程详情");

        // The player SDK gets the dynamic-loading and upload listeners declared as fields below;
        // they are already set here because field initialisers run before onCreate.
        config = new SDKConfig();
        config.dynamicLoadingConfig = new DynamicLoadingConfig();
        config.dynamicLoadingConfig.isArmeabi = true;
        config.dynamicLoadingConfig.onDynamicLoadingListener = mOnDynamicLoadingListener;
        config.dataUploadListener = mOnDataUploadListener;
        NELivePlayer.init(context, config);

        // The spinner is dismissed by message 10; the comment and collected-state replies leave it
        // as it is.
        dialog.show();
        new MyThread().start();
        new GetCourseCommentThread().start();
        new IsCollectLessonThread().start();
    }

    /**
     * Shows the tip text in a dialog titled 分享 whose single button copies that text, confirms with
     * a toast and closes the dialog.
     */
    private void sharePhoneTipDialog(String tip) {
        View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog, null);
        final TextView tv_tip = (TextView) viewDialogBroadcast.findViewById(R.id.tv_tip);
        final TextView tv_title = (TextView) viewDialogBroadcast.findViewById(R.id.tv_title);
        tv_tip.setText(tip);
        tv_title.setText("分享");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the android.text ClipboardManager imported above, whose setText replaces
                // the clipboard content with plain text.
                ClipboardManager cm = (ClipboardManager) getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 复制文本到剪贴板
                cm.setText(tv_tip.getText().toString());
                ToastUtil.showToast("复制成功");
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Created as an activity field on the main thread, so every worker's Message is handled there
     * and may touch views; msg.what picks the reply type and msg.obj holds the raw response, and a
     * null msg.obj throws inside each try and is only logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Lesson detail reply. All steps share one try block, so an exception stops every
                // step after it; sv_content is made visible only after the lesson list is bound.
                case 10:
                    dialog.dismiss();
                    detailLessonItem = new DetailLessonItem();
                    try {
                        detailLessonItem = JSON.parseObject(msg.obj.toString(), DetailLessonItem.class);
                        // Only errcode SUCCESS fills the screen; any other reply shows errmsg as a
                        // toast and leaves the views as laid out.
                        if ("SUCCESS".equals(detailLessonItem.errcode)){
                            // An empty material_id hides the grid; otherwise the grid lists each
                            // material_info name.
                            if (!"".equals(detailLessonItem.result.material_id)){
                                gv_msg.setAdapter(new TeachingVersionGridAdapter());
                            }else{
                                gv_msg.setVisibility(View.GONE);
                            }
                            tv_lesson_title.setText(detailLessonItem.result.title);
                            // Drops the last character of each price string before showing it,
                            // e.g. "99.00" is shown as "99.0"; an empty price string makes
                            // substring throw.
                            tv_price.setText(detailLessonItem.result.price.substring(0, detailLessonItem.result.price.length() - 1));
                            tv_price2.setText(" 原价：￥" + detailLessonItem.result.old_price.substring(0, detailLessonItem.result.old_price.length() - 1));
                            tv_learn_num.setText(detailLessonItem.result.buy_number);
                            // A figure path without "http" is treated as relative and prefixed
                            // with Constants.URL, e.g. "/img/a.png" becomes Constants.URL +
                            // "/img/a.png"; the avatar below follows the same rule.
                            if (detailLessonItem.result.figure.contains("http")) {
                                imageLoader.DisplayImage(detailLessonItem.result.figure, iv_pic);
                            } else {
                                imageLoader.DisplayImage(Constants.URL + detailLessonItem.result.figure, iv_pic);
                            }
                            qqNum = detailLessonItem.result.user_info.qq;
                            if (detailLessonItem.result.user_info.headimg.contains("http")){
                                iv_avatar.setImageUrl(detailLessonItem.result.user_info.headimg);
                            }else{
                                iv_avatar.setImageUrl(Constants.URL + detailLessonItem.result.user_info.headimg);
                            }
                            tv_user_name.setText(detailLessonItem.result.user_info.nickname);
                            tv_user_intro.setText("介绍：" + detailLessonItem.result.user_info.intro);
                            // type is parsed as an index into MsgArrayConstants.LessonType; a
                            // non-numeric or out-of-range value throws and the catch skips
                            // everything after it, including both web views, the lesson list and
                            // the play button.
                            tv_type.setText(MsgArrayConstants.LessonType[Integer.parseInt(detailLessonItem.result.type)]);
                            // Loads the HTML string itself rather than a URL, with no base URL or
                            // history URL.
                            wv_content.loadDataWithBaseURL(null, detailLessonItem.result.content, "text/html; charset=UTF-8", null, null);//这种写法可以正确解码
                            // Share text is a web-page address for this lesson's guid, sent by
                            // iv_share.
                            lessonShareAddress = Constants.URL + "/index.html#/course/detail?id=" + detailLessonItem.result.guid;
                            // Replacing the client swaps out the startup client; after each page
                            // finishes, the view is measured with UNSPECIFIED width and height so
                            // it can size itself to the loaded content inside the scroll view.
                            wv_content.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    wv_content.measure(w, h);
                                }
                            });
                            // The notes HTML goes to the second web view, which gets the same
                            // re-measure once loading finishes.
                            wv_content_3.loadDataWithBaseURL(null, detailLessonItem.result.notes, "text/html; charset=UTF-8", null, null);//这种写法可以正确解码
                            wv_content_3.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    wv_content_3.measure(w, h);
                                }
                            });
                            // Only type "2" shows the play button; this code does not hide it for
                            // other types.
                            if ("2".equals(detailLessonItem.result.type)) {
                                iv_play.setVisibility(View.VISIBLE);
                            }
                            // The lesson list can only be bound after the detail is parsed,
                            // because MyCourseListAdapter reads detailLessonItem.result.extend on
                            // every call.
                            lv_msg.setAdapter(new MyCourseListAdapter());
                            lv_msg.getCheckedItemPosition();
                            sv_content.setVisibility(View.VISIBLE);
                            // videoPath uses the same relative-path rule as the images; an empty
                            // video_figure leaves it as "".
                            if (!"".equals(detailLessonItem.result.video_figure)) { // 视频地址
                                if (detailLessonItem.result.video_figure.contains("http")) {
                                    videoPath = detailLessonItem.result.video_figure;
                                } else {
                                    videoPath = Constants.URL + detailLessonItem.result.video_figure;
                                }
                            }
                            // The click opens NEVideoPlayerActivity with on-demand media and
                            // software decoding; it rechecks video_figure at click time and shows
                            // a toast when it is empty.
                            iv_play.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String mediaType = "videoondemand";
                                    String decodeType = "software";
                                    if (!"".equals(detailLessonItem.result.video_figure)) { // 视频地址
                                        Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                                        intent.putExtra("media_type", mediaType);
                                        intent.putExtra("decode_type", decodeType);
                                        intent.putExtra("videoPath", videoPath);
                                        DetailLessonAcitivity1.this.startActivity(intent);
                                    } else {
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
                // Comment list reply; an empty data list shows the no-comment text and hides the
                // list.
                case 11:
                    commentListItem = new CourseCommentListItem();
                    try {
                        commentListItem = JSON.parseObject(msg.obj.toString(), CourseCommentListItem.class);
                        if (commentListItem.result.data.size() == 0) { // 暂无
                            tv_no_comment.setVisibility(View.VISIBLE);
                            lv_msg_comment.setVisibility(View.GONE);
                        } else {
                            // Rows are appended to mList and a fresh CourseCommentAdapter is bound
                            // over it.
                            for (int i = 0; i < commentListItem.result.data.size(); i++) {
                                mList.add(commentListItem.result.data.get(i));
                            }
                            adapter = new CourseCommentAdapter(context, mList);
                            lv_msg_comment.setAdapter(adapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 15: //添加收藏
                    addCollectItem = new AddCollectItem();
                    try {
                        addCollectItem = JSON.parseObject(msg.obj.toString(), AddCollectItem.class);
                        // Only success switches to the collected icon and shows a toast.
                        if ("SUCCESS".equals(addCollectItem.errcode)) { // 收藏成功
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast("收藏成功");
                        } else {
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16: //取消收藏
                    // Parsed with the IsAttentionTeacherItem bean, of which only errcode and
                    // errmsg are read; on failure the collected icon is restored and the server
                    // message shown.
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(), IsAttentionTeacherItem.class);
                        if ("SUCCESS".equals(isAttentionTeacherItem.errcode)) {
                            ToastUtil.showToast("已取消");
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        } else {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(isAttentionTeacherItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Builds the confirm screen from the order number plus price, teacher and contact
                // fields of the parsed detail and the checked row's K-coin, then finishes this
                // screen so Back skips it. An empty order_no does nothing beyond closing the spinner.
                case 41: //生成订单
                    dialog.dismiss();
                    createOrderItem = new CreateOrderItem();
                    try {
                        createOrderItem = JSON.parseObject(msg.obj.toString(), CreateOrderItem.class);
                        if ("SUCCESS".equals(createOrderItem.errcode)) {
                            if (!"".equals(createOrderItem.result.order_no)) {
                                Intent intent_order = new Intent(context, OrderEnsureActivity.class);
                                intent_order.putExtra("order_id", createOrderItem.result.order_no);
                                intent_order.putExtra("price", detailLessonItem.result.price);
                                intent_order.putExtra("price2", detailLessonItem.result.old_price);
                                intent_order.putExtra("teacherName", detailLessonItem.result.user_info.nickname);
                                intent_order.putExtra("k_coin", k_coin);
                                intent_order.putExtra("phone", detailLessonItem.result.user_info.telephone);
                                startActivity(intent_order);
                                finish();
                            }
                        } else {
                            ToastUtil.showToast(createOrderItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Collected-state reply from startup: SUCCESS shows iv_collection_have, any other
                // errcode shows iv_collection, and a parse failure leaves both icons as they were.
                case 81://是否收藏课程
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(), IsAttentionTeacherItem.class);
                        if ("SUCCESS".equals(isAttentionTeacherItem.errcode)) {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                        } else {
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Video address set by message 10 and read by the play button's click listener; stays empty
     * when the detail has no video_figure.
     */
    private String videoPath = "";

    /**
     * Upload listener for the player SDK: plain data goes to sendData on the calling thread, and
     * documents are posted through HttpPostUtils.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String data) {
            Log.d("GifHeaderParser", "onDataUpload url:" + url + ", data:" + data);
            sendData(url, data);
            // Reports true whatever sendData returned.
            return true;
        }

        @Override
        public boolean onDocumentUpload(String serverurl, Map<String, String> params, Map<String, String> filepaths) {
            Log.d("GifHeaderParser", "onDataUpload url:" + serverurl + ", params:" + params + ",filepaths:" + filepaths);
            HttpPostUtils httppost = new HttpPostUtils(serverurl, params, filepaths);
            // Here the SDK gets connPost's own result.
            return httppost.connPost();
        }
    };

    /**
     * Only logs the architecture type and completion flag that the SDK reports while loading
     * dynamically.
     */
    NELivePlayer.OnDynamicLoadingListener mOnDynamicLoadingListener = new NELivePlayer.OnDynamicLoadingListener() {
        @Override
        public void onDynamicLoading(DynamicLoadingConfig.ArchitectureType type, boolean isCompleted) {
            Log.d("GifHeaderParser", "type:" + type + "，isCompleted:" + isCompleted);
        }
    };

    /**
     * POSTs content as a JSON body to urlStr and returns true only for an HTTP 200 reply; response
     * starts at 0, so any exception before the status is read makes it return false.
     */
    private boolean sendData(String urlStr, String content) {
        int response = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Five-second limit on opening the connection; no read timeout is set.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            OutputStream outputStream = conn.getOutputStream();
            // getBytes with no argument uses the platform default charset, which on Android is
            // UTF-8, matching the header.
            outputStream.write(content.getBytes());
            outputStream.close();
            // getResponseCode completes the request and blocks until the status line arrives.
            response = conn.getResponseCode();
            if (response == 200) {
                Log.i("GifHeaderParser", " sendData finished,data:" + content);
            } else {
                Log.i("GifHeaderParser", " sendData, response: " + response);
            }
        } catch (IOException e) {
            Log.e("GifHeaderParser", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception exp) {
            Log.e("GifHeaderParser", "sendData, recv code is error2: " + exp.getMessage());
        } finally {
            // Disconnects in every outcome, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return (response == 200);
    }

    /**
     * Click handler for this screen's views, dispatched by view id; it is public and takes a View,
     * the signature Android requires for layout onClick attributes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // Each tab case colours its header #ef6000 and the others #666666, shows its own
            // underline while the others become INVISIBLE so the header row keeps its spacing, and
            // shows only its own content layout with the rest GONE.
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
            case R.id.btn_buy:
                // Login is judged by a non-empty token in SPUtils; without one the login screen
                // opens and no order is sent. With one, the screen first switches to the same
                // state as tapping layout_4.
                if (!"".equals(SPUtils.getString("Token", ""))) {//已经登录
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
                    if ("".equals(course_id)) {
                        ToastUtil.showToast("请选择课时");
                    } else {
                        // The extra named course_id is sent as lesson_id and the checked row's id
                        // as course_id; the map is reused, so each press overwrites the earlier
                        // values.
                        params_order.put("lesson_id", intent.getStringExtra("course_id"));
                        params_order.put("course_id", course_id);
                        params_order.put("token", SPUtils.getString("Token", ""));
                        dialog.setMsg("正在提交信息");
                        dialog.show();
                        new CreatOrderThread().start();
                    }
                } else {
                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.layout_teacher_intro:
                // Does nothing until the detail has been parsed, since the teacher id comes from
                // it.
                if (detailLessonItem != null && detailLessonItem.result != null) {
                    Intent intent_teacher_intro = new Intent(context, TeacherIntroActivity.class);
                    intent_teacher_intro.putExtra("teacher_id", detailLessonItem.result.user_id);
                    startActivity(intent_teacher_intro);
                }
                break;
            case R.id.iv_chat:  // 跳转qq
                // When no app with that package name is installed, nothing happens and no toast is
                // shown.
                if (CheckQQUtils.checkApkExist(this, "com.tencent.mobileqq")) {
                    if (!"暂无".equals(qqNum) && !"".equals(qqNum)) {
                        // 跳转到聊天
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum
                                + "&version=1"));
                        // Opens a chat with qqNum through that app's own URI scheme.
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast("没有联系方式");
                    }
                }
                break;
            case R.id.iv_collection:
                if (!"".equals(SPUtils.getString("Token", ""))) {//已经登录
                    // Collect is sent with type "0" and the course_id extra as resource_id; the
                    // reply comes back as message 15.
                    params_add_collect.put("resource_id", intent.getStringExtra("course_id"));
                    params_add_collect.put("type", "0");
                    params_add_collect.put("token", SPUtils.getString("Token", ""));
                    new AddCollectThread().start();
                } else {
                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.iv_collection_have:
                // Unlike collecting, this path has no login check; it sends the stored token.
                params_delete_collect.put("token", SPUtils.getString("Token", ""));
                params_delete_collect.put("id", intent.getStringExtra("course_id"));
                params_delete_collect.put("type", "0");
                // DeleteCollectThread is a Runnable, so it is wrapped in a Thread; the reply comes
                // back as message 16.
                new Thread(new DeleteCollectThread()).start();// 取消收藏
                break;
            case R.id.iv_share:
                // Shares lessonShareAddress as plain text through the system chooser.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, lessonShareAddress);
                startActivity(Intent.createChooser(textIntent, "分享"));
                break;
        }
    }

    /**
     * 取消收藏课程
     */
    private class DeleteCollectThread implements Runnable {
        @Override
        public void run() {
            // Each worker obtains a pooled Message, blocks on PostUtils.sendPostMsg off the main
            // thread, then hands the reply string to handler with the code that selects its
            // branch; code 16 is the uncollect request.
            Message msg = Message.obtain();
            msg.what = 16;
            msg.obj = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL, params_delete_collect);
            handler.sendMessage(msg);
        }
    }

    /**
     * 是否收藏课程
     */
    private class IsCollectLessonThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 81;
            // Code 81: collected-state check using params_is_attention.
            msg.obj = PostUtils.sendPostMsg(Constants.IS_COLLECTION_URL, params_is_attention);
            handler.sendMessage(msg);
        }
    }

    /**
     * 生成订单
     */
    private class CreatOrderThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 41;
            // Code 41: order request from the params_order that btn_buy filled.
            msg.obj = PostUtils.sendPostMsg(Constants.CREATE_ORDER_URL, params_order);
            handler.sendMessage(msg);
        }
    }

    /**
     * 加入收藏
     */
    private class AddCollectThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 15;
            // Code 15: collect request from params_add_collect.
            msg.obj = PostUtils.sendPostMsg(Constants.ADD_COLLECT_URL, params_add_collect);
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取课程详情
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 10;
            // Code 10: lesson detail. Unlike the other workers, an exception here is caught and no
            // message is sent, so handler never receives code 10 for this request.
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取课程评论
     */
    private class GetCourseCommentThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 11;
            // Code 11: comments, sent with the same params as the detail request.
            msg.obj = PostUtils.sendPostMsg(Constants.LESSON_COMMENT_URL, params);
            handler.sendMessage(msg);
        }
    }

    /**
     * Holder for the material grid cells; MyCourseListAdapter declares its own ViewHolder that
     * shadows this one inside that adapter.
     */
    private static class ViewHolder {
        TextView tv_title;
    }

    /**
     * Grid of material names from detailLessonItem.result.material_info; bound only when
     * material_id is non-empty.
     */
    private class TeachingVersionGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailLessonItem.result.material_info.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself and getItemId returns 0 for every cell; getView
            // reads the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses convertView through its tag, so a cell is inflated only when no view is
            // passed in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.gv_teaching_version,
                        null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_title.setText(detailLessonItem.result.material_info.get(position).name);
            return convertView;
        }
    }

    /**
     * Row adapter over detailLessonItem.result.extend; each row shows lesson count, price and
     * K-coin discount and carries the checkbox that picks what btn_buy orders.
     */
    class MyCourseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailLessonItem.result.extend.size();
        }

        @Override
        public Object getItem(final int position) {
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
                convertView = View.inflate(context,
                        R.layout.course_list_item, null);
                viewHolder.tv_class_time = (TextView) convertView.findViewById(R.id.tv_class_time);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_k_coin = (TextView) convertView.findViewById(R.id.tv_k_coin);
                viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind, so a recycled row reports the position it
            // now shows.
            viewHolder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a row sets course_id and its K-coin discount; unchecking leaves the
                    // last checked ones in place.
                    if (isChecked) {
                        course_id = detailLessonItem.result.extend.get(position).id;
                        k_coin = detailLessonItem.result.extend.get(position).k_coin;
                    }
                }
            });
            viewHolder.tv_class_time.setText("课时：" + detailLessonItem.result.extend.get(position).number + "课时");
            // Price and K-coin strings lose their last character before display, e.g. k_coin
            // "5.00" is shown as 5.0元; an empty string throws inside getView.
            viewHolder.tv_price.setText("价格" + detailLessonItem.result.extend.get(position).price.substring(0, detailLessonItem.result.extend.get(position).price.length() - 1) + "元");
            viewHolder.tv_k_coin.setText("K币抵扣：" + detailLessonItem.result.extend.get(position).k_coin.substring(0, detailLessonItem.result.extend.get(position).k_coin.length() - 1) + "元");
            return convertView;
        }

        /**
         * Row holder for the lesson list; being declared inside this adapter, it is the ViewHolder
         * that this getView's casts refer to.
         */
        class ViewHolder {
            TextView tv_class_time;
            TextView tv_price;
            TextView tv_k_coin;
            CheckBox cb_select;
        }
    }
}
