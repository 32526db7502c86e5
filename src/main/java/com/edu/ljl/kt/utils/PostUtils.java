/*
 * Sends a form-encoded POST through one shared OkHttpClient and returns the body as text, or null
 * on any failure. The call blocks, so it must run off the main thread.
 */
package com.edu.ljl.kt.utils;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 表单 POST (application/x-www-form-urlencoded, UTF-8). 在子线程中调用.
 */
public class PostUtils {

    private static final String TAG = "PostUtils";

    /**
     * One client is reused for every call, with a 15 s connect timeout and 30 s read and write
     * timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * 发送表单, 返回响应体文本; 网络错误或非 2xx 时返回 null.
     */
    public static String sendPostMsg(String url, Map<String, String> params) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Entries with a null key are skipped, and a null value is sent as an empty
                    // string. Null params send an empty form.
                    if (e.getKey() != null) {
                        form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
            }
            Request request = new Request.Builder().url(url).post(form.build()).build();
            Response response = CLIENT.newCall(request).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Log.w(TAG, "POST " + url + " -> HTTP " + response.code());
                    return null;
                }
                // The body is read before the finally block closes the response. An exception,
                // including one from a malformed url, is logged and returned as null.
                return body.string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "POST " + url + " failed: " + e);
            return null;
        }
    }
}
