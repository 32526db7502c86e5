/*
 * Shows one community post with its comment list, and lets the user post a comment or like the
 * post. On creation it reads "tId" from the launching intent and builds request maps with the
 * stored token. It then shows a progress dialog and starts two threads, one for the post detail
 * and one for the first comment page. Every worker thread only makes a network call and posts the
 * raw reply to the shared handler under a numeric code. The handler parses the JSON with fastjson
 * on the main thread and updates the views. loadData pages through comments, sharing mList and
 * tPage with the handler.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CommentListAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CommentListItem;
import com.edu.ljl.kt.bean.DetailCommunityItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.childbean.CommentLisResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyListView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailCommunityActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    TextView tv_title;
    TextView tv_title2;
    WebView webView;
    CircleHeadView iv_avatar;
    private TextView tv_content;
    private Intent intent;
    private LinearLayout layout_3;
    private EditText et_comment;
    private TextView tv_name, tv_publish;
    private DetailCommunityItem detailCommunityItem;
    private RegistFinishItem registFinishItem;
    private MyListView lv_msg;
    private TextView tv_teacher_name, tv_time, tv_browse, tv_chat_num, tv_like;
    private CommentListItem commentListItem;
    /**
     * Backing list for the comment adapter. The handler appends to it or clears it, then hands the
     * same list to the adapter before notifying it.
     */
    private List<CommentLisResultDataItem> mList = new ArrayList<CommentLisResultDataItem>();
    CommentListAdapter adapter;
    /**
     * Current comment page. Paging with type 1 increments it before each request, and a refresh
     * resets it to 1, so the next page requested after a refresh is 2.
     */
    int tPage = 1;
    /**
     * Codes for paged comment replies. The other replies use literal codes: 6 for detail, 5 for
     * first comments, 46 for adding a comment and 49 for the like request.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    private ImageLoader imageLoader;
    /**
     * Shared by the detail and comment-list requests, so a nowPage value that loadData puts here
     * stays for later requests using this map.
     */
    Map<String, String> params;
    Map<String, String> params_zan;
    /**
     * Reused for every posted comment; only "content" changes between sends.
     */
    Map<String, String> params_add_comments;
    MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_community_msg);
        initView();
    }

    private void initView() {
        context = this;
        imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised with a default configuration each time this screen is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        intent = getIntent();
        iv_avatar = (CircleHeadView) findViewById(R.id.iv_avatar);
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        webView = (WebView) findViewById(R.id.wb_content);
        tv_content = (TextView) findViewById(R.id.tv_content);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        lv_msg = (MyListView) findViewById(R.id.lv_msg);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_browse = (TextView) findViewById(R.id.tv_browse);
        tv_chat_num = (TextView) findViewById(R.id.tv_chat_num);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_publish.setOnClickListener(this);
        // Zoom plus wide viewport and overview mode let the post's HTML be scaled to the screen
        // width.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true); // 设置适应屏幕大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        tv_title.setText("详情");
        tv_title2.setVisibility(View.INVISIBLE);

        params = new HashMap<String, String>();
        params_zan = new HashMap<String, String>();
        params_add_comments = new HashMap<String, String>();
        // The same post id goes into the detail and comment maps; the like map only gets it when
        // the like area is clicked.
        params.put("id", intent.getStringExtra("tId"));
        params.put("token", SPUtils.getString("Token", ""));
        params_zan.put("token", SPUtils.getString("Token", ""));
        params_add_comments.put("token", SPUtils.getString("Token", ""));
        params_add_comments.put("id", intent.getStringExtra("tId"));
        // Fixed at "0" for every comment sent from this screen.
        params_add_comments.put("reply_id", "0");
        // The dialog is dismissed by the handler on code 6 or 5, whichever reply arrives first.
        dialog.show();
        // The two requests run concurrently, so their replies may reach the handler in either
        // order.
        new LoadingThread().start();
        new GetCommentThread().start();
        layout_3.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:// 发布回复
                // Trimming means whitespace-only input such as "   " becomes "" and is rejected
                // with a toast, without any request.
                String content = et_comment.getText().toString().trim();
                if ("".equals(content)) {
                    ToastUtil.showToast("内容不能为空");
                    return;
                }
                // Overwrites the previous content, so only the latest text is sent.
                params_add_comments.put("content", content);
                dialog.show();
                new AddCommentThread().start();
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_3:
                // Id and type "0" are written again on every click before the thread reads the
                // map.
                params_zan.put("id", intent.getStringExtra("tId"));
                params_zan.put("type", "0");
                new GiveUpThread().start();
                break;
        }
    }

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * touch views, while the worker threads never do.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 6:
                    dialog.dismiss();
                    // Replaced by the parsed object. If parsing or any view update throws, the
                    // catch only prints it and the views keep their previous text.
                    detailCommunityItem = new DetailCommunityItem();
                    try {
                        detailCommunityItem = JSON.parseObject(msg.obj.toString(), DetailCommunityItem.class);

                        tv_name.setText(detailCommunityItem.result.title);
                        tv_teacher_name.setText(detailCommunityItem.result.nickname);
                        tv_time.setText(detailCommunityItem.result.create_time);
                        tv_browse.setText(detailCommunityItem.result.pageview);
                        tv_chat_num.setText(detailCommunityItem.result.reply_number);
                        tv_like.setText(detailCommunityItem.result.up_number);
                        // HTML content goes to the WebView with no base URL. With no content, the
                        // text view is cleared instead.
                        if (detailCommunityItem.result.content != null) {
                            String data = detailCommunityItem.result.content;
                            webView.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8", null, null);
                        } else {
                            tv_content.setText("");
                        }
                        String headimg;
                        // An avatar path containing "http" is used as given. Otherwise it is
                        // appended to Constants.URL, for example "/img/a.png" becomes
                        // Constants.URL + "/img/a.png".
                        if (detailCommunityItem.result.headimg.contains("http")) {
                            headimg = detailCommunityItem.result.headimg;
                        } else {
                            headimg = Constants.URL + detailCommunityItem.result.headimg;
                        }
                        // The image is loaded asynchronously into the round avatar view.
                        imageLoader.displayImage(headimg, iv_avatar, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Each failure type is matched, but no branch takes any action.
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        break;
                                    case DECODING_ERROR:
                                        break;
                                    case NETWORK_DENIED:
                                        break;
                                    case OUT_OF_MEMORY:
                                        break;
                                    case UNKNOWN:
                                        break;
                                }

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    dialog.dismiss();
                    // Replaced by the parsed reply, whose data list is appended to mList.
                    commentListItem = new CommentListItem();
                    try {
                        commentListItem = JSON.parseObject(msg.obj.toString(), CommentListItem.class);

                        for (int i = 0; i < commentListItem.result.data.size(); i++) {
                            mList.add(commentListItem.result.data.get(i));
                        }
                        // A new adapter over mList is set each time code 5 arrives.
                        adapter = new CommentListAdapter(context, mList, imageLoader);
                        lv_msg.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case REFRESH_DATA_FINISH:
                    commentListItem = new CommentListItem();
                    try {

                        // Cleared first so a refresh replaces the list rather than adding to it.
                        mList.clear();
                        commentListItem = JSON.parseObject(msg.obj.toString(), CommentListItem.class);
                        // An empty first page hides the list and returns before tPage is reset.
                        if (commentListItem.result.data.size() == 0) {
                            lv_msg.setVisibility(View.GONE);
                            return;
                        }

                        for (int i = 0; i < commentListItem.result.data.size(); i++) {
                            mList.add(commentListItem.result.data.get(i));
                        }
                        lv_msg.setVisibility(View.VISIBLE);
                        // The adapter only exists after code 5 has been handled; before that the
                        // list is filled but not shown through an adapter.
                        if (adapter != null) {
                            adapter.mList = mList;
                            adapter.notifyDataSetChanged();
                        }
                        // Back to page 1 so the next type-1 load asks for page 2.
                        tPage = 1;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_DATA_FINISH:
                    try {
                        // The next page is appended after the existing comments, with no check for
                        // repeats.
                        commentListItem = JSON.parseObject(msg.obj.toString(), CommentListItem.class);
                        for (int i = 0; i < commentListItem.result.data.size(); i++) {
                            mList.add(commentListItem.result.data.get(i));
                        }
                        if (adapter != null) {
                            adapter.mList = mList;
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 46:
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        // On "SUCCESS" the server's result text is shown and the screen closes.
                        // Otherwise the same field is shown and the user stays to edit.
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast(registFinishItem.result);
                            finish();
                        } else {
                            ToastUtil.showToast(registFinishItem.result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 49:
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast("点赞成功");
                            // The count shown is the loaded up_number plus one, for example "12"
                            // becomes "13". Because detailCommunityItem is not updated, another
                            // success still shows 13. A non-numeric value throws and is caught
                            // below.
                            tv_like.setText(String.valueOf(Integer.parseInt(detailCommunityItem.result.up_number) + 1));
                        } else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 刷新(type 0)或加载下一页(type 1)
     */
    public void loadData(final int type) {
        // Runs on a worker thread; the reply reaches the handler as REFRESH_DATA_FINISH or
        // LOAD_DATA_FINISH depending on type. Any other type sends nothing.
        new Thread() {
            @Override
            public void run() {

                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        // Stored in the shared params map, so later requests using params also
                        // carry this page.
                        params.put("nowPage", "1");
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            // If the request throws, no message is sent and the list stays as it
                            // was.
                            msg.obj = PostUtils.sendPostMsg(Constants.COMMENT_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // The increment happens on the worker thread before the request. After a
                        // refresh, tPage goes from 1 to 2 and page "2" is requested.
                        tPage++;
                        params.put("nowPage", String.valueOf(tPage));
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.COMMENT_LIST_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }

    /**
     * Fetches the post detail with params and posts the reply as code 6. The call has no try block
     * here.
     */
    private class LoadingThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = PostUtils.sendPostMsg(Constants.DETAIL_COMMUNITY_URL, params);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts params_zan to GIVE_UP_URL and reports the reply as code 49, which updates the like
     * count.
     */
    private class GiveUpThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 49;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GIVE_UP_URL, params_zan);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches comments with params and posts the reply as code 5. params has no nowPage unless
     * loadData has already added one.
     */
    private class GetCommentThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = PostUtils.sendPostMsg(Constants.COMMENT_LIST_URL, params);
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the new comment and reports the reply as code 46, which closes the screen on success.
     */
    private class AddCommentThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 46;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.BBS_ADD_COMMENT_URL, params_add_comments);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
