/*
 * Shows the detail page for one lesson, identified by the guid and course_id extras, and lets the
 * user buy it, collect or uncollect it, share its link, play its video and open the lessons
 * bundled with it. Each server call runs on its own worker thread and posts the raw reply to the
 * shared handler with a numeric what code. The handler parses the reply on the main thread and
 * updates the views. The detail, comment and collected-state requests start together when the
 * screen opens. The bundled-lesson request starts only after a successful detail reply, because
 * its ids can come from that reply.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CourseCommentAdapter;
import com.edu.ljl.kt.adapter.PackagingLessonAdapter;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.live.HttpPostUtils;
import com.edu.ljl.kt.bean.AddCollectItem;
import com.edu.ljl.kt.bean.CourseCommentListItem;
import com.edu.ljl.kt.bean.CreateOrderItem;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.bean.IsAttentionTeacherItem;
import com.edu.ljl.kt.bean.PackageLessonListItem;
import com.edu.ljl.kt.bean.childbean.CourseCommentResultDataItem;
import com.edu.ljl.kt.bean.childbean.PackageLessonResultItem;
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

public class DetailLessonAcitivity6 extends BaseActivity {

    /**
     * The four tv_N labels, line_N underlines and layout_content_N panels form four tabs. onClick
     * keeps them in step by index, so the same N always belongs to one tab.
     */
    private TextView tv_user_intro,tv_user_name,tv_learn_num,tv_lesson_title,tv_price,tv_price2,tv_1,tv_2,tv_3,tv_4,tv_title,tv_type,tv_no_comment;
    private ImageView iv_pic,iv_collection,iv_play,iv_collection_have;
    private Intent intent;
    private DetailLessonItem detailLessonItem;
    private Context context;
    private String token;
    private WebView wv_content,wv_content_3 ;
    private View line_1,line_2,line_3,line_4;
    private LinearLayout layout_content_1,layout_content_2,layout_content_3,layout_content_4;
    private MyScrollView sv_content;
    private MyGridView gv_msg;
    private AddCollectItem addCollectItem;
    private CourseCommentListItem commentListItem;
    /**
     * Collects every comment from each comment reply; case 11 appends to it and builds a fresh
     * adapter over it.
     */
    private List<CourseCommentResultDataItem> mList = new ArrayList<>();
    private IsAttentionTeacherItem isAttentionTeacherItem;
    private CircleHeadView iv_avatar;
    private PackagingLessonAdapter adapter_package;
    private CreateOrderItem createOrderItem;
    private MyProgressDialog dialog;
    /**
     * Filled only when the buy button is pressed, just before CreatOrderThread reads it.
     */
    private Map<String ,String> params_order = new HashMap<>();
    /**
     * Gets the token in initLayout and the order_id and lesson_id keys in case 10, so it is
     * complete only after a successful detail reply.
     */
    private Map<String ,String> params_package = new HashMap<>();
    private Button btn_buy;
    private ImgLoadUtil imgLoadUtil;
    private MyListView lv_msg_lesson,lv_msg_comment;
    /**
     * Stays empty until a successful detail reply, so sharing before then sends an empty text.
     */
    private String lessonShareAddress = "";
    private CourseCommentAdapter adapter;
    /**
     * Public list that backs both the bundled-lesson adapter and the item-click lookup, so list
     * positions index straight into it.
     */
    public List<PackageLessonResultItem> mListPackage = new ArrayList<>();
    private PackageLessonListItem packageLessonListItem;
    /**
     * Only params_delete_collect is created here; the other three maps are created in initLayout
     * before anything uses them.
     */
    private Map<String,String> params,params_add_collect,params_is_attention,params_delete_collect = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_lesson_6);
        initLayout();
    }

    /**
     * Finds the views, sets up the description WebView, fills the request maps from the intent
     * extras and the saved token, and then starts the first three background requests.
     */
    private void initLayout() {
        intent = getIntent();
        context = this;
        // Stored login token; an empty string when no user is signed in, and it is sent as-is in
        // that case.
        token = SPUtils.getString("Token","");
        imgLoadUtil = ImgLoadUtil.getInstance();
        params_package.put("token",token);
        lv_msg_lesson = (MyListView)findViewById(R.id.lv_msg_lesson);
        lv_msg_comment = (MyListView)findViewById(R.id.lv_msg_comment);
        btn_buy = (Button)findViewById(R.id.btn_buy);
        layout_content_1 = (LinearLayout)findViewById(R.id.layout_content_1);
        layout_content_2 = (LinearLayout)findViewById(R.id.layout_content_2);
        layout_content_3 = (LinearLayout)findViewById(R.id.layout_content_3);
        layout_content_4 = (LinearLayout)findViewById(R.id.layout_content_4);
        gv_msg = (MyGridView)findViewById(R.id.gv_msg);
        iv_collection = (ImageView)findViewById(R.id.iv_collection);
        iv_collection_have = (ImageView)findViewById(R.id.iv_collection_have);
        line_1 = (View)findViewById(R.id.line_1);
        line_2 = (View)findViewById(R.id.line_2);
        line_3 = (View)findViewById(R.id.line_3);
        line_4 = (View)findViewById(R.id.line_4);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView)findViewById(R.id.tv_2);
        tv_3 = (TextView)findViewById(R.id.tv_3);
        tv_4 = (TextView)findViewById(R.id.tv_4);
        iv_pic = (ImageView)findViewById(R.id.iv_pic);
        tv_lesson_title = (TextView)findViewById(R.id.tv_lesson_title);
        tv_learn_num = (TextView)findViewById(R.id.tv_learn_num);
        tv_type = (TextView)findViewById(R.id.tv_type);
        tv_user_name = (TextView)findViewById(R.id.tv_user_name);
        tv_user_intro = (TextView)findViewById(R.id.tv_user_intro);
        tv_no_comment = (TextView)findViewById(R.id.tv_no_comment);
        wv_content = (WebView)findViewById(R.id.wv_content);
        wv_content_3 = (WebView)findViewById(R.id.wv_content_3);
        iv_play = (ImageView)findViewById(R.id.iv_play);
        iv_avatar = (CircleHeadView)findViewById(R.id.iv_avatar);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_price2 = (TextView)findViewById(R.id.tv_price2);
        // ORs in the strike-through flag so the paint's other flags stay set, which draws the old
        // price crossed out.
        tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        sv_content = (MyScrollView)findViewById(R.id.sv_content);
        sv_content.setFocusableInTouchMode(false);
        sv_content.setFocusable(false);
        wv_content.getSettings().setSupportZoom(true);          //支持缩放
        wv_content.getSettings().setBuiltInZoomControls(true);  //启用内置缩放装置
        wv_content.getSettings().setUseWideViewPort(true);      //自适应屏幕

        // File access is switched off for the description page, which is loaded from server HTML
        // rather than from local files.
        wv_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_content.getSettings().setAllowFileAccess(false);
        wv_content.getSettings().setAllowFileAccessFromFileURLs(false);
        // setMixedContentMode only exists from API 21 (Lollipop) on, so older devices skip these
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        wv_content.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is enabled so scripts inside the lesson's HTML content can run.
        wv_content.getSettings().setJavaScriptEnabled(true);    //支持js
        wv_content.getSettings().setBlockNetworkImage( false);
        // Cancelling the handler stops loading any page whose certificate fails. This client is
        // replaced in case 10 by one that only re-measures the view on page finish.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        }
        );

        // The progress dialog is shared: case 10 dismisses it for the detail load, and case 41
        // dismisses it for order creation.
        dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
        params = new HashMap<>();
        // Both the detail request and the comment request send this same map, keyed by the lesson
        // guid.
        params.put("guid",intent.getStringExtra("guid"));
        params.put("token",token);
        params_add_collect = new HashMap<>();
        params_is_attention = new HashMap<>();
        // The course_id extra is the resource id; type "0" is sent with every collect call made
        // from this screen.
        params_add_collect.put("resource_id",intent.getStringExtra("course_id"));
        params_add_collect.put("type","0");
        params_add_collect.put("token",token);

        // The delete request sends the course id under the key "id", not "resource_id".
        params_delete_collect.put("token",token);
        params_delete_collect.put("id",intent.getStringExtra("course_id"));
        params_delete_collect.put("type","0");

        params_is_attention.put("resource_id",intent.getStringExtra("course_id"));
        params_is_attention.put("token",token);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("课程详情");
        // Shown before the detail request starts; only a case 10 message closes it.
        dialog.show();
        // These three requests run in parallel, so their replies can reach the handler in any
        // order.
        new MyThread().start();
        new GetCourseCommentThread().start();
        new IsAttentionTeacherThread().start();
            //套餐课程列表点击事件
        lv_msg_lesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch(mListPackage.get(position).type){
                    case "0":
                        Intent intent_type_0 = new Intent(context,DetailLessonAcitivity1.class);
                        intent_type_0.putExtra("guid",mListPackage.get(position).guid);
                        intent_type_0.putExtra("course_id",mListPackage.get(position).lesson_id);
                        intent_type_0.putExtra("is_buy","1");
                        startActivity(intent_type_0);
                        break;
                    case "5":
                        // Type "5" opens this same screen again for the bundled lesson, without
                        // the is_buy extra.
                        Intent intent_type_5 = new Intent(context,DetailLessonAcitivity6.class);
                        intent_type_5.putExtra("guid",mListPackage.get(position).guid);
                        intent_type_5.putExtra("course_id",mListPackage.get(position).lesson_id);
                        startActivity(intent_type_5);
                        break;
                    case "1":
                        Intent intent_type_1 = new Intent(context,DetailLessonAcitivity2.class);
                        intent_type_1.putExtra("guid",mListPackage.get(position).guid);
                        intent_type_1.putExtra("course_id",mListPackage.get(position).lesson_id);
                        intent_type_1.putExtra("is_buy","1");
                        startActivity(intent_type_1);
                        break;
                    case "2":
                        Intent intent_type_2 = new Intent(context,DetailLessonAcitivity3.class);
                        intent_type_2.putExtra("guid",mListPackage.get(position).guid);
                        intent_type_2.putExtra("course_id",mListPackage.get(position).lesson_id);
                        intent_type_2.putExtra("is_buy","1");
                        startActivity(intent_type_2);
                        break;
                    case "3":
                        // Type "3" also forwards is_kaoshi, order_id and lesson_id, which the
                        // other branches leave out.
                        Intent intent_type_3 = new Intent(context,DetailLessonAcitivity4.class);
                        intent_type_3.putExtra("guid",mListPackage.get(position).guid);
                        intent_type_3.putExtra("course_id",mListPackage.get(position).lesson_id);
                        intent_type_3.putExtra("is_kaoshi",mListPackage.get(position).is_kaoshi);
                        intent_type_3.putExtra("order_id",mListPackage.get(position).order_id);
                        intent_type_3.putExtra("lesson_id",mListPackage.get(position).lesson_id);
                        startActivity(intent_type_3);
                        break;
                    case "4":
                        Intent intent_type_4 = new Intent(context,DetailLessonAcitivity5.class);
                        intent_type_4.putExtra("guid",mListPackage.get(position).guid);
                        intent_type_4.putExtra("course_id",mListPackage.get(position).lesson_id);
                        intent_type_4.putExtra("is_buy","1");
                        startActivity(intent_type_4);
                        break;
                }
            }
        });
    }
    /**
     * Set in case 10 only for lessons of type "2"; read by the play button's listener.
     */
    String videoPath = "";
    /**
     * Dispatches clicks by view id. The four layout_N cases switch tabs: the chosen label gets the
     * first hex color, its underline shows and its panel shows. The other underlines become
     * INVISIBLE, which keeps their space, and the other panels become GONE.
     */
    public void onClick(View v){
        switch(v.getId()){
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
                finish();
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
            case R.id.btn_buy:

                // The lesson id and a freshly read token are put in the map each time the button
                // is pressed, so a login after the screen opened is picked up.
                params_order.put("lesson_id",intent.getStringExtra("course_id"));
                params_order.put("token", SPUtils.getString("Token", ""));
                dialog.setMsg("正在提交信息");
                dialog.show();
                new CreatOrderThread().start();
                break;
            case R.id.layout_teacher_intro:
                // Guards against a click before a successful detail reply, when there is no
                // teacher id yet.
                if(detailLessonItem != null && detailLessonItem.result != null){
                    Intent intent_teacher_intro = new Intent(context,TeacherIntroActivity.class);
                    intent_teacher_intro.putExtra("teacher_id",detailLessonItem.result.user_id);
                    startActivity(intent_teacher_intro);
                }
                break;
            case R.id.iv_collection:
                // An empty saved token means no user is logged in, so the login screen opens
                // instead of sending the request.
                if(!"".equals(SPUtils.getString("Token",""))){
                    params_add_collect.put("resource_id",intent.getStringExtra("course_id"));
                    params_add_collect.put("type","0");
                    params_add_collect.put("token",SPUtils.getString("Token",""));
                    new AddCollectThread().start();
                }else {
                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            // Uses params_delete_collect, with the stored token.
            case R.id.iv_collection_have:
                params_delete_collect.put("token",SPUtils.getString("Token",""));
                // DeleteCollectThread is a Runnable, so it is wrapped in a Thread to run.
                new Thread(new DeleteCollectThread()).start();
                break;

            case R.id.iv_share:
                // Sends lessonShareAddress as plain text through the system chooser.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, lessonShareAddress);
                startActivity(Intent.createChooser(textIntent, "分享"));
                break;
        }
    }
    /**
     * Builds a dialog from the tip layout with the given text. Its positive button copies that
     * text to the clipboard, shows a toast and closes the dialog.
     */
    private void sharePhoneTipDialog(String tip) {

        View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog, null);
        TextView tv_tip = (TextView) viewDialogBroadcast.findViewById(R.id.tv_tip);
        TextView tv_title = (TextView) viewDialogBroadcast.findViewById(R.id.tv_title);
        tv_tip.setText(tip);
        tv_title.setText("分享");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Uses the older android.text.ClipboardManager, whose setText puts plain text on
                // the clipboard.
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_tip.getText().toString());
                ToastUtil.showToast("复制成功");
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }
    /**
     * Caches the title view of one grid cell so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        TextView tv_title;
    }
    /**
     * Fetches the lesson detail and posts it as what 10. If the post throws, the catch only prints
     * the trace and no message is sent.
     */
    private class MyThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 10;
            try {
                msg.obj  = PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL,params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the add-collect request and posts the reply as what 15.
     */
    private class AddCollectThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 15;
            msg.obj  = PostUtils.sendPostMsg(Constants.ADD_COLLECT_URL,params_add_collect);
            handler.sendMessage(msg);
        }
    }
    /**
     * Sends the delete-collect request and posts the reply as what 16.
     */
    private class DeleteCollectThread implements Runnable{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 16;
            msg.obj  = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL,params_delete_collect);
            handler.sendMessage(msg);
        }
    }
    /**
     * Asks whether the lesson is already collected and posts the reply as what 81, which sets the
     * first state of the collect icons.
     */
    private class IsAttentionTeacherThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 81;
            msg.obj  = PostUtils.sendPostMsg(Constants.IS_COLLECTION_URL,params_is_attention);
            handler.sendMessage(msg);
        }
    }
    /**
     * Creates an order for this lesson and posts the reply as what 41.
     */
    private class CreatOrderThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 41;
            msg.obj  = PostUtils.sendPostMsg(Constants.CREATE_ORDER_URL,params_order) ;
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches comments with the same guid and token map as the detail request and posts them as
     * what 11.
     */
    private class GetCourseCommentThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 11;
            msg.obj  = PostUtils.sendPostMsg(Constants.LESSON_COMMENT_URL,params) ;
            handler.sendMessage(msg);
        }
    }

    /**
     * Feeds the grid the names in material_info. It reads detailLessonItem each time it is called,
     * so it is set only after a successful detail reply.
     */
    private class TeachingVersionGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailLessonItem.result.material_info.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data item; getItemId returns 0 for every
            // row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a new cell only when there is no recycled view; otherwise it reuses the
            // holder stored in the view's tag.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.gv_teaching_version,null);
                viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_title.setText(detailLessonItem.result.material_info.get(position).name);
            return convertView;
        }
    }

    /**
     * Fetches the lessons bundled with this one and posts them as what 79. It starts only from
     * case 10, once params_package holds the order and lesson ids.
     */
    private class GetPackageListThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 79;
            try {
                msg.obj  = PostUtils.sendPostMsg(Constants.GET_PACKAGE_COURSE_URL,params_package);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
/**
 * Handler
 */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread whose looper this Handler was bound to. Each case parses msg.obj
            // as JSON into its own bean, and the catch blocks only print the trace.
            switch (msg.what) {
                //课程详情
                case 10:
                    // Dismissed before parsing, so the progress dialog closes even when the reply
                    // cannot be parsed.
                    dialog.dismiss();
                    // Replaced with a new instance first, so the field never keeps an earlier
                    // reply's data if parsing throws.
                    detailLessonItem = new DetailLessonItem();
                    try {
                        detailLessonItem = JSON.parseObject(msg.obj.toString(), DetailLessonItem.class);
                        if("SUCCESS".equals(detailLessonItem.errcode)){
                            // An empty material_id hides the grid of material names; any other
                            // value fills it from material_info.
                            if(!"".equals(detailLessonItem.result.material_id)){
                                gv_msg.setAdapter(new TeachingVersionGridAdapter());
                            }else {
                                gv_msg.setVisibility(View.GONE);
                            }
                            tv_lesson_title.setText(detailLessonItem.result.title);
                            // Drops the last character of the price string, so "99.00" is shown as
                            // "99.0". An empty price would throw here, and the catch then skips
                            // every field after this line.
                            tv_price.setText(detailLessonItem.result.price.substring(0,detailLessonItem.result.price.length()-1));
                            tv_price2.setText(" 原价："+"￥"+detailLessonItem.result.old_price.substring(0,detailLessonItem.result.old_price.length()-1));
                            tv_learn_num.setText(detailLessonItem.result.buy_number);
                            // Image paths that contain "http" are used as they are. Others get
                            // Constants.URL in front, so "/img/a.jpg" becomes Constants.URL +
                            // "/img/a.jpg".
                            if(detailLessonItem.result.figure.contains("http")){
                                ImgLoadUtil.displayEspImage(detailLessonItem.result.figure,iv_pic,2);
                            }else {
                                ImgLoadUtil.displayEspImage(Constants.URL+detailLessonItem.result.figure,iv_pic,2);
                            }
                            if(detailLessonItem.result.user_info.headimg.contains("http")){
                                iv_avatar.setImageUrl(detailLessonItem.result.user_info.headimg);
                            }else {
                                iv_avatar.setImageUrl(Constants.URL+detailLessonItem.result.user_info.headimg);
                            }
                            sv_content.setVisibility(View.VISIBLE);
                            tv_user_name.setText(detailLessonItem.result.user_info.nickname);
                            tv_user_intro.setText("介绍："+detailLessonItem.result.user_info.intro);
                            // The type string is used as an array index, so "2" shows
                            // LessonType[2]. A non-numeric type throws, and the catch absorbs it.
                            tv_type.setText(MsgArrayConstants.LessonType[Integer.parseInt(detailLessonItem.result.type)]);
                            // A null base URL loads the HTML with no origin to resolve relative
                            // links against.
                            wv_content.loadDataWithBaseURL(null, detailLessonItem.result.content, "text/html; charset=UTF-8", null, null);
                            lessonShareAddress = Constants.URL + "/index.html#/course/detail?id="+detailLessonItem.result.guid;
                            // Replaces the WebViewClient set in initLayout. After the page loads
                            // it re-measures the WebView with UNSPECIFIED specs, so the view takes
                            // the content's natural size inside the scroll view.
                            wv_content.setWebViewClient(new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                                    //重新测量
                                    wv_content.measure(w,h);
                                }
                            });

                            // The notes HTML goes into the second WebView, which is re-measured
                            // the same way once it loads.
                            wv_content_3.loadDataWithBaseURL(null, detailLessonItem.result.notes, "text/html; charset=UTF-8", null, null);
                            wv_content_3.setWebViewClient(new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                                    //重新测量
                                    wv_content_3.measure(w,h);
                                }
                            });
                            // Only type "2" shows the play button and resolves the video path,
                            // adding the server prefix when the path is relative.
                            if("2".equals(detailLessonItem.result.type)){
                                iv_play.setVisibility(View.VISIBLE);
                                if(detailLessonItem.result.video_figure.contains("http")){
                                    videoPath = detailLessonItem.result.video_figure;
                                }else {
                                    videoPath = Constants.URL+detailLessonItem.result.video_figure;
                                }
                            }
                            // If the saved Switch value is "teacher", the ids come from the detail
                            // reply; otherwise they come from the order_id and lesson_id intent
                            // extras.
                            if("teacher".equals(SPUtils.getString("Switch",""))){
                                params_package.put("order_id",detailLessonItem.result.order_id);
                                params_package.put("lesson_id",detailLessonItem.result.id);
                            }else {
                                params_package.put("order_id",intent.getStringExtra("order_id"));
                                params_package.put("lesson_id",intent.getStringExtra("lesson_id"));
                            }
                            new GetPackageListThread().start();
                            // Checks video_figure when the button is clicked. An empty value shows
                            // a toast instead of opening the player with the software-decode,
                            // on-demand extras.
                            iv_play.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String decodeType = "software";
                                    String mediaType = "videoondemand";
                                    if(!"".equals(detailLessonItem.result.video_figure)){
                                        Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                                        intent.putExtra("media_type", mediaType);
                                        intent.putExtra("decode_type", decodeType);
                                        intent.putExtra("videoPath",videoPath);
                                        startActivity(intent);
                                    }else {
                                        ToastUtil.showToast("没有找到视频播放地址");
                                    }
                                }
                            });

                        }else {
                            // For a non-success reply, shows the server message and hides the buy
                            // button while keeping its space.
                            ToastUtil.showToast(detailLessonItem.errmsg);
                            btn_buy.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    commentListItem = new CourseCommentListItem();
                    try {
                        commentListItem = JSON.parseObject(msg.obj.toString(), CourseCommentListItem.class);
                        // An empty comment page shows the no-comment label and hides the list.
                        // Otherwise the entries are appended to mList and a new adapter is set.
                        if(commentListItem.result.data.size()==0){
                            tv_no_comment.setVisibility(View.VISIBLE);
                            lv_msg_comment.setVisibility(View.GONE);
                        }else {
                            for(int i=0;i<commentListItem.result.data.size();i++){
                                mList.add(commentListItem.result.data.get(i));
                            }
                            adapter = new CourseCommentAdapter(context,mList);
                            lv_msg_comment.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //添加收藏
                case 15:
                    addCollectItem = new AddCollectItem();
                    try {
                        addCollectItem = JSON.parseObject(msg.obj.toString(), AddCollectItem.class);
                        // Only success switches to the collected icon and shows a toast.
                        if("SUCCESS".equals(addCollectItem.errcode)){
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast("收藏成功");
                        }else {
                            // Any non-success reply puts the icons back to the not-collected
                            // state.
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16:
                    // The delete reply is parsed with the same bean as the collected-state check;
                    // only errcode and errmsg are read.
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(), IsAttentionTeacherItem.class);
                        // Success shows the not-collected icon. Failure keeps the collected icon
                        // and shows the server message.
                        if("SUCCESS".equals(isAttentionTeacherItem.errcode)){
                            ToastUtil.showToast("已取消");
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        }else {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(isAttentionTeacherItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A success reply means the lesson is already collected, so the filled icon is
                // shown first.
                case 81:
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(), IsAttentionTeacherItem.class);
                        if("SUCCESS".equals(isAttentionTeacherItem.errcode)){
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                        }else {
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Closes the dialog opened by the buy button before parsing the reply.
                case 41:
                    dialog.dismiss();
                    createOrderItem = new CreateOrderItem();
                    try {
                        createOrderItem = JSON.parseObject(msg.obj.toString(), CreateOrderItem.class);
                        if("SUCCESS".equals(createOrderItem.errcode)){
                            // A success reply with an empty order number does nothing more.
                            // Otherwise it passes the full, untrimmed price strings and the
                            // teacher details to the confirm screen and closes this one.
                            if(!"".equals(createOrderItem.result.order_no)){
                                Intent intent_order = new Intent(context,OrderEnsureActivity.class);
                                intent_order.putExtra("order_id",createOrderItem.result.order_no);
                                intent_order.putExtra("price",detailLessonItem.result.price);
                                intent_order.putExtra("price2",detailLessonItem.result.old_price);
                                intent_order.putExtra("teacherName",detailLessonItem.result.user_info.nickname);
                                intent_order.putExtra("k_coin",detailLessonItem.result.k_coin);
                                intent_order.putExtra("phone",detailLessonItem.result.user_info.telephone);
                                startActivity(intent_order);
                                finish();
                            }
                        }else {
                            ToastUtil.showToast("购买失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Appends the bundled lessons to mListPackage and shows the list; a non-success
                // reply shows the server message instead.
                case 79:
                    packageLessonListItem = new PackageLessonListItem();
                    try {
                        packageLessonListItem = JSON.parseObject(msg.obj.toString(), PackageLessonListItem.class);
                        if("SUCCESS".equals(packageLessonListItem.errcode)){
                            for(int i=0;i<packageLessonListItem.result.size();i++){
                                mListPackage.add(packageLessonListItem.result.get(i));
                            }
                            adapter_package = new PackagingLessonAdapter(context,mListPackage);
                            lv_msg_lesson.setAdapter(adapter_package);
                            lv_msg_lesson.setVisibility(View.VISIBLE);
                        }else {
                            ToastUtil.showToast(packageLessonListItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Any other what code is ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Player callbacks for uploading data. onDataUpload posts the data through sendData and
     * returns true whatever that result is. onDocumentUpload returns the result of the multipart
     * post from HttpPostUtils.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String data ) {
            Log.d("GifHeaderParser", "onDataUpload url:" + url + ", data:"+data);
            sendData( url, data );
            return true;
        }

        @Override
        public boolean onDocumentUpload( String url, Map<String, String> params, Map<String, String> filepaths) {
            Log.d( "GifHeaderParser", "onDataUpload url:" + url + ", params:" + params+",filepaths:"+filepaths);
            HttpPostUtils util = new HttpPostUtils(url,params,filepaths);
            return util.connPost();
        }
    };

    /**
     * Posts content as a JSON body to urlStr and returns true only for HTTP 200. response stays 0
     * when an exception is thrown before a code is read, so failures return false; for example, a
     * 404 reply is logged and returns false.
     */
    private boolean sendData(String urlStr, String content) {

        int response = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Waits up to 5000 ms for the connection; no read timeout is set.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod( "POST" );
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream outputStream = conn.getOutputStream();
            // getBytes() uses the platform default charset, while the header declares utf-8.
            outputStream.write( content.getBytes() );
            outputStream.close();
            response = conn.getResponseCode();
            if( response == 200) {
                Log.i("GifHeaderParser", " sendData finished,data:" + content);
            } else {
                Log.i("GifHeaderParser", " sendData, response: " + response );
            }
        } catch (IOException e) {
            Log.e("GifHeaderParser", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            Log.e("GifHeaderParser", "sendData, recv code is error2: " + e.getMessage());
        } finally {
            // Disconnects in finally, so the connection is released on success, on an error code
            // and on an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return (response == 200);
    }


}
