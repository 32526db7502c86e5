/*
 * Shows one course's detail screen and keeps it in step with the server through background POST
 * requests. On creation it reads the guid and course_id extras from the launching intent and
 * starts three threads: lesson detail, comment list and is-collected check. Each thread hands its
 * raw reply to the main-thread handler under its own what code, and the handler parses it with
 * fastjson and fills text, images, two WebViews, the lesson-plan list, the material grid, the
 * comment list and the pair of collect icons. Taps go through onClick, which switches among four
 * tab panes, starts add-collect, remove-collect and create-order threads that reply through the
 * same handler, and opens the teacher, login, chat, share and order screens. Later clicks and both
 * adapters read the parsed detailLessonItem and the fields the handler fills, so they rely on the
 * detail reply having been handled. It also initialises the NELivePlayer SDK with listeners that
 * log and forward its upload requests over HTTP POST.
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
import com.edu.ljl.kt.app.DateUtils;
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
 * 视频详情
 *
 * */
public class DetailLessonAcitivity2 extends BaseActivity {

    /**
     * The four content panes switched by the tab clicks in onClick; after any tab tap exactly one
     * of them is VISIBLE and the other three are GONE.
     */
    private LinearLayout layout_content_1,layout_content_2,layout_content_3,layout_content_4;
    /**
     * tv_1 to tv_4 are the tab labels recolored on each tab switch; tv_price2 shows the old price
     * and gets a strike-through in initLayout.
     */
    private TextView tv_1,tv_2,tv_3,tv_4,tv_user_name,tv_user_intro,tv_type,tv_title,tv_learn_num,tv_price,tv_price2;
    /**
     * Underlines beneath the four tabs; the selected one is VISIBLE and the rest INVISIBLE, so
     * they keep their space and the tab row does not shift.
     */
    private View line_1,line_2,line_3,line_4;
    /**
     * iv_collection and iv_collection_have are always toggled as a pair: the first is shown while
     * the course is not collected, the second while it is.
     */
    private ImageView iv_collection,iv_collection_have,iv_pic,iv_play;

    private CircleHeadView iv_avatar;

    /**
     * Parsed reply of the detail request, set in handler case 10; read afterwards by both
     * adapters, the play button, the teacher-intro click and the order reply.
     */
    private DetailLessonItem detailLessonItem;
    /**
     * wv_content renders the course content HTML and wv_content_3 the notes HTML, both taken from
     * the detail reply.
     */
    private WebView wv_content,wv_content_3;
    private MyListView lv_msg,lv_msg_comment;
    private MyScrollView sv_content;
    private MyGridView gv_msg;
    private TextView tv_no_comment;

    /**
     * Reused to parse both the is-collected reply (case 81) and the remove-collect reply (case
     * 16); only errcode and errmsg are read from it.
     */
    private IsAttentionTeacherItem isAttentionTeacherItem;

    /**
     * One progress dialog shared by the initial detail load and by order submission; handler cases
     * 10 and 41 each dismiss it.
     */
    private MyProgressDialog dialog;
    /**
     * Read once in initLayout and used only for the is-collected request; the click handlers read
     * SPUtils again so a login made after this screen opened takes effect.
     */
    private String token;
    private Context context;
    private Intent intent;
    MyImageLoader myImageLoader;
    private AddCollectItem addCollectItem;
    /**
     * POST bodies: params carries the guid for both detail and comments, params_add_collect is
     * filled at click time, and params_is_attention carries course_id and token for the
     * is-collected check.
     */
    private Map<String,String> params,params_add_collect,params_is_attention;
    private CourseCommentListItem commentListItem;
    /**
     * Comment items appended by handler case 11; the comment adapter is built over this list.
     */
    private List<CourseCommentResultDataItem> mList = new ArrayList<> ();
    private CourseCommentAdapter adapter;

    private CreateOrderItem createOrderItem;

    /**
     * Filled on each buy tap; put overwrites the same keys, so repeated taps reuse two entries
     * instead of growing the map.
     */
    private Map<String,String> params_order = new HashMap<> ();

    /**
     * Filled on each remove-collect tap with token, id and type "0"; keys are overwritten, never
     * added to.
     */
    private Map<String,String> params_delete_collect = new HashMap<> ();

    private String collectId;

    /**
     * Both stay empty until the detail reply sets them, so before then the chat tap shows its
     * no-contact toast and the share tap sends empty text.
     */
    private String qqNum = "",lessonShareAddress = "";


    /**
     * Passed into the player SDK config in initLayout; it only logs the architecture type and the
     * completion flag of the SDK's dynamic loading.
     */
    NELivePlayer.OnDynamicLoadingListener mOnDynamicLoadingListener = new NELivePlayer.OnDynamicLoadingListener () {
        @Override
        public void onDynamicLoading(DynamicLoadingConfig.ArchitectureType type, boolean isCompleted) {
            Log.d ("GifHeaderParser", "type:" + type + "，isCompleted:" + isCompleted);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout, because every findViewById there looks up
        // views inside it.
        setContentView(R.layout.activity_detail_lesson_2);
        initLayout();
    }

    /**
     * Binds views, builds request maps from the intent extras, configures wv_content and the
     * player SDK, then shows the progress dialog and starts the three initial requests.
     */
    private void initLayout() {
        intent = getIntent();
        context = this;
        token = SPUtils.getString("Token","");
        myImageLoader = new MyImageLoader(context);
        lv_msg = (MyListView) findViewById(R.id.lv_msg);
        lv_msg_comment = (MyListView) findViewById(R.id.lv_msg_comment);
        layout_content_1 = (LinearLayout) findViewById(R.id.layout_content_1);
        layout_content_2 = (LinearLayout) findViewById(R.id.layout_content_2);
        layout_content_3 = (LinearLayout) findViewById(R.id.layout_content_3);
        layout_content_4 = (LinearLayout) findViewById(R.id.layout_content_4);
        gv_msg = (MyGridView) findViewById(R.id.gv_msg);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_collection_have = (ImageView) findViewById(R.id.iv_collection_have);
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
        // ORs the strike-through bit into the existing paint flags so flags already set, such as
        // anti-aliasing, are kept.
        tv_price2.getPaint ().setFlags (tv_price2.getPaint ().getFlags () | Paint.STRIKE_THRU_TEXT_FLAG);
        sv_content = (MyScrollView) findViewById(R.id.sv_content);
        sv_content.setFocusableInTouchMode(false);
        sv_content.setFocusable(false);

        dialog = new MyProgressDialog (context,R.style.CustomProgressDialog);
        params = new HashMap<> ();
        // Detail and comment requests both send this one map, so both are keyed by the guid extra;
        // a missing extra puts null.
        params.put("guid",intent.getStringExtra ("guid"));

        params_add_collect = new HashMap<> ();

        params_is_attention = new HashMap<> ();
        // The is-collected check is keyed by course_id, unlike the detail request, which uses
        // guid.
        params_is_attention.put ("id",intent.getStringExtra ("course_id"));
        params_is_attention.put ("token",token);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText ("课程详情");
        // Zoom and wide-viewport settings apply only to wv_content; wv_content_3 keeps its default
        // settings.
        wv_content.getSettings ().setSupportZoom (true);//设置支持缩放
        wv_content.getSettings ().setBuiltInZoomControls (true);
        //设置自适应屏幕
        wv_content.getSettings ().setUseWideViewPort (true);//将图片调整到适合webview的大小
        // File access is turned off for page content; both WebViews get their HTML as data strings
        // from the detail reply, not from files.
        wv_content.getSettings ().setAllowUniversalAccessFromFileURLs (false);
        wv_content.getSettings ().setAllowFileAccess (false);
        wv_content.getSettings ().setAllowFileAccessFromFileURLs (false);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            wv_content.getSettings ().setMixedContentMode (WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            wv_content.getSettings ().setMixedContentMode (WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wv_content.getSettings ().setLayoutAlgorithm (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        wv_content.getSettings ().setLoadWithOverviewMode (true);
        // JavaScript is enabled so scripts embedded in the course content HTML can run.
        wv_content.getSettings ().setJavaScriptEnabled (true);//设置js权限
        wv_content.getSettings ().setBlockNetworkImage (false);
        // Any SSL error cancels the load instead of proceeding to the page.
        wv_content.setWebViewClient (new WebViewClient (){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不加载
                handler.cancel () ;
            }
        });

        // Config fields are set before init because init reads them. mOnDataUploadListener is
        // declared further down, but field initializers run when the activity is constructed,
        // before onCreate, so it is already non-null here.
        config = new SDKConfig();
        config.dynamicLoadingConfig = new DynamicLoadingConfig();
        config.dynamicLoadingConfig.isArmeabi = true;
        config.dynamicLoadingConfig.onDynamicLoadingListener = mOnDynamicLoadingListener;
        config.dataUploadListener = mOnDataUploadListener;
        NELivePlayer.init (context, config);

        // The three requests run concurrently, so their replies reach the handler in any order;
        // only the detail reply (case 10) dismisses this dialog.
        dialog.show();
        new MyThread ().start();
        new GetCourseCommentThread ().start();
        new IsCollectLessonThread ().start();
    }


    /**
     * Builds a share dialog from the send_email_tip_dialog layout with the given tip text; its
     * positive button copies that text to the clipboard and then dismisses the dialog.
     */
    private void sharePhoneTipDialog(String tip) {
        View viewDialogBroadcast = LayoutInflater.from (context).inflate (R.layout.send_email_tip_dialog, null);

        TextView tv_tip = (TextView) viewDialogBroadcast.findViewById (R.id.tv_tip);
        TextView tv_title = (TextView) viewDialogBroadcast.findViewById (R.id.tv_title);
        tv_tip.setText (tip);
        tv_title.setText ("分享");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView (viewDialogBroadcast);
        alertDialog.setPositiveButton ("复制", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cm = (ClipboardManager) getApplicationContext ().getSystemService(Context.CLIPBOARD_SERVICE);
                // android.text.ClipboardManager.setText replaces the clipboard's current text with
                // the tip as plain text.
                cm.setText (tv_tip.getText ().toString ());
                ToastUtil.showToast ("复制成功");
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }



    /**
     * Network calls cannot run on the main thread, so the comment request runs here and its raw
     * reply goes to the handler as what 11.
     */
    private class GetCourseCommentThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain ();
            msg.what = 11;
            msg.obj = PostUtils.sendPostMsg (Constants.LESSON_COMMENT_URL, params);
            handler.sendMessage (msg);
        }
    }
    /**
     * Fetches the lesson detail off the main thread and posts the reply as what 10. If sendPostMsg
     * throws, the trace is printed and no message is sent, so case 10 does not run for this
     * request.
     */
    private class MyThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain ();
            msg.what = 10;
            try {
                msg.obj = PostUtils.sendPostMsg (Constants.GET_LESSON_DETAIL_URL, params);
                handler.sendMessage (msg);
            }catch (Exception e){
                e.printStackTrace ();
            }

        }
    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper and
     * every UI update below runs there. Each case parses msg.obj with fastjson; a null reply makes
     * toString throw, and any exception inside a case is printed and leaves the rest of that
     * case's updates undone.
     */
    private Handler handler = new Handler (){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10://课程详情
                    dialog.dismiss();
                    detailLessonItem = new DetailLessonItem ();
                    try {
                        detailLessonItem = JSON.parseObject (msg.obj.toString (),DetailLessonItem.class);
                        if ("SUCCESS".equals (detailLessonItem.errcode)){
                            // The material grid is filled from material_info only when material_id
                            // is non-empty; otherwise the grid is hidden and its adapter is never
                            // set.
                            if (!"".equals (detailLessonItem.result.material_id)){
                                gv_msg.setAdapter (new TeachingVersionGridAdapter ());
                            }else{
                                gv_msg.setVisibility (View.GONE);
                            }
                            tv_lesson_title.setText (detailLessonItem.result.title);
                            // Both prices drop their last character before display: a
                            // five-character price string shows its first four. An empty string
                            // makes substring(0, -1) throw, which goes to the catch below and
                            // skips every later update in this case.
                            tv_price.setText (detailLessonItem.result.price.substring (0,detailLessonItem.result.price.length ()-1));
                            tv_price2.setText (" 原价：￥"+detailLessonItem.result.old_price.substring (0,detailLessonItem.result.old_price.length ()-1));
                            tv_learn_num.setText (detailLessonItem.result.buy_number);

                            // A value containing "http" anywhere is used as is; any other value is
                            // treated as a server-relative path and prefixed with Constants.URL,
                            // so "/a.jpg" becomes Constants.URL + "/a.jpg". The avatar and video
                            // cover follow the same rule.
                            if (detailLessonItem.result.figure.contains ("http")){
                                myImageLoader.DisplayImage (detailLessonItem.result.figure,iv_pic);
                            }else{
                                myImageLoader.DisplayImage (Constants.URL+detailLessonItem.result.figure,iv_pic);
                            }
                            if (detailLessonItem.result.user_info.headimg.contains ("http")){
                                iv_avatar.setImageUrl (detailLessonItem.result.user_info.headimg);
                            }else{
                                iv_avatar.setImageUrl ( Constants.URL+detailLessonItem.result.user_info.headimg);
                            }
                            // Stored for the chat tap; the server may send "暂无" here, which
                            // onClick treats like an empty value.
                            qqNum = detailLessonItem.result.user_info.qq;
                            tv_user_name.setText (detailLessonItem.result.user_info.nickname);
                            tv_user_intro.setText ("介绍："+detailLessonItem.result.user_info.intro);
                            // type is parsed as an int and used as an index into LessonType. A
                            // non-numeric value or one outside the array throws and skips
                            // everything after this line in the case.
                            tv_type.setText (MsgArrayConstants.LessonType[Integer.parseInt (detailLessonItem.result.type)]);
                            sv_content.setVisibility (View.VISIBLE);
                            // The charset goes in the MIME type and the encoding argument is null,
                            // so the HTML string is decoded as UTF-8 rather than URL-encoded data.
                            wv_content.loadData (detailLessonItem.result.content, "text/html; charset=UTF-8", null);//这种写法可以正确解码
                            // After each page load the WebView is measured with zero-size
                            // UNSPECIFIED specs, so its measured size follows the loaded content
                            // instead of a parent bound; this lets it size itself inside the
                            // scroll view.
                            wv_content.setWebViewClient (new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished (view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec (0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec (0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    wv_content.measure (w,h);
                                }
                            });

                            // Built from Constants.URL plus a fixed front-end route and the course
                            // guid; the share tap sends exactly this string.
                            lessonShareAddress = Constants.URL + "/index.html#/course/detail?id=" + detailLessonItem.result.guid;

                            // Notes go through the same loadData and re-measure steps as the
                            // content view above.
                            wv_content_3.loadData (detailLessonItem.result.notes, "text/html; charset=UTF-8", null);//这种写法可以正确解码
                            wv_content_3.setWebViewClient (new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished (view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec (0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec (0,
                                            View.MeasureSpec.UNSPECIFIED);
                                    wv_content_3.measure (w,h);
                                }
                            });

                            // The play button is made visible only for type "2"; other types keep
                            // whatever visibility the layout gives it.
                            if ("2".equals (detailLessonItem.result.type)){
                                iv_play.setVisibility (View.VISIBLE);
                            }
                            String s2;
                            if (detailLessonItem.result.video_figure.contains ("http")){
                                s2 = detailLessonItem.result.video_figure;
                            }else{
                                s2 = Constants.URL + detailLessonItem.result.video_figure;
                            }
                            // The lesson-plan list is given its adapter only here, after a
                            // successful detail reply, so getCount never runs before
                            // detailLessonItem is set.
                            lv_msg.setAdapter (new LessonPlanAdapter ());

                            // Copied into a local that is never reassigned so the anonymous click
                            // listener can capture it.
                            String path = s2;
                            iv_play.setOnClickListener (new View.OnClickListener () {
                                @Override
                                public void onClick(View v) {
                                    String videoPath = path;
                                    String mediaType = "videoondemand";
                                    String decodeType = "software";
                                    // The check uses the raw video_figure. When that is empty the
                                    // built path would be Constants.URL alone, so a toast is shown
                                    // instead of opening the player. Otherwise the player activity
                                    // is started for on-demand playback with software decoding.
                                    if (!"".equals (detailLessonItem.result.video_figure)){
                                        Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                                        intent.putExtra("media_type", mediaType);
                                        intent.putExtra("decode_type", decodeType);
                                        intent.putExtra("videoPath", videoPath);
                                        startActivity(intent);
                                    }else{
                                        ToastUtil.showToast ("没有找到视频播放地址");
                                    }
                                }
                            });
                        }else{
                            // A non-SUCCESS reply only shows the server's errmsg; the scroll view
                            // stays in its layout state and nothing else is filled.
                            ToastUtil.showToast (detailLessonItem.errmsg);
                        }
                    }catch (Exception e){
                        e.printStackTrace ();
                    }
                    break;
                case 11://评论列表
                    // The new instance is replaced by the parsed one on the next line; it matters
                    // only if parsing throws, and the catch below handles that.
                    commentListItem = new CourseCommentListItem ();
                    try {
                        commentListItem = JSON.parseObject (msg.obj.toString (),CourseCommentListItem.class);
                        // An empty comment list shows the no-comment text and hides the list.
                        // Otherwise every item is appended to mList and a new adapter is set over
                        // it.
                        if (commentListItem.result.data.size ()==0){
                            tv_no_comment.setVisibility (View.VISIBLE);
                            lv_msg_comment.setVisibility (View.GONE);
                        }else{
                            for (int i = 0;i<commentListItem.result.data.size ();i ++){
                                mList.add (commentListItem.result.data.get (i));
                            }
                            adapter = new CourseCommentAdapter (context,mList);
                            lv_msg_comment.setAdapter (adapter);
                        }
                    }catch (Exception e){
                        e.printStackTrace ();
                    }

                    break;
                case 15://添加收藏
                    // Add-collect reply: success swaps to the collected icon and shows a toast; on
                    // failure the server message is shown and the not-collected icon is kept.
                    addCollectItem = new AddCollectItem ();
                    try {
                        addCollectItem = JSON.parseObject (msg.obj.toString (),AddCollectItem.class);
                        if ("SUCCESS".equals (addCollectItem.errcode)){
                            iv_collection.setVisibility (View.GONE);
                            iv_collection_have.setVisibility (View.VISIBLE);
                            ToastUtil.showToast ("收藏成功");
                        }else{
                            ToastUtil.showToast (addCollectItem.errmsg);
                            iv_collection.setVisibility (View.VISIBLE);
                            iv_collection_have.setVisibility (View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace ();
                    }
                    break;
                case 16:
                    // Remove-collect reply: on success the not-collected icon returns; on failure
                    // the collected icon stays, since the course is still collected.
                    isAttentionTeacherItem = new IsAttentionTeacherItem ();
                    try {
                        isAttentionTeacherItem = JSON.parseObject (msg.obj.toString (),IsAttentionTeacherItem.class);
                        if ("SUCCESS".equals (isAttentionTeacherItem.errcode)){
                            ToastUtil.showToast ("已取消");
                            iv_collection.setVisibility (View.VISIBLE);
                            iv_collection_have.setVisibility (View.GONE);
                        }else{
                            iv_collection.setVisibility (View.GONE);
                            iv_collection_have.setVisibility (View.VISIBLE);
                            ToastUtil.showToast (isAttentionTeacherItem.errmsg);
                        }
                    }catch (Exception e){
                        e.printStackTrace ();
                    }
                    break;
                case 41://提交订单
                    // Closes the dialog opened by the buy tap before the reply is checked, so it
                    // also closes when the reply fails.
                    dialog.dismiss();
                    createOrderItem = new CreateOrderItem();
                    try {
                        createOrderItem = JSON.parseObject(msg.obj.toString(), CreateOrderItem.class);
                        if ("SUCCESS".equals(createOrderItem.errcode)) {
                            // A SUCCESS reply with an empty order_no does nothing beyond closing
                            // the dialog. The extras carry the raw price strings, not the
                            // shortened ones shown on screen, and finish() removes this screen
                            // from the back stack.
                            if (!"".equals(createOrderItem.result.order_no)) {
                                Intent intent_order = new Intent(context, OrderEnsureActivity.class);
                                //先传订单id和总价
                                intent_order.putExtra("order_id", createOrderItem.result.order_no);
                                intent_order.putExtra("price", detailLessonItem.result.price);
                                intent_order.putExtra("price2", detailLessonItem.result.old_price);
                                intent_order.putExtra("teacherName", detailLessonItem.result.user_info.nickname);
                                intent_order.putExtra("k_coin", detailLessonItem.result.k_coin);
                                intent_order.putExtra("phone", detailLessonItem.result.user_info.telephone);
                                startActivity(intent_order);
                                finish();
                            }
                        } else {
                            ToastUtil.showToast("购买失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sets the first state of the collect icons: errcode SUCCESS means the course is
                // already collected, anything else shows the not-collected icon.
                case 81:
                    isAttentionTeacherItem = new IsAttentionTeacherItem ();
                    try {
                        isAttentionTeacherItem = JSON.parseObject (msg.obj.toString (),IsAttentionTeacherItem.class);
                        if ("SUCCESS".equals (isAttentionTeacherItem.errcode)){
                            iv_collection.setVisibility (View.GONE);
                            iv_collection_have.setVisibility (View.VISIBLE);
                        }else{
                            iv_collection.setVisibility (View.VISIBLE);
                            iv_collection_have.setVisibility (View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace ();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on the tapped view's id. Each tab case sets all four labels, underlines and panes
     * so that exactly one tab is highlighted and visible, whichever tab was shown before.
     */
    public void onClick(View v){
        switch (v.getId ()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_1:
                // "#ef6000" marks the selected tab label and "#666666" the others; the same two
                // colors are used in all four tab cases.
                tv_1.setTextColor (Color.parseColor ("#ef6000"));
                tv_2.setTextColor (Color.parseColor ("#666666"));
                tv_3.setTextColor (Color.parseColor ("#666666"));
                tv_4.setTextColor (Color.parseColor ("#666666"));
                line_1.setVisibility (View.VISIBLE);
                line_2.setVisibility (View.INVISIBLE);
                line_3.setVisibility (View.INVISIBLE);
                line_4.setVisibility (View.INVISIBLE);

                layout_content_1.setVisibility (View.VISIBLE);
                layout_content_2.setVisibility (View.GONE);
                layout_content_3.setVisibility (View.GONE);
                layout_content_4.setVisibility (View.GONE);
                break;
            case R.id.layout_2:
                tv_2.setTextColor (Color.parseColor ("#ef6000"));
                tv_1.setTextColor (Color.parseColor ("#666666"));
                tv_3.setTextColor (Color.parseColor ("#666666"));
                tv_4.setTextColor (Color.parseColor ("#666666"));
                line_2.setVisibility (View.VISIBLE);
                line_1.setVisibility (View.INVISIBLE);
                line_3.setVisibility (View.INVISIBLE);
                line_4.setVisibility (View.INVISIBLE);
                layout_content_2.setVisibility (View.VISIBLE);
                layout_content_1.setVisibility (View.GONE);
                layout_content_3.setVisibility (View.GONE);
                layout_content_4.setVisibility (View.GONE);
                break;
            case R.id.layout_3:
                tv_3.setTextColor (Color.parseColor ("#ef6000"));
                tv_2.setTextColor (Color.parseColor ("#666666"));
                tv_1.setTextColor (Color.parseColor ("#666666"));
                tv_4.setTextColor (Color.parseColor ("#666666"));
                line_3.setVisibility (View.VISIBLE);
                line_2.setVisibility (View.INVISIBLE);
                line_1.setVisibility (View.INVISIBLE);
                line_4.setVisibility (View.INVISIBLE);
                layout_content_3.setVisibility (View.VISIBLE);
                layout_content_2.setVisibility (View.GONE);
                layout_content_1.setVisibility (View.GONE);
                layout_content_4.setVisibility (View.GONE);
                break;
            case R.id.layout_4:
                tv_4.setTextColor (Color.parseColor ("#ef6000"));
                tv_2.setTextColor (Color.parseColor ("#666666"));
                tv_3.setTextColor (Color.parseColor ("#666666"));
                tv_1.setTextColor (Color.parseColor ("#666666"));
                layout_content_4.setVisibility (View.VISIBLE);
                layout_content_2.setVisibility (View.GONE);
                layout_content_3.setVisibility (View.GONE);
                layout_content_1.setVisibility (View.GONE);
                line_4.setVisibility (View.VISIBLE);
                line_2.setVisibility (View.INVISIBLE);
                line_3.setVisibility (View.INVISIBLE);
                line_1.setVisibility (View.INVISIBLE);
                break;
            case R.id.layout_teacher_intro:
                // The null check covers a tap before the detail reply has arrived or after a
                // failed parse; the tap is then ignored.
                if (detailLessonItem != null && detailLessonItem.result != null){
                    Intent intent_teacher_intro = new Intent(context, TeacherIntroActivity.class);
                    intent_teacher_intro.putExtra ("teacher_id",detailLessonItem.result.user_id);
                    startActivity(intent_teacher_intro);
                }
                break;
            case R.id.btn_buy:
                // Reads the token from SPUtils on every tap, so a login done through
                // UserLoginActivity is seen on return. Without a token the tap opens the login
                // screen instead of ordering.
                if (!"".equals (SPUtils.getString ("Token",""))){
                    params_order.put ("lesson_id", intent.getStringExtra("course_id"));
                    params_order.put ("token", SPUtils.getString("Token", ""));
                    // The shared progress dialog is reused with a new message and stays up until
                    // handler case 41 dismisses it.
                    dialog.setMsg ("正在提交信息");
                    dialog.show();
                    new CreatOrderThread ().start();
                }else{
                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.iv_collection_have://取消已经收藏的
                // Removing a collect is not gated on a stored token; an empty token is sent as is
                // and the server's reply decides the icon state.
                params_delete_collect.put ("token",SPUtils.getString ("Token",""));
                params_delete_collect.put ("id",intent.getStringExtra ("course_id"));
                params_delete_collect.put ("type","0");
                // A DeleteCollectThread is passed as a Runnable to a plain Thread, so its run
                // method executes on that outer thread, and the reply still arrives as what 16.
                new Thread (new DeleteCollectThread ()).start();
                break;
            case R.id.iv_collection://收藏课程
                // Adding a collect needs a stored token; without one the login screen opens and no
                // request is sent.
                if (!"".equals (SPUtils.getString ("Token",""))){
                    params_add_collect.put ("resource_id",intent.getStringExtra ("course_id"));
                    params_add_collect.put ("type","0");
                    params_add_collect.put ("token", SPUtils.getString("Token", ""));
                    new AddCollectThread ().start();
                }else{
                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.iv_chat:
                // Nothing happens when the checked chat app is not installed. When qqNum is empty
                // or "暂无" a toast is shown; otherwise the chat app is opened through its URI
                // scheme with qqNum as uin.
                if (CheckQQUtils.checkApkExist (this, "com.tencent.mobileqq")){
                    if ("暂无".equals (qqNum)||"".equals (qqNum)){
                        ToastUtil.showToast ("没有联系方式");
                    }else{
                        startActivity (new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qqNum+"&version=1") ));
                    }
                }
                break;
            case R.id.iv_share:
                // Sends lessonShareAddress as plain text through the system chooser; before the
                // detail reply it is still empty.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT,lessonShareAddress);
                startActivity(Intent.createChooser(textIntent, "分享"));
                break;
            default:
                break;
        }
    }

    /**
     * Posts params_add_collect, filled by the iv_collection tap just before start, and delivers
     * the reply as what 15.
     */
    private class AddCollectThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain ();
            msg.what = 15;
            msg.obj = PostUtils.sendPostMsg (Constants.ADD_COLLECT_URL,params_add_collect);
            handler.sendMessage (msg);
        }
    }

    /**
     * Posts params_order, filled by the buy tap just before start, and delivers the reply as what
     * 41.
     */
    private class CreatOrderThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 41;
            msg.obj = PostUtils.sendPostMsg (Constants.CREATE_ORDER_URL,params_order);
            handler.sendMessage (msg);
        }
    }

    /**
     * Posts params_delete_collect and delivers the reply as what 16.
     */
    private class DeleteCollectThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain ();
            msg.what = 16;
            msg.obj = PostUtils.sendPostMsg (Constants.DELETE_COLLECT_URL,params_delete_collect);
            handler.sendMessage (msg);
        }
    }

    /**
     * Runs once from initLayout; its reply, what 81, sets the first state of the collect icons.
     */
    private class IsCollectLessonThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain ();
            msg.what = 81;
            msg.obj = PostUtils.sendPostMsg (Constants.IS_COLLECTION_URL,params_is_attention);
            handler.sendMessage (msg);
        }
    }

    /**
     * Grid of material names from detailLessonItem.result.material_info; it is attached only after
     * a successful detail reply with a non-empty material_id, so result is set when getCount runs.
     */
    private class TeachingVersionGridAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return detailLessonItem.result.material_info.size ();
        }
        @Override
        public Object getItem(int position) {
            // getItem returns the position and getItemId always returns 0; nothing in this file
            // calls either.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Standard holder recycling: a new row is inflated and tagged only when no view can be
            // reused, and a reused row gets its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder ();
                convertView = View.inflate (context, R.layout.gv_teaching_version, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_title.setText (detailLessonItem.result.material_info.get (position).name);
            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
        }
    }

    /**
     * Lesson-plan rows built from detailLessonItem.result.extend; the list size and each row's
     * title, start time and status come from that list.
     */
    class LessonPlanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return detailLessonItem.result.extend.size ();
        }
        @Override
        public Object getItem(int position) {
            return detailLessonItem.result.extend.get (position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate (context, R.layout.list_lesson_plan_item, null);
                viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are numbered from one: position 0 shows "第1节" and position 2 shows "第3节".
            viewHolder.tv_index.setText ("第"+(position+1)+"节");
            viewHolder.tv_title.setText (detailLessonItem.result.extend.get (position).title);
            viewHolder.tv_time.setText (detailLessonItem.result.extend.get (position).start_time);
            // Only the first ten characters of start_time are compared with DateUtils.getTime();
            // when isDate2Bigger returns true the row reads "未开始", otherwise "已结束". start_time
            // must have at least ten characters or substring throws.
            if (DateUtils.isDate2Bigger (DateUtils.getTime (),detailLessonItem.result.extend.get (position).start_time.substring (0,10))){
                viewHolder.tv_status.setText ("未开始");
            }else{
                viewHolder.tv_status.setText ("已结束");
            }
            return convertView;
        }
        class ViewHolder {
            TextView tv_index;
            TextView tv_title;
            TextView tv_time;
            TextView tv_status;
        }
    }

    /**
     * Kept as a field so the SDKConfig passed to NELivePlayer.init stays referenced by this
     * activity.
     */
    SDKConfig config;
    private TextView tv_lesson_title;

    /**
     * Upload callbacks given to the player SDK through config.dataUploadListener: data uploads go
     * through sendData, document uploads through HttpPostUtils.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String data) {
            Log.d ("GifHeaderParser", "onDataUpload url:" + url + ", data:" + data);
            sendData(url, data);
            // Returns true even when sendData reports a failed POST; sendData's result is only
            // logged.
            return true;
        }
        @Override
        public boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths) {
            Log.d ("GifHeaderParser", "onDataUpload url:" + url + ", params:" + params + ",filepaths:" + filepaths);
            // The multipart work is delegated to HttpPostUtils, and its connPost result is
            // returned to the SDK unchanged.
            HttpPostUtils httpPostUtils = new HttpPostUtils(url, params, filepaths);
            return httpPostUtils.connPost();
        }
    };

    /**
     * POSTs content as a JSON body to urlStr and returns true only when the server replies 200.
     */
    private boolean sendData(String urlStr, String content) {
        int response = 0;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, at 5000 ms.
            conn.setConnectTimeout (5000);
            conn.setDoOutput (true);
            conn.setDoInput (true);
            conn.setRequestMethod ("POST");
            conn.setRequestProperty ("Content-Type", "application/json;charset=utf-8");

            OutputStream outputStream = conn.getOutputStream();
            // getBytes uses the platform default charset, which on Android is UTF-8 and matches
            // the Content-Type header.
            outputStream.write (content.getBytes());
            outputStream.close ();
            // Reading the response code completes the request. If any exception is thrown before
            // this line, response stays 0 and the method returns false.
            response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                Log.i ("GifHeaderParser", " sendData finished,data:" + content);
            } else {
                Log.i ("GifHeaderParser", " sendData, response: " + response);
            }
        } catch (IOException e) {
            Log.e ("GifHeaderParser", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            Log.e ("GifHeaderParser", "sendData, recv code is error2: " + e.getMessage());
        } finally {
            // Disconnect runs in finally so the connection is released on success, on a non-200
            // reply and after an exception.
            if (conn != null) {
                conn.disconnect ();
            }
        }

        // Any code other than 200, including 0 after an exception, gives false.
        return response == HttpURLConnection.HTTP_OK;

    }

}
