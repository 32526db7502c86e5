/*
 * Sends form fields and local files as one multipart/form-data POST through a single static
 * OkHttpClient with 15 s connect, 30 s read and 60 s write timeouts. connPost blocks until the
 * server answers, so it must run off the Android main thread. Every failure path returns false
 * instead of throwing.
 */
package com.edu.ljl.kt.app.live;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 播放器日志上传: 以 multipart/form-data POST 普通参数和文件.
 */
public class HttpPostUtils {

    /**
     * Shared by all instances so that connections and threads are pooled instead of created for
     * each upload.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> filepaths;

    /**
     * @param params    表单字段
     * @param filepaths 字段名 -> 本地文件路径
     */
    public HttpPostUtils(String url, Map<String, String> params, Map<String, String> filepaths) {
        this.url = url;
        this.params = params;
        this.filepaths = filepaths;
    }

    /** 同步上传, HTTP 2xx 时返回 true; 出错返回 false */
    public boolean connPost() {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // OkHttp's MultipartBody.Builder.build() throws when no part was added, so this count
            // lets the method return false before building an empty body.
            int parts = 0;
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value is sent as an empty string, so the field is still present in
                    // the form.
                    builder.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    parts++;
                }
            }
            if (filepaths != null) {
                for (Map.Entry<String, String> e : filepaths.entrySet()) {
                    File file = new File(e.getValue());
                    // Paths that are missing or point to a directory are skipped without error and
                    // do not count as parts.
                    if (file.isFile()) {
                        builder.addFormDataPart(e.getKey(), file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                        parts++;
                    }
                }
            }
            // 没有任何内容可上传
            if (parts == 0) {
                return false;
            }
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            // execute() blocks the calling thread, and an IOException from it falls through to the
            // catch below.
            Response response = CLIENT.newCall(request).execute();
            try {
                return response.isSuccessful();
            } finally {
                // Closing the response releases its connection back to the pool even though the
                // body is never read.
                response.close();
            }
        } catch (Exception e) {
            // This catches network errors and also an invalid url, which Request.Builder rejects
            // with IllegalArgumentException.
            e.printStackTrace();
            return false;
        }
    }
}
