/*
 * Loads one article by id from the server and shows it. onCreate reads the title and tId extras,
 * fills params with the id and the stored Token, and starts GetDetailThread. That thread posts to
 * the article URL off the main thread and hands the raw reply to handler as
 * GET_DETAIL_ARTICLE_WHAT. handleMessage parses the reply and either renders the title and HTML
 * body or shows the no-data text.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailArticleItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台文章详情（服务协议、常见问题、法律申明、账户与支付、关于我们）。
 * Extras: tId (article id) and title (page title).
 */
public class DetailArticleListActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_article_title;
    private TextView tv_no_data;
    private WebView web_content;

    private Map<String, String> params;
    private DetailArticleItem detailArticleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        web_content = (WebView) findViewById(R.id.web_content);
        findViewById(R.id.layout_back).setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        // A missing title extra shows an empty title bar instead of passing null to setText.
        tv_title.setText(title == null ? "" : title);

        // params is written only here, before the thread starts, and the thread only reads it.
        params = new HashMap<>();
        String tId = getIntent().getStringExtra("tId");
        // A missing tId extra is sent as an empty id rather than left out.
        params.put("id", tId == null ? "" : tId);
        params.put("token", SPUtils.getString("Token", ""));
        new GetDetailThread().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 文章详情
     */
    private class GetDetailThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = Constants.GET_DETAIL_ARTICLE_WHAT;
            // The blocking network call runs on this worker thread; the reply string travels back
            // in msg.obj because views may only be touched on the main thread.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_ARTICLE_DETAIL_URL, params);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper and
     * may update the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.GET_DETAIL_ARTICLE_WHAT:
                    // If parsing throws, the field is left holding this empty item instead of the
                    // previous result.
                    detailArticleItem = new DetailArticleItem();
                    try {
                        detailArticleItem = JSON.parseObject(msg.obj.toString(), DetailArticleItem.class);
                        // Both SUCCESS and a non-null result are needed; otherwise the no-data
                        // text shows and the server's errmsg is toasted.
                        if ("SUCCESS".equals(detailArticleItem.errcode) && detailArticleItem.result != null) {
                            tv_no_data.setVisibility(View.GONE);
                            tv_article_title.setText(detailArticleItem.result.title);
                            // A null body is loaded as an empty page.
                            String content = detailArticleItem.result.content == null ? "" : detailArticleItem.result.content;
                            // The server URL as base lets relative image and link paths in the
                            // HTML resolve against the server.
                            web_content.loadDataWithBaseURL(Constants.URL, content, "text/html", "UTF-8", null);
                        } else {
                            tv_no_data.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(detailArticleItem.errmsg);
                        }
                    } catch (Exception e) {
                        // Any exception, including msg.obj being null or a field read on a failed
                        // parse, ends with the no-data text and no toast.
                        e.printStackTrace();
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
