/*
 * Shows a lesson's HTML detail in a WebView, looked up by the "guid" extra of the host activity's
 * intent plus the stored token. initView fills params, configures the WebView and starts MyThread,
 * which posts the POST response to handler with code 10. handler parses the response and loads
 * result.content only when errcode is "SUCCESS".
 */
package com.edu.ljl.kt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class DetailHomepageClasifyFragment1 extends BaseFragment {
	private Intent intent;
	private View layout_loading;
	private boolean isPrepared;
	private Map<String, String> params;
	private WebView wb_content;
	private TextView tv_no_data;
	private DetailLessonItem detailLessonItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_course_1, container, false);
		// Kept so that initView, which runs later from onActivityCreated, can read the guid extra.
		intent = getActivity().getIntent();
		isPrepared = true;
		setlazyLoad();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		params = new HashMap<String, String>();
		params.put("guid", intent.getStringExtra("guid"));
		params.put("token", SPUtils.getString("Token", ""));
		wb_content = (WebView)getView().findViewById(R.id.wb_content);
		WebSettings webSetting = wb_content.getSettings();
		wb_content.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		wb_content.setVerticalScrollBarEnabled(false);
		wb_content.setVerticalScrollbarOverlay(false);
		wb_content.setHorizontalScrollBarEnabled(false);
		wb_content.setHorizontalScrollbarOverlay(false);
		// pick the default zoom from the screen density
		int density = getResources().getDisplayMetrics().densityDpi;  
	    ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
	    // Only an exact match with one of the three values changes the zoom to FAR, MEDIUM or
	    // CLOSE; any other densityDpi keeps MEDIUM.
	    switch (density){  
	        case 0xf0:  
	           zoomDensity = ZoomDensity.FAR;
	           break;  
	        case 0xa0:  
	           zoomDensity = ZoomDensity.MEDIUM;
	           break;  
	        case 0x78:  
	           zoomDensity = ZoomDensity.CLOSE;
	           break;  
	    }  
	    webSetting.setDefaultZoom(zoomDensity);
	    webSetting.setUseWideViewPort(true);
	    webSetting.setJavaScriptEnabled(true);
		MyThread mt = new MyThread();
		mt.start();
	}
		
	@Override
	protected void setlazyLoad() {
		super.setlazyLoad();
		// The method returns either way; the detail request is started from initView instead, so
		// visibility does not delay it.
		if (!isPrepared || !isVisible) {
			return;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				detailLessonItem = new DetailLessonItem();
				try {
					detailLessonItem = (DetailLessonItem) JSON.parseObject(msg.obj.toString(), DetailLessonItem.class);
					if ("SUCCESS".equals(detailLessonItem.errcode)) {
						// With a null base URL the HTML loads as about:blank, and both the MIME
						// type and the encoding name UTF-8, so non-ASCII lesson text decodes
						// correctly.
						wb_content.loadDataWithBaseURL(null, detailLessonItem.result.content, "text/html; charset=UTF-8", "UTF-8", null);  
						wb_content.setWebViewClient(new WebViewClient() {
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								// Measuring with UNSPECIFIED width and height lets the WebView
								// size itself to its content after the page has rendered.
								int w = View.MeasureSpec.makeMeasureSpec(0,    View.MeasureSpec.UNSPECIFIED);        
								int h = View.MeasureSpec.makeMeasureSpec(0,    View.MeasureSpec.UNSPECIFIED);     
								wb_content.measure(w, h);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	private class MyThread extends Thread {

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 10;
			try {
				String param = Constants.GET_LESSON_DETAIL_URL;
				// Runs on the worker thread; if it throws, no message is posted and the WebView
				// stays empty.
				String result = PostUtils.sendPostMsg(param, params);
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
