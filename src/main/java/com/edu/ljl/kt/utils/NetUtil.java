/*
 * Wraps Apache HttpClient for a connectivity check, a GET and form-encoded POSTs, each returning
 * the response body as a String on HTTP 200 and null otherwise. The overloads taking a Context
 * check connectivity first and return null when offline. The POST with SharedPreferences also
 * sends the saved CookieId as a Cookie header. Every request goes through getRespose, which builds
 * a new DefaultHttpClient per call and logs rather than throws on failure.
 */
package com.edu.ljl.kt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetUtil {
	private static final String TAG = "NetUtil";
	/**
	 * 判断有没有网络
	 *
	 * @param context
	 * @return
	 */
	public static boolean isConnnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Any single network in CONNECTED state is enough; the loop returns at the first one.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				int len = info.length;
				for (int i = 0; i < len; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		// ToastUtil posts the toast to the main thread, so the request threads may call this too.
		ToastUtil.showToast("网络连接失败");
		return false;
	}

	/**
	 * 获取网络结果对象
	 *
	 * @param strUrl
	 * @param context
	 * @return
	 */
	public static String getNetWorkData(String strUrl, Context context) {
		// Null is returned both when offline and when the request fails, so callers cannot tell
		// these apart.
		if (isConnnected(context)) {
			String strResult = getResponseForGet(strUrl);
			return strResult;
		}
		return null;

	}

	/**
	 * 执行简单的get请求并取得返回数据
	 * @param strUrl
	 * @return
	 */
	public static String getResponseForGet(String strUrl) {
		// 生成请求对象
		HttpGet httpRequest = new HttpGet(strUrl);
		return getRespose(httpRequest);
	}

	public static String getResponseForPost(String market_uri, List<NameValuePair> arg, Context context,SharedPreferences sp){
		if (isConnnected(context)){
			return getResponseForPost(market_uri, arg, sp);
		}
		return null;
	}

	//请求服务器（Post）
	public static String getResponseForPost(final String market_uri,List<NameValuePair>arg,SharedPreferences sp) {
		//将POST数据放到HttpEntity中
		String strResult=null;
		if (market_uri != null && ((""!=market_uri) && (null !=market_uri))) {
			HttpPost request = new HttpPost(market_uri);
			// An empty Cookie header is sent when no CookieId is saved.
			request.setHeader("Cookie",sp.getString("CookieId",""));
			try {
				// Encoded as UTF-8, as PostUtils sends its forms; HttpClient's default, ISO-8859-1,
				// would turn Chinese text into question marks.
				request.setEntity(new UrlEncodedFormEntity(arg, "UTF-8"));
				strResult = getRespose(request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}

	/**
	 * Same as the cookie variant but with no Cookie header and no connectivity check.
	 */
	public static String getResponseForPost(String market_uri, List<NameValuePair> arg) {
		String strResult=null;
		if (market_uri != null && ((""!=market_uri) && (null !=market_uri))) {
			HttpPost request = new HttpPost(market_uri);
			try {
				request.setEntity(new UrlEncodedFormEntity(arg, "UTF-8"));
				strResult = getRespose(request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}

	public static String getRespose(HttpUriRequest request) {
		String strResult=null;
		try {
			// A fresh client per call means no connections or cookies are shared between requests.
			HttpClient httpClient = new DefaultHttpClient();
			// 发出请求并获取返回值
			HttpResponse httpResponse = httpClient.execute(request);
			// 判断是否请求成功
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == stateCode) {
				// EntityUtils decodes using the charset in the response Content-Type, falling back
				// to ISO-8859-1 when none is given.
				strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.i(TAG, "results=" + strResult);
				return strResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for any non-200 status or any exception during the request.
		return null;
	}
	SharedPreferences sp;
}
