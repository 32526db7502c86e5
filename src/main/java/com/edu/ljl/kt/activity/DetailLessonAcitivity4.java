/*
 * Shows one course's detail screen and lets the user act on it. On start it runs three background
 * requests: the lesson detail, its comments and whether the course is already collected. Each
 * reply comes back as a Message to one Handler, which parses the JSON with fastjson and fills the
 * views. Clicks switch between three tab panels and start the buy, collect, uncollect, share and
 * chat flows; buy and collect need a stored login token and otherwise open the login screen. The
 * parsed detail in detailLessonItem is later read by the grid adapter, the teacher-intro click and
 * the order reply, so those work only after message 10 has been handled.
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
import android.widget.Button;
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
 * 课程详情界面
 */
public class DetailLessonAcitivity4 extends BaseActivity {
    /**
     * Launch intent: its "guid" extra keys the detail and comment requests, while its "course_id"
     * extra keys the collection, status and order requests.
     */
    private Intent intent;

    private MyListView lv_msg,lv_msg_comment;
    private WebView wv_content;
    private Context context;
    private MyGridView gv_msg;
    private MyScrollView sv_content;
    private CircleHeadView iv_avatar;
    private TextView tv_learn_num, tv_title, tv_user_name,
            tv_lesson_title, tv_type, tv_no_comment,tv_price,tv_price2;
    private ImageView iv_pic, iv_play, iv_collection,iv_collection_have;
    private Button btn_buy;
    private View line_1, line_2, line_3;
    private LinearLayout layout_content_1, layout_content_2, layout_content_3;
    private TextView tv_1, tv_2, tv_3;
    private WebView wv_content_3;
    private TextView tv_user_intro;
    private MyProgressDialog dialog;
    /**
     * params holds only the lesson guid and is shared by the detail and comment threads;
     * params_add_collect is refilled on each collect click, while params_is_attention is filled
     * once in initLayout.
     */
    private Map<String, String> params, params_add_collect, params_is_attention;
    /**
     * Filled on each buy click just before CreatOrderThread reads it.
     */
    private Map<String, String> params_order = new HashMap<>();
    private DetailLessonItem4 detailLessonItem;
    private CourseCommentListItem commentListItem;
    private AddCollectItem addCollectItem;
    private IsAttentionTeacherItem isAttentionTeacherItem;
    private CreateOrderItem createOrderItem;
    /**
     * Rows given to CourseCommentAdapter; message 11 appends to this list rather than replacing
     * it.
     */
    private List<CourseCommentResultDataItem> mList = new ArrayList<>();
    private CourseCommentAdapter adapter;
    /**
     * Read once at startup for the status and uncollect requests; the click handlers read the
     * stored token again so that a login made later is picked up.
     */
    private String token;
    /**
     * Empty until the detail reply sets it; the chat click treats both empty and "暂无" as no
     * contact.
     */
    private String qqNum="";
    /**
     * Empty until message 10 builds it, so a share before the detail loads sends empty text.
     */
    private String lessonShareAddress="";
    /**
     * Its token starts as the startup value and is refreshed from storage on each uncollect click.
     */
    private Map<String, String> params_delete_collect=new HashMap<>();
    private ImgLoadUtil imgLoadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_lesson_4);
        initLayout();
    }

    /**
     * Binds the views, configures the description WebView and fills the request maps, then starts
     * the three loader threads. The maps must be filled before the threads start because each
     * thread reads its map when it runs.
     */
    private void initLayout()
    {
        intent = getIntent();
        context=this;
        token= SPUtils.getString("Token","");
        imgLoadUtil=ImgLoadUtil.getInstance();

        lv_msg = (MyListView) findViewById(R.id.lv_msg);

        lv_msg_comment = (MyListView) findViewById(R.id.lv_msg_comment);

        layout_content_1 = (LinearLayout) findViewById(R.id.layout_content_1);
        layout_content_2 = (LinearLayout) findViewById(R.id.layout_content_2);
        layout_content_3 = (LinearLayout) findViewById(R.id.layout_content_3);
        btn_buy = (Button) findViewById(R.id.btn_buy);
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

        iv_play= (ImageView) findViewById(R.id.iv_play);
        iv_avatar= (CircleHeadView) findViewById(R.id.iv_avatar);

        tv_price= (TextView) findViewById(R.id.tv_price);
        tv_price2= (TextView) findViewById(R.id.tv_price2);

        // ORing the strike-through bit into the existing flags keeps the other paint flags while
        // drawing a line through the original price.
        tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线


        sv_content = (MyScrollView) findViewById(R.id.sv_content);

        sv_content.setFocusableInTouchMode(false);
        sv_content.setFocusable(false);

        // Shown at the end of initLayout and dismissed when message 10 arrives; the buy flow
        // reuses it and message 41 dismisses it.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);

        params = new HashMap<>();
        // The same map, holding only this guid, is posted for both the detail and the comment
        // list.
        params.put("guid", intent.getStringExtra("guid"));

        params_add_collect = new HashMap<>();
        params_is_attention = new HashMap<>();

        wv_content.getSettings().setSupportZoom(true);
        wv_content.getSettings().setBuiltInZoomControls(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_content.getSettings().setAllowFileAccess(true);
        wv_content.getSettings().setAllowFileAccessFromFileURLs(false);
        // setMixedContentMode exists only from API 21, hence the version guard; of the two calls,
        // the later mode is the one left in effect.
        if (Build.VERSION.SDK_INT >= 21) {
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_content.getSettings().setLoadWithOverviewMode(true);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setBlockNetworkImage(false);

        // Cancelling the handler makes the WebView refuse the page on any certificate error
        // instead of proceeding. Message 10 later installs another client on this view.
        WebViewClient wvc = new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                handler.cancel();//拒绝无效证书
            }
        };
        wv_content.setWebViewClient(wvc);

        params_delete_collect.put("token", token);
        params_delete_collect.put("id", intent.getStringExtra("course_id"));
        params_delete_collect.put("type", "0");
        // Status and uncollect both send the course_id extra as "id"; collect sends it as
        // "resource_id".
        params_is_attention.put("id", intent.getStringExtra("course_id"));
        params_is_attention.put("token", token);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("课程详情");

        // The three threads run at the same time, so their replies can reach the handler in any
        // order; each case touches only its own views.
        dialog.show();
        new MyThread().start();
        new GetCourseCommentThread().start();
        new IsAttentionTeacherThread().start();
    }

    /**
     * Builds a dialog from the tip layout with the given text; the "复制" button copies that text to
     * the clipboard, confirms with a toast and closes.
     */
    private void sharePhoneTipDialog(String tip) {
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        View viewDialogBroadcast=layoutInflater.inflate(R.layout.send_email_tip_dialog, null);
        final TextView tv_tip= (TextView) viewDialogBroadcast.findViewById(R.id.tv_tip);
        TextView tv_title= (TextView) viewDialogBroadcast.findViewById(R.id.tv_title);

        tv_tip.setText(tip);
        tv_title.setText("分享");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which)
            {
                // android.text.ClipboardManager.setText puts the string on the clipboard as plain
                // text.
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
     * Dispatches on the clicked view's id. The three tab cases share one pattern: the chosen tab
     * turns #ef6000 and shows its underline and panel, while the other two turn #666666 and are
     * hidden.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_2:
                tv_2.setTextColor(Color.parseColor("#ef6000"));
                tv_1.setTextColor(Color.parseColor("#666666"));
                tv_3.setTextColor(Color.parseColor("#666666"));
                line_2.setVisibility(View.VISIBLE);
                // The other underlines go INVISIBLE so they keep their space and the tab row does
                // not shift, while the panels below go GONE so only one panel takes space.
                line_1.setVisibility(View.INVISIBLE);
                line_3.setVisibility(View.INVISIBLE);

                layout_content_2.setVisibility(View.VISIBLE);
                layout_content_1.setVisibility(View.GONE);
                layout_content_3.setVisibility(View.GONE);
                break;
            case R.id.layout_back:
                finish();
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
            case R.id.btn_buy:  //购买
                // The token is read from storage here rather than from the field, so a login made
                // after this screen opened is used. An empty token means not logged in.
                if (!"".equals(SPUtils.getString("Token",""))) {
                    params_order.put("lesson_id", intent.getStringExtra("course_id"));
                    params_order.put("token", SPUtils.getString("Token", ""));

                    dialog.setMsg("正在提交信息");
                    dialog.show();

                    // The result comes back as message 41, which closes the dialog and opens the
                    // confirmation screen on success.
                    new CreatOrderThread().start();
                } else {

                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);

                }
                break;
            case R.id.layout_teacher_intro:  //老师介绍
                // detailLessonItem is assigned only when message 10 is handled, so the click does
                // nothing until the detail has loaded.
                if (detailLessonItem != null && detailLessonItem.result != null) {
                    Intent intent_teacher_intro=new Intent(context,TeacherIntroActivity.class);
                    intent_teacher_intro.putExtra("teacher_id",detailLessonItem.result.user_id);
                    startActivity(intent_teacher_intro);
                }
                break;
            case R.id.iv_chat:  //聊天
                // Nothing happens, not even a toast, when that package is not installed.
                if (CheckQQUtils.checkApkExist(this, "com.tencent.mobileqq")) {
                    if ("暂无".equals(qqNum)||"".equals(qqNum)) {
                        ToastUtil.showToast("没有联系方式");
                    } else {
                        // The contact number is put straight into the chat URI's uin parameter.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1")));
                    }
                }
                break;
            case R.id.iv_collection:  //收藏

                // The collect and buy flows use the same login check; the reply arrives as message
                // 15 and sets which collection icon is shown.
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    params_add_collect.put("resource_id", intent.getStringExtra("course_id"));
                    params_add_collect.put("type", "0");
                    params_add_collect.put("token", SPUtils.getString("Token", ""));
                    new AddCollectThread().start();
                } else {

                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);

                }
                break;
            case R.id.iv_collection_have:  //取消收藏
                // DeleteCollectThread is a Runnable rather than a Thread, so it is wrapped in a
                // Thread here; its reply arrives as message 16.
                params_delete_collect.put("token", SPUtils.getString("Token", ""));
                new Thread(new DeleteCollectThread()).start();
                break;
            case R.id.iv_share:  //分享
            {
                // Sends the share address as plain text through the system chooser.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT,lessonShareAddress);
                startActivity(Intent.createChooser(textIntent, "分享"));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Upload callbacks for the live player: plain data is posted with sendData, and
     * parameter-plus-file uploads go through HttpPostUtils.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener=new NELivePlayer.OnDataUploadListener() {
        /*
        sendData: 发送数据, 发送类型为 http post body 格式
        data: http post body
        url: 接口 url
        */
        @Override
        public  boolean onDataUpload(String url, String data) {
            Log.d("GifHeaderParser", "onDataUpload url:" + url + ", data:" + data);
            // The return value of sendData is not used; this callback returns true in every case.
            DetailLessonAcitivity4.this.sendData(url, data);
            return true;
        }

        /*
        params: 请求的参数,
        filepaths 请求的文件上传 path
        url: 接口 url
        */
        @Override
        public boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths) {
            Log.d("GifHeaderParser", "onDataUpload url:" + url + ", params:" + params + ",filepaths:" +filepaths);
            HttpPostUtils postUtils = new HttpPostUtils(url, params, filepaths);
            // connPost's result is returned to the player unchanged.
            return postUtils.connPost();
        }
    };

    // sendData: 发送数据, 发送类型为 http post 格式
    private boolean sendData(String urlStr, String content) {
        // Starts at 0 so that if anything throws before the response is read, the final comparison
        // returns false. The call blocks the calling thread until the request ends.
        int response_code = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection)url.openConnection();
            // 5000 ms limit on connecting only.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json;charset=utf-8");
            OutputStream outputStream = conn.getOutputStream();
            // String.getBytes uses the platform default charset, which is UTF-8 on Android,
            // matching the charset declared in the header.
            outputStream.write(content.getBytes());
            outputStream.close();
            //返回code == 200 则数据发送成功
            response_code = conn.getResponseCode();
            // Only 200 counts as success; any other code is just logged, and the method returns
            // false.
            if (response_code == 200) {
                Log.i("GifHeaderParser", " sendData finished,data:" + content);
            } else{
                Log.i("GifHeaderParser", " sendData, response: " + response_code);
            }
        } catch(IOException e){
            Log.e("GifHeaderParser", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            Log.e("GifHeaderParser", "sendData, recv code is error2: " + e.getMessage());
        } finally {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return (response_code == 200);
    }

    /**
     * Posts the same guid map used for the detail to the comment URL and hands the reply string to
     * the handler as message 11.
     */
    private class GetCourseCommentThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 11;
            msg.obj = PostUtils
                    .sendPostMsg(Constants.LESSON_COMMENT_URL, params);
            handler.sendMessage(msg);
        }

    }

    /**
     * Caches the title view of a recycled grid cell so getView does not look it up again.
     */
    private static class ViewHolder {
        TextView tv_title;
    }

    /**
     * Lists the names in detailLessonItem.result.material_info. It reads the field directly, so
     * message 10 attaches it only after a successful parse.
     */
    private class TeachingVersionGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailLessonItem.result.material_info.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up by the grid, so the position stands in for the item and
            // every id is 0.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new cell is inflated and tagged with its holder only when the grid has no view to
            // reuse; otherwise the holder is read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.gv_teaching_version, null);
                viewHolder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_title.setText(detailLessonItem.result.material_info.get(
                    position).name);

            return convertView;
        }
    }

    /**
     * Posts the uncollect map and delivers the reply as message 16.
     */
    private  class DeleteCollectThread implements Runnable {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 16;
            msg.obj = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL,
                    params_delete_collect);
            handler.sendMessage(msg);
        }

    }

    /**
     * Posts the collect map filled by the click and delivers the reply as message 15.
     */
    private class AddCollectThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 15;
            msg.obj = PostUtils.sendPostMsg(
                    Constants.ADD_COLLECT_URL, params_add_collect);
            handler.sendMessage(msg);
        }

    }

    /**
     * Asks whether the course is already collected; message 81 shows the matching icon when this
     * screen first loads.
     */
    private class IsAttentionTeacherThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 81;
            msg.obj = PostUtils.sendPostMsg(Constants.IS_COLLECTION_URL, params_is_attention);
            DetailLessonAcitivity4.this.handler.sendMessage(msg);
        }
    }

    /**
     * Posts lesson id and token to create an order; the reply is message 41.
     */
    private class CreatOrderThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 41;
            msg.obj = PostUtils.sendPostMsg(Constants.CREATE_ORDER_URL, params_order);
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the lesson detail as message 10. If the request throws, the exception is only
     * printed, no message is sent and the progress dialog stays open.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 10;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it is
     * bound to the main looper and each case below may update views. Each msg.obj is the reply
     * string from PostUtils; if parsing fails or a field is missing, the exception is caught and
     * that case stops where it failed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Lesson detail reply. The dialog is dismissed first so it closes even when
                // parsing fails.
                case 10:
                    dialog.dismiss();
                    // The parse result replaces this empty instance. If parsing throws, the empty
                    // instance stays, its result is null, and the teacher-intro click still guards
                    // against it.
                    detailLessonItem=new DetailLessonItem4();
                    try {
                        detailLessonItem = JSON.parseObject(
                                msg.obj.toString(), DetailLessonItem4.class);
                        if("SUCCESS".equals(detailLessonItem.errcode)) {
                            // The materials grid is attached for any material_id other than the
                            // empty string, including null; only an empty id hides it.
                            if (!"".equals(detailLessonItem.result.material_id)) {
                                gv_msg.setAdapter(new TeachingVersionGridAdapter());
                            } else {
                                gv_msg.setVisibility(View.GONE);
                            }
                            tv_lesson_title.setText(detailLessonItem.result.title);
                            // The last character of each price is dropped: "12.00" becomes "12.0".
                            // An empty price throws here, and the caught exception skips every
                            // later step of this case.
                            tv_price.setText(detailLessonItem.result.price.substring(0,detailLessonItem.result.price.length()-1));
                            tv_price2.setText(" 原价：￥"+detailLessonItem.result.old_price.substring(0,detailLessonItem.result.old_price.length()-1));
                            tv_learn_num.setText(detailLessonItem.result.buy_number);

                            // A value containing "http" is used as a full URL; anything else is
                            // treated as a path on the app server, so "/img/a.jpg" becomes
                            // Constants.URL + "/img/a.jpg". The avatar below follows the same
                            // rule.
                            if(detailLessonItem.result.figure.contains("http")) {
                                ImgLoadUtil.displayEspImage(detailLessonItem.result.figure, iv_pic,2);
                            } else {
                                ImgLoadUtil.displayEspImage(Constants.URL+detailLessonItem.result.figure, iv_pic,2);
                            }

                            if (detailLessonItem.result.user_info.headimg.contains("http")) {
                                iv_avatar.setImageUrl(detailLessonItem.result.user_info.headimg);
                            } else {
                                iv_avatar.setImageUrl(Constants.URL+detailLessonItem.result.user_info.headimg);
                            }

                            tv_user_name.setText(detailLessonItem.result.user_info.nickname);
                            tv_user_intro.setText("介绍："+detailLessonItem.result.user_info.intro);
                            // type is a numeric index into LessonType; a non-numeric or
                            // out-of-range value throws, and the catch then skips the remaining
                            // steps.
                            tv_type.setText(MsgArrayConstants.LessonType
                                    [Integer.parseInt(detailLessonItem.result.type)]);

                            // The content scroll view becomes visible only on this success path.
                            sv_content.setVisibility(View.VISIBLE);

                            qqNum=detailLessonItem.result.user_info.qq;
                            // The share link points to the server's course page, with the guid as
                            // the id query parameter.
                            lessonShareAddress=Constants.URL + "/index.html#/course/detail?id="+detailLessonItem.result.guid;

                            // Loads the HTML straight from the reply with a null base URL, so
                            // relative links in it have no base to resolve against.
                            wv_content.loadDataWithBaseURL(null, detailLessonItem.result.content,
                                    "text/html; charset=UTF-8", null, null);

                            // This client replaces the certificate-rejecting one installed in
                            // initLayout; it overrides only onPageFinished and keeps the base
                            // WebViewClient handling for everything else.
                            wv_content.setWebViewClient(new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // Measuring with UNSPECIFIED specs lets the WebView report its
                                    // full content height once the page has finished loading,
                                    // inside the scroll view.
                                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    wv_content.measure(w, h);
                                }
                            });

                            wv_content_3.loadDataWithBaseURL(null, detailLessonItem.result.notes,
                                    "text/html; charset=UTF-8", null, null);

                            wv_content_3.setWebViewClient(new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    wv_content_3.measure(w, h);
                                }
                            });

                            // Only lesson type "2" shows the play icon over the picture.
                            if("2".equals(detailLessonItem.result.type)){
                                iv_play.setVisibility(View.VISIBLE);

                            }

                        } else {
                            // A non-success errcode shows the server's message and leaves the page
                            // unfilled.
                            ToastUtil.showToast(detailLessonItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Comment reply. A missing result or data list throws and is caught, leaving both
                // comment views as they were.
                case 11:
                    commentListItem=new CourseCommentListItem();
                    try {
                        commentListItem = JSON.parseObject(
                                msg.obj.toString(), CourseCommentListItem.class);
                        // No comments: the placeholder text replaces the list.
                        if(commentListItem.result.data.size()==0){
                            tv_no_comment.setVisibility(View.VISIBLE);
                            lv_msg_comment.setVisibility(View.GONE);
                        } else {
                            // Rows are appended to mList, and a new adapter is built over the
                            // whole list.
                            for (int i=0 ; i<commentListItem.result.data.size() ; i++){
                                mList.add(commentListItem.result.data.get(i));
                            }
                            adapter=new CourseCommentAdapter(context,mList);
                            lv_msg_comment.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Collect reply: any errcode other than SUCCESS puts back the uncollected icon.
                case 15:
                    addCollectItem = new AddCollectItem();
                    try {
                        addCollectItem = JSON.parseObject(msg.obj.toString(), AddCollectItem.class);
                        if ("SUCCESS".equals(addCollectItem.errcode)) {
                            // Only a success switches to the collected icon and shows the toast.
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
                // Uncollect reply, read with the status class because only errcode and errmsg are
                // used. On success the uncollected icon returns; otherwise the collected icon
                // stays and the server message is shown.
                case 16:
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(msg.obj.toString(), IsAttentionTeacherItem.class);
                        if("SUCCESS".equals(isAttentionTeacherItem.errcode)){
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
                        // A parse failure here also shows a short toast.
                        ToastUtil.showToast("yic");
                    }
                    break;
                // Order reply; it closes the "正在提交信息" progress dialog shown by the buy click.
                case 41:
                    dialog.dismiss();
                    createOrderItem = new CreateOrderItem();
                    try {
                        createOrderItem = JSON.parseObject(msg.obj.toString(), CreateOrderItem.class);
                        if ("SUCCESS".equals(createOrderItem.errcode)) {
                            // An empty order number ends the flow silently, and the user stays on
                            // this screen.
                            if (!"".equals(createOrderItem.result.order_no)) {
                                //继续支付
                                Intent intent=new Intent(context, OrderEnsureActivity.class);
                                intent.putExtra("order_id",createOrderItem.result.order_no);
                                // Prices, teacher name, coin value and phone come from
                                // detailLessonItem; if the detail never loaded, the null access is
                                // caught and no screen opens.
                                intent.putExtra("price",detailLessonItem.result.price);
                                intent.putExtra("price2",detailLessonItem.result.old_price);
                                intent.putExtra("teacherName",detailLessonItem.result.user_info.nickname);
                                intent.putExtra("k_coin",detailLessonItem.result.k_coin);
                                intent.putExtra("phone",detailLessonItem.result.user_info.telephone);

                                startActivity(intent);

                                // This screen closes once the confirmation screen has been
                                // started.
                                finish();
                            }
                        } else {
                            ToastUtil.showToast("购买失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Initial collection status: SUCCESS means already collected, and any other
                // errcode shows the uncollected icon.
                case 81:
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
                default:
                    break;
            }
        }
    };

}
