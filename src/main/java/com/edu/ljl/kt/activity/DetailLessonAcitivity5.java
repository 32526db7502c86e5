/*
 * Shows one course's details with three switchable tabs, a comment list, a collect/uncollect
 * toggle, sharing, contact and a buy button. initLayout starts three background requests (details,
 * comments, collected state). Each request thread posts its raw reply to the shared handler under
 * its own message code (10, 11, 81, and later 15, 16, 41). The handler parses the reply with
 * fastjson and updates the views on the UI thread. detailLessonItem is filled by code 10, and the
 * grid adapter and the order step (code 41) read it afterwards, so both rely on the details reply
 * having arrived first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CourseCommentAdapter;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.live.HttpPostUtils;
import com.edu.ljl.kt.bean.AddCollectItem;
import com.edu.ljl.kt.bean.CourseCommentListItem;
import com.edu.ljl.kt.bean.CreateOrderItem;
import com.edu.ljl.kt.bean.DetailLessonItem4;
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
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request thread writes only to the handler. All view changes therefore happen on the main
 * thread, where the handler was created.
 */
public class DetailLessonAcitivity5 extends BaseActivity {

    private Intent intent;
    private TextView tv_title,tv_lesson_title,tv_price,tv_price2,tv_learn_num,tv_no_comment;
    private LinearLayout layout_content_1,layout_content_2,layout_content_3;
    private ImageView iv_pic,iv_collection,iv_collection_have,iv_play;
    private WebView wv_content,wv_content_3;
    /**
     * params holds only the course guid and is shared by the detail and comment requests. The
     * other two maps are filled in initLayout or at click time, just before their thread starts.
     */
    private Map<String,String> params,params_add_collect,params_is_attention;
    private MyProgressDialog dialog;
    private DetailLessonItem4 detailLessonItem;
    private ImgLoadUtil imgLoadUtil;
    private MyListView lv_msg,lv_msg_comment;
    private MyGridView gv_msg;
    /**
     * Comment rows collect here across code-11 replies; handleMessage appends to this list and
     * never clears it.
     */
    private List<CourseCommentResultDataItem> mList = new ArrayList<CourseCommentResultDataItem>();
    private CourseCommentAdapter adapter;
    private Context context;
    private CircleHeadView iv_avatar;
    private TextView tv_user_name,tv_user_intro,tv_type;
    private View line_1,line_2,line_3;
    private TextView tv_1,tv_2,tv_3;
    private CourseCommentListItem commentListItem;
    private IsAttentionTeacherItem isAttentionTeacherItem;
    /**
     * collectId is never assigned here. token is read once at startup and used for the
     * collected-state query; click handlers read the stored token again.
     */
    private String collectId,token;
    /**
     * Filled at buy time with the course id and the current token, then read by CreatOrderThread.
     */
    private Map<String,String> params_order = new HashMap<String, String>();
    private CreateOrderItem createOrderItem;
    /**
     * The empty default makes the chat button show the "no contact" toast until details have
     * loaded.
     */
    private String qqNum = "";
    private MyScrollView sv_content;
    /**
     * Stays empty until the details reply builds the share link, so sharing before then sends
     * empty text.
     */
    private String lessonShareAddress = "";
    private AddCollectItem addCollectItem;
    /**
     * The token entry is written again on each uncollect click, so a login after startup is picked
     * up.
     */
    private Map<String, String> params_delete_collect = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_lesson_5);
        initLayout();
    }

    /**
     * Binds views, configures the description WebView, prepares the request maps, then shows the
     * progress dialog and starts the three startup requests. The dialog is dismissed only when the
     * code-10 details reply is handled.
     */
    private void initLayout(){
        intent = getIntent();
        context = this;
        // If no token is stored, this is the empty default; the collected-state query then goes
        // out with an empty token.
        token = SPUtils.getString("Token", "");
        imgLoadUtil = ImgLoadUtil.getInstance();
        lv_msg = (MyListView) findViewById(R.id.lv_msg);
        lv_msg_comment = (MyListView) findViewById(R.id.lv_msg_comment);
        layout_content_1 = (LinearLayout) findViewById(R.id.layout_content_1);
        layout_content_2 = (LinearLayout) findViewById(R.id.layout_content_2);
        layout_content_3 = (LinearLayout) findViewById(R.id.layout_content_3);
        gv_msg = (MyGridView) findViewById(R.id.gv_msg);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_collection_have = (ImageView) findViewById(R.id.iv_collection_have);
        line_1 = findViewById(R.id.line_1);
        line_2 = findViewById(R.id.line_2);
        line_3 = findViewById(R.id.line_3);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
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
        // The strike-through flag is ORed into the existing paint flags, so the paint's other
        // flags are kept.
        tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

        sv_content = (MyScrollView) findViewById(R.id.sv_content);
        // Keeps the scroll view from taking focus, so focusable children such as the WebViews or
        // lists do not pull it to another scroll position.
        sv_content.setFocusableInTouchMode(false);
        sv_content.setFocusable(false);
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        params = new HashMap<String, String>();
        // The guid comes from the launching intent. The course id used for collect, order and
        // status requests comes from the separate "course_id" extra.
        params.put("guid", intent.getStringExtra("guid"));

        wv_content.getSettings().setSupportZoom(true);
        wv_content.getSettings().setBuiltInZoomControls(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_content.getSettings().setAllowFileAccess(true);//支持网页访问本地资源
        wv_content.getSettings().setAllowFileAccessFromFileURLs(false);
        // Mixed-content mode exists only from API 21. Of the two calls, the later one sets the
        // mode that stays in effect.
        if (Build.VERSION.SDK_INT >= 21) {
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        wv_content.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        wv_content.getSettings().setJavaScriptEnabled(true);// 设置支持javaScript
        wv_content.getSettings().setBlockNetworkImage(false);// 解决图片不显示
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // On any SSL error the load is cancelled, not continued.
                handler.cancel();
            }
        });

        params_add_collect = new HashMap<String, String>();
        params_is_attention =  new HashMap<String, String>();
        // The uncollect request uses type "0", the same type the collect request sends.
        params_delete_collect.put("token",token);
        params_delete_collect.put("id",intent.getStringExtra("course_id"));
        params_delete_collect.put("type","0");
        params_is_attention.put("id",intent.getStringExtra("course_id"));
        params_is_attention.put("token", token);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("课程详情");
        // The dialog is shown before the threads start, so it covers the wait for the details
        // reply.
        dialog.show();
        new MyThread().start();
        new GetCourseCommentThread().start();
        new Thread(new IsAttentionTeacherThread()).start();
    }


    /**
     * Shows a "share" dialog holding the given tip text, with one button that copies that text to
     * the clipboard and confirms with a toast.
     */
    private void sharePhoneTipDialog(final String tip){
        View viewDialogBroadcast = LayoutInflater.from(context).inflate(
                R.layout.send_email_tip_dialog, null);
        TextView tv_tip = (TextView) viewDialogBroadcast
                .findViewById(R.id.tv_tip);
        TextView tv_title = (TextView) viewDialogBroadcast
                .findViewById(R.id.tv_title);
        tv_tip.setText(tip);
        tv_title.setText("分享");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("复制",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the older android.text.ClipboardManager, matching the import,
                        // whose setText takes plain text.
                        ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setText(tv_tip.getText().toString());
                        ToastUtil.showToast("复制成功");
                        dialog.dismiss();
                    }
                });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Click handler for the layout's views, switched on view id. The three tab ids highlight their
     * tab (orange text and visible underline) and show only their content panel; the other tabs
     * are greyed and their panels set to GONE.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.layout_1:
                tv_1.setTextColor(Color.parseColor("#ef6000"));
                tv_2.setTextColor(Color.parseColor("#666666"));
                tv_3.setTextColor(Color.parseColor("#666666"));
                line_1.setVisibility(View.VISIBLE);
                line_2.setVisibility(View.INVISIBLE);
                line_3.setVisibility(View.INVISIBLE);
                layout_content_1.setVisibility(View.VISIBLE);
                layout_content_2.setVisibility(View.GONE);
                layout_content_3.setVisibility(View.GONE);
                break;
            case R.id.layout_2:
                tv_2.setTextColor(Color.parseColor("#ef6000"));
                tv_1.setTextColor(Color.parseColor("#666666"));
                tv_3.setTextColor(Color.parseColor("#666666"));
                line_2.setVisibility(View.VISIBLE);
                line_1.setVisibility(View.INVISIBLE);
                line_3.setVisibility(View.INVISIBLE);
                layout_content_2.setVisibility(View.VISIBLE);
                layout_content_1.setVisibility(View.GONE);
                layout_content_3.setVisibility(View.GONE);
                break;
            case R.id.layout_3:
                tv_3.setTextColor(Color.parseColor("#ef6000"));
                tv_2.setTextColor(Color.parseColor("#666666"));
                tv_1.setTextColor(Color.parseColor("#666666"));
                line_3.setVisibility(View.VISIBLE);
                line_2.setVisibility(View.INVISIBLE);
                line_1.setVisibility(View.INVISIBLE);
                layout_content_3.setVisibility(View.VISIBLE);
                layout_content_2.setVisibility(View.GONE);
                layout_content_1.setVisibility(View.GONE);
                break;
            case R.id.btn_buy:
                // Login is rechecked from stored preferences, and the order is sent with that
                // stored token.
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    // The course id comes from the intent, not from the details reply, so an order
                    // can be placed even before details have loaded.
                    params_order.put("lesson_id", intent.getStringExtra("course_id"));
                    params_order.put("token", SPUtils.getString("Token", ""));
                    dialog.setMsg("正在提交信息");
                    dialog.show();
                    new CreatOrderThread().start();
                }else{
                    Intent intent_login = new Intent(context,UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_teacher_intro:
                // Guards against a click before the details reply has been parsed, which would
                // leave detailLessonItem null.
                if (detailLessonItem != null && detailLessonItem.result != null) {
                    Intent intent_teacher_intro = new Intent(context,TeacherIntroActivity.class);
                    intent_teacher_intro.putExtra("teacher_id",detailLessonItem.result.user_id);
                    startActivity(intent_teacher_intro);
                }
                break;
            case R.id.iv_chat:
                // Nothing happens when the checked package is not installed; no toast is shown in
                // that case.
                if (CheckQQUtils.checkApkExist(DetailLessonAcitivity5.this, "com.tencent.mobileqq")) {
                    // Both the literal placeholder string and an empty value count as "no contact
                    // number", so the user gets a toast instead of a chat URI with no number.
                    if ("暂无".equals(qqNum) || "".equals(qqNum)) {
                        ToastUtil.showToast("没有联系方式");
                    }else{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1")));
                    }
                }
                break;
            case R.id.iv_collection:
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    // The token is read again here so a login done after the page opened is used.
                    // Type "0" matches the type used for uncollecting and for the status check.
                    params_add_collect.put("resource_id",intent.getStringExtra("course_id"));
                    params_add_collect.put("type","0");
                    params_add_collect.put("token", SPUtils.getString("Token", ""));
                    new AddCollectThread().start();
                }else{
                    Intent intent_login = new Intent(context,UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.iv_collection_have:
                // Sends the stored token, with type "0" matching the add request.
                params_delete_collect.put("token", SPUtils.getString("Token", ""));
                new Thread(new DeleteCollectThread()).start();
                break;
            case R.id.iv_share:
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                // Sends the web link built from the course guid once details arrive; before that
                // the link is empty.
                textIntent.putExtra(Intent.EXTRA_TEXT, lessonShareAddress);
                startActivity(Intent.createChooser(textIntent, "分享"));
                break;
        }
    }

    /**
     * Fetches course details and posts them as code 10. If the request throws, no message is
     * posted, so the progress dialog shown in initLayout stays up.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 10;
            try {
                // sendMessage sits inside the try, so it runs only when the POST returns without
                // throwing.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes every reply by its message code. Each case parses msg.obj as JSON inside a try block,
     * so a null or malformed reply is only printed as a stack trace and leaves the views as they
     * were.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10://课程详情
                    // The dialog is dismissed before parsing, so it closes even if parsing fails.
                    dialog.dismiss();
                    detailLessonItem = new DetailLessonItem4();
                    try {
                        detailLessonItem = JSON.parseObject(msg.obj.toString(), DetailLessonItem4.class);
                        if ("SUCCESS".equals(detailLessonItem.errcode)) {
                            // The teaching-material grid is filled only when material_id is
                            // non-empty. Its adapter reads material_info from detailLessonItem.
                            if(!"".equals(detailLessonItem.result.material_id)){
                                gv_msg.setAdapter(new TeachingVersionGridAdapter());
                            }else{
                                gv_msg.setVisibility(View.GONE);
                            }
                            tv_lesson_title.setText(detailLessonItem.result.title);
                            // The last character is dropped from each price string, so a price of
                            // "12.50" shows as "12.5". An empty price string makes substring
                            // throw, and the catch then skips all remaining setup.
                            tv_price.setText(detailLessonItem.result.price.substring(0,detailLessonItem.result.price.length()-1));
                            tv_price2.setText(" 原价：￥"+detailLessonItem.result.old_price.substring(0,detailLessonItem.result.old_price.length()-1));
                            tv_learn_num.setText(detailLessonItem.result.buy_number);
                            // An image path containing "http" is used as is. Any other path is
                            // taken as relative and prefixed with Constants.URL; the avatar below
                            // follows the same rule.
                            if (detailLessonItem.result.figure.contains("http")) {
                                ImgLoadUtil.displayEspImage(detailLessonItem.result.figure, iv_pic, 2);
                            } else {
                                ImgLoadUtil.displayEspImage(Constants.URL + detailLessonItem.result.figure, iv_pic, 2);
                            }
                            if (detailLessonItem.result.user_info.headimg.contains("http")) {
                                iv_avatar.setImageUrl(detailLessonItem.result.user_info.headimg);
                            } else {
                                iv_avatar.setImageUrl(Constants.URL + detailLessonItem.result.user_info.headimg);
                            }
                            // The share link points at the web course page for this guid and is
                            // what the share button sends.
                            lessonShareAddress = Constants.URL + "/index.html#/course/detail?id=" + detailLessonItem.result.guid;
                            tv_user_name.setText(detailLessonItem.result.user_info.nickname);
                            tv_user_intro.setText("介绍："+detailLessonItem.result.user_info.intro);
                            // The type string is parsed as an index into LessonType, so type "2"
                            // shows LessonType[2]. A non-numeric or out-of-range type throws, and
                            // the catch skips everything after this line, including the WebView
                            // content.
                            tv_type.setText(MsgArrayConstants.LessonType[Integer.parseInt(detailLessonItem.result.type)]);
                            qqNum = detailLessonItem.result.user_info.qq;
                            sv_content.setVisibility(View.VISIBLE);
                            // Loads the HTML body with no base URL, so relative links and images
                            // inside it have no base to resolve against.
                            wv_content.loadDataWithBaseURL(null, detailLessonItem.result.content, "text/html; charset=UTF-8", null, null);
                            wv_content.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // After the page finishes, the WebView is measured with
                                    // UNSPECIFIED width and height, letting it take its full
                                    // content size inside the scroll view instead of a clipped
                                    // height. The notes WebView below repeats this step.
                                    int w = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    //调用measure
                                    wv_content.measure(w, h);
                                }
                            });

                            wv_content_3.loadDataWithBaseURL(null, detailLessonItem.result.notes, "text/html; charset=UTF-8", null, null);
                            wv_content_3.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    //调用measure
                                    wv_content_3.measure(w, h);
                                }
                            });
                            // Only type "2" reveals the play icon; for other types it keeps its
                            // layout visibility.
                            if ("2".equals(detailLessonItem.result.type)) {
                                iv_play.setVisibility(View.VISIBLE);
                            }

                        } else {
                            ToastUtil.showToast(detailLessonItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11://课程评论
                    // The object made here is replaced by the parse result on the next line. If
                    // parsing throws, this placeholder is left in the field.
                    commentListItem = new CourseCommentListItem();
                    try {
                        commentListItem = JSON.parseObject(msg.obj.toString(), CourseCommentListItem.class);
                        // A reply with a null result or data list throws here and is caught, so
                        // neither the empty-state text nor the list is shown.
                        if (commentListItem.result.data.size() == 0) {
                            tv_no_comment.setVisibility(View.VISIBLE);
                            lv_msg_comment.setVisibility(View.GONE);
                        } else {
                            // Rows are appended to mList and a new adapter is created over it, so
                            // any earlier rows stay in the list.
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
                case 16://取消收藏
                    // The uncollect reply is parsed with the attention/status bean. Success shows
                    // the "not collected" icon; any other errcode restores the "collected" icon.
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(),IsAttentionTeacherItem.class);
                        if ("SUCCESS".equals(isAttentionTeacherItem.errcode)) {
                            ToastUtil.showToast("已取消");
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        } else {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 15://收藏课程
                    // Collect reply. Any errcode other than SUCCESS keeps the "not collected" icon
                    // and shows the server's errmsg.
                    addCollectItem = new AddCollectItem();
                    try {
                        addCollectItem = JSON.parseObject(msg.obj.toString(),
                                AddCollectItem.class);
                        // Only success ends with the "collected" icon shown.
                        if ("SUCCESS".equals(addCollectItem.errcode)) {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast("收藏成功");
                        } else {
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                            ToastUtil.showToast(addCollectItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 41://购买课程
                    // The order-wait dialog is closed before parsing, so it closes even when the
                    // reply cannot be parsed.
                    dialog.dismiss();
                    createOrderItem = new CreateOrderItem();
                    try {
                        createOrderItem = JSON.parseObject(msg.obj.toString(), CreateOrderItem.class);
                        if ("SUCCESS".equals(createOrderItem.errcode)) {
                            // With SUCCESS but an empty order number, nothing happens and the page
                            // stays open.
                            if (!"".equals(createOrderItem.result.order_no)) {
                                Intent intent_order = new Intent(context,OrderEnsureActivity.class);
                                intent_order.putExtra("order_id", createOrderItem.result.order_no);
                                // The order screen takes its prices, teacher name, coin value and
                                // phone from the earlier details reply. If details never loaded,
                                // this line throws and the catch skips the navigation.
                                intent_order.putExtra("price",detailLessonItem.result.price);
                                intent_order.putExtra("price2",detailLessonItem.result.old_price);
                                intent_order.putExtra("teacherName", detailLessonItem.result.user_info.nickname);
                                intent_order.putExtra("k_coin", detailLessonItem.result.k_coin);
                                intent_order.putExtra("phone", detailLessonItem.result.user_info.telephone);
                                startActivity(intent_order);
                                // The detail page is closed after handing over to the order
                                // screen, so Back from there does not return here.
                                finish();
                            }
                        }else{
                            ToastUtil.showToast("购买失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Startup collected-state check. SUCCESS means already collected and shows the
                // filled icon; any other errcode shows the plain collect icon.
                case 81:// 是否已收藏该课程
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(),IsAttentionTeacherItem.class);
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

    /**课程评论*/
    private class GetCourseCommentThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 11;
            // The comment request reuses the detail request's params, so it sends only the course
            // guid. Unlike MyThread it has no try block, and its reply is posted as code 11.
            msg.obj = PostUtils.sendPostMsg(Constants.LESSON_COMMENT_URL,params);
            handler.sendMessage(msg);
        }
    }

    private class AddCollectThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 15;
            // The map was filled on the UI thread just before this thread started; the reply goes
            // to the handler as code 15.
            msg.obj = PostUtils.sendPostMsg(Constants.ADD_COLLECT_URL, params_add_collect);
            handler.sendMessage(msg);
        }
    }

    /**查询课程是否已收藏*/
    private class IsAttentionTeacherThread implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 81;
            // Uses the token captured at startup and the course id; the reply arrives as code 81.
            msg.obj = PostUtils.sendPostMsg(Constants.IS_COLLECTION_URL,params_is_attention);
            handler.sendMessage(msg);
        }
    }

    private class CreatOrderThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 41;
            // Posts the order request built at click time; the reply arrives as code 41.
            msg.obj = PostUtils.sendPostMsg(Constants.CREATE_ORDER_URL, params_order);
            handler.sendMessage(msg);
        }
    }

    /**取消收藏课程*/
    private class DeleteCollectThread implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 16;
            // The uncollect reply is posted as code 16.
            msg.obj = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL,params_delete_collect);
            handler.sendMessage(msg);
        }
    }

    /**
     * Player data-upload callbacks. onDataUpload forwards the data as a JSON POST through sendData
     * and returns true whatever sendData returns. onDocumentUpload sends the params and files
     * through HttpPostUtils and returns its result.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String data) {
            Log.d("GifHeaderParser", "onDataUpload url:" + url +", data:" + data);

            sendData(url, data);
            return true;
        }

        @Override
        public boolean onDocumentUpload(String url, Map<String,String> params, Map<String,String> filepaths){
            Log.d("GifHeaderParser", "onDataUpload url:" + url +", params:" + params + ",filepaths:" + filepaths);

            // connPost performs the multipart upload, and its boolean becomes the callback's
            // return value.
            HttpPostUtils httpPost = new HttpPostUtils(url,params,filepaths);
            return httpPost.connPost();
        }

    };


    /**
     * POSTs content as a JSON body to urlStr and returns true only on HTTP 200. Any exception is
     * logged and leaves response at 0, so failures return false. The connection is always
     * disconnected in finally.
     */
    private boolean sendData(String urlStr, String content) {
        int response = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            // The content type is declared as JSON, matching onDataUpload, which passes the
            // player's data string unchanged.
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            OutputStream outputStream = conn.getOutputStream();
            try {
                outputStream.write(content.getBytes());
            } finally {
                outputStream.close();
            }
            // getResponseCode sends the request and waits for the status; the stream was already
            // closed in the inner finally, so the body is complete.
            response = conn.getResponseCode();

            if (response == 200) {
                Log.i("GifHeaderParser", " sendData finished,data:" + content);
            } else {
                Log.i("GifHeaderParser", " sendData, response: " + response);
            }
        } catch (IOException e) {
            Log.e("GifHeaderParser", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            Log.e("GifHeaderParser", "sendData, recv code is error2: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response == 200;
    }

    /**
     * Grid adapter for the lesson's teaching materials, showing each entry's name. It reads
     * detailLessonItem directly, so it is set only after the details reply parsed with a non-empty
     * material_id.
     */
    private class TeachingVersionGridAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The row count is the size of material_info. A null list would throw when the grid
            // asks for its count.
            return detailLessonItem.result.material_info.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data item, and every item id is 0. Nothing
            // here looks items up by item or id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is given; recycled rows reuse the holder
            // stored in their tag.
            if(convertView==null){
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
     * Caches the row's title view so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        TextView tv_title;
    }

}
