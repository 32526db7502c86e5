/*
 * Sends a JSON string as the body of an HTTP POST through Apache HttpClient and returns the
 * response body as text. Each of the two methods builds a fresh client per call and closes it in
 * finally; getJsonParent also sends a Cookie header, getJsonParent2 sends none.
 */
package com.edu.ljl.kt.app;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JsonPostUtils {
	private static HttpPost httpPost;

	/**
	 * The status code is never checked, so the body of an error response is returned just like a
	 * success.
	 */
	public static String getJsonParent(String URL, String jsonStr, String CookieId) {

		String json = "";

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(URL);
			// 添加cookId
			httpPost.setHeader("Cookie", CookieId);
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			// 添加json字符
			HttpEntity mEntity = new StringEntity(jsonStr, "UTF-8");
			httpPost.setEntity(mEntity);
			// 请求
			HttpResponse response = client.execute(httpPost);
			// json数据
			json = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// 请求失败时返回空字符串
		} finally {
			// Runs on success and failure alike; the body has already been read into json before
			// the connections close.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	public static String getJsonParent2(String URL, String jsonStr) {

		String json = "";

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			// 添加json字符
			HttpEntity mEntity = new StringEntity(jsonStr, "UTF-8");
			httpPost.setEntity(mEntity);
			// 请求
			HttpResponse response = client.execute(httpPost);
			// json数据
			json = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// 请求失败时返回空字符串
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}
}
