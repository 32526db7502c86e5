/*
 * In-app browser page. It reads the "mTitle" and "mUrl" extras, shows the title, and loads the URL
 * in a WebView with JavaScript on. Followed links stay in the same WebView. Both the back button
 * and the system back key step through page history before closing, and the WebView is destroyed
 * in onDestroy.
 */
package com.edu.ljl.kt.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;

/**
 * 网页页面：标题 mTitle，加载 mUrl（页内跳转留在本页）。
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private WebView web_view;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        tv_title = (TextView) findViewById(R.id.tv_title);
        web_view = (WebView) findViewById(R.id.web_view);
        findViewById(R.id.layout_back).setOnClickListener(this);

        String title = getIntent().getStringExtra("mTitle");
        // A missing title becomes the empty string, which lets onReceivedTitle fill it in later.
        tv_title.setText(title == null ? "" : title);

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // 没有传标题时显示网页标题
                if ("".equals(tv_title.getText().toString()) && pageTitle != null) {
                    // Only fills an empty title, so a passed title always wins; once set, later
                    // pages do not change it.
                    tv_title.setText(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra("mUrl");
        // A null or empty URL loads nothing and leaves a blank page.
        if (url != null && !"".equals(url)) {
            // 站内相对地址补全服务器地址
            if (url.startsWith("/")) {
                // A leading "/" marks a relative path: "/a.html" becomes Constants.URL +
                // "/a.html".
                url = Constants.URL + url;
            }
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                if (web_view.canGoBack()) {
                    web_view.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released with the
        // activity.
        web_view.destroy();
        super.onDestroy();
    }
}
