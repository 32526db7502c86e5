/*
 * Shows one row per lesson item with its title, purchase time, price and picture, and turns each
 * row's button into a download of that lesson's file. A tap posts the row's token, lesson id and
 * order id from GetDownloadUrlThread, and the reply reaches the handler as message 43. The handler
 * makes the returned address absolute and starts a second thread, which reads the file name from
 * the server's response headers and then sends message 15. For message 15 the handler passes the
 * address and a save path under the app's external folder to DownManager. The fields download_url
 * and filename carry state between these steps, and message 10 shows a download-finished dialog.
 */
package com.edu.ljl.kt.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.download.DownManager;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.childbean.LessonListResulDataItem;
import com.edu.ljl.kt.utils.FileTypeUtils;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的课程
 */
public class CourseAdapter2 extends BaseAdapter {

    private Context context;
    public List<LessonListResulDataItem> mList;
    private ImgLoadUtil imgLoadUtil;
    private Map<String, String> params;
    private int mPosition;
    private ProgressDialog pd;
    private RegistFinishItem registFinishItem;
    /**
     * The folders are built from the external storage root: the root, then /ljlKeTang, then
     * /ljlKeTang/Swf, which is where case 15 saves files.
     */
    private String BASE_URL = Environment.getExternalStorageDirectory().getPath();
    private String URL_REEMAN = BASE_URL + "/ljlKeTang";
    private String URL_VIDEO = URL_REEMAN + "/Swf";
    ViewHolder viewHolder;
    /**
     * Written by the file-name thread before it sends message 15, and read by the handler when it
     * builds the save path.
     */
    String filename = "";
    /**
     * Absolute download address taken from the latest successful reply; it is set in case 43 and
     * read by both the file-name thread and case 15.
     */
    String download_url = "";
    private String fileName;
    DownManager downManager;

    public CourseAdapter2(Context context, List<LessonListResulDataItem> list) {
        this.context = context;
        this.mList = list;
        imgLoadUtil = ImgLoadUtil.getInstance();
        params = new HashMap<>();
        // One progress dialog is made per adapter; the only place that touches it afterwards is
        // the dismiss in handler case 10.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载...");

        // Both folders are created up front so the save path built in case 15 points into an
        // existing directory; mkdirs also creates any missing parent folders.
        File file = new File(URL_REEMAN);    //做的第一件事,建立文件夹
        if (!file.exists()) {
            file.mkdirs();
        }
        File filevideo = new File(URL_VIDEO);    //做的第一件事,建立文件夹
        if (!filevideo.exists()) {
            filevideo.mkdirs();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; otherwise the holder stored
        // in the view's tag is reused. The holder sits in a field, so it refers to whichever row
        // was bound last.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_my_course_list_item, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind; otherwise a recycled row would keep the click
        // handler and position of the row it showed before.
        viewHolder.tv_play.setText("下载");
        viewHolder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the request thread finishes; it is enabled again whether or not
                // the request succeeds.
                v.setEnabled(false);
                mPosition = position;
                // The shared params map is filled with this row's ids and copied for the request
                // thread.
                addParams(mList.get(position).order_id, mList.get(position).lesson_id);
                new GetDownloadUrlThread(new HashMap<>(params), v).start();
            }
        });
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_time.setText("购买时间：" + mList.get(position).order_time);
        // Drops the last character of the price, so a five-character price string shows its first
        // four characters; the price needs at least one character.
        viewHolder.tv_price.setText(mList.get(position).price.substring(0, mList.get(position).price.length() - 1));
        // A figure containing "http" is used as it is; any other value is treated as a path
        // relative to Constants.URL.
        if (mList.get(position).figure.contains("http")) {
            imgLoadUtil.displayEspImage(mList.get(position).figure, viewHolder.iv_pic, 2);
        } else {
            imgLoadUtil.displayEspImage(Constants.URL + mList.get(position).figure, viewHolder.iv_pic, 2);
        }
        return convertView;
    }

    /**
     * Each call overwrites the same three keys, so the map holds only the most recently tapped
     * row's values. The token is read from saved preferences and defaults to an empty string.
     */
    private void addParams(String order_id, String lesson_id) {
        params.put("token", SPUtils.getString("Token", ""));
        params.put("lesson_id", lesson_id);
        params.put("order_id", order_id);
    }

    /**
     * A Handler made without a Looper argument binds to the looper of the thread that creates the
     * adapter. All cases below, and the re-enable that the request thread posts, run on that
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 15://接受开启子线程发的消息,并调用开启下载服务的方法
                    // The file is saved in the Swf folder under the name that getFileName found;
                    // DownManager receives the address, this path and a prompt string.
                    String filePath = URL_VIDEO + "/" + filename;
                    //开启下载服务

                    downManager = new DownManager(context);
                    downManager.downSatrt(download_url, filePath, "是否下载课件");
                    break;
                case 10:
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("下载完成");
                    builder.setNegativeButton("确认", null);
                    builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(context, "com.edu.ljl.kt.fileprovider", file);
                                } else {
                                    uri = Uri.fromFile(file);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, FileTypeUtils.getMIMEType(file));
                                // Any failure while building the URI or finding an app to open the
                                // file lands in this catch and shows a toast instead of crashing.
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.showToastLong("文件不存在，文件下载地址无效");
                            }
                        }
                    });
                    builder.show();
                    break;
                case 43:
                    registFinishItem = new RegistFinishItem();
                    try {
                        // Any parse failure or missing field (a failed request gives a null reply)
                        // is caught below and shows a toast; no download starts.
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            // A result that contains "http" is used unchanged; anything else, such
                            // as a server-relative path, is appended to Constants.URL.
                            if (registFinishItem.result.contains("http")) {
                                download_url = registFinishItem.result;
                            } else {
                                download_url = Constants.URL + registFinishItem.result;
                            }
                            // Looking up the file name opens a network connection, so it runs off
                            // the handler's thread. filename is assigned before the message is
                            // sent, so case 15 reads the new value.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = Message.obtain();
                                    msg.what = 15;
                                    filename = getFileName(download_url);
                                    handler.sendMessage(msg);
                                }
                            }).start();

                        } else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("获取下载地址失败");
                    }
                    break;
            }
        }
    };

    File file;
    //获取下载地址
    private class GetDownloadUrlThread extends Thread {
        /**
         * Private copy of the parameters, so later taps that refill the shared map cannot change
         * this request.
         */
        private final Map<String, String> requestParams;
        private final View playView;

        GetDownloadUrlThread(Map<String, String> requestParams, View playView) {
            this.requestParams = requestParams;
            this.playView = playView;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 43;
            try {
                // If the post throws, no message 43 is sent and the tap shows no toast; the
                // finally block still re-enables the button.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_DOWN_LOAD_URL, requestParams);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The button is re-enabled through the handler so that the view is changed on the
                // handler's thread rather than on this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playView.setEnabled(true);
                    }
                });
            }

        }
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_price;
        TextView tv_play;
        ImageView iv_pic;
    }

    /**
     * 根据URL取得文件名
     */
    private String getFileName(String url) {
        // Scans every response header value for the marker text held in ret and takes what follows
        // the next "="; if nothing is found, it falls back to the last segment of the URL.
        String filename = "";
        boolean isok = false;
        String ret = "filename";
        URLConnection conn = null;
        try {
            URL myURL = new URL(url);
            conn = myURL.openConnection();
            // Returns null when there is no connection, no header map or no key set; in those
            // cases no fallback to the URL is attempted.
            if (conn == null) {
                return null;
            }
            Map<String, List<String>> hf = conn.getHeaderFields();
            if (hf == null) {
                return null;
            }
            Set<String> key = hf.keySet();
            if (key == null) {
                return null;
            }
            // All values of one header are scanned, so a later match in the same header overwrites
            // an earlier one; the loop stops after the first header that had a match.
            for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                String skey = (String) it.next();
                List<String> values = hf.get(skey);
                for (String value : values) {
                    String result;
                    try {
                        result = new String(value.getBytes("UTF-8"), "UTF-8");
                        // Example: for the value attachment; filename="a.pdf" the text after the
                        // marker is ="a.pdf", the part after "=" is "a.pdf", and removing the
                        // quotes gives a.pdf.
                        int location = result.indexOf(ret);
                        if (location >= 0) {
                            result = result.substring(location
                                    + ret.length());
                            filename = result.substring(result.indexOf("=") + 1).replace("\"", "");
                            isok = true;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (isok) {
                    break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Only HTTP connections are disconnected explicitly. Exceptions thrown above are
            // printed and the method continues to the URL fallback below.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        filename = baseName(filename);
        if (filename == null || "".equals(filename)) {// 如果获取不到文件名称
            filename = baseName(url.substring(url.lastIndexOf("/") + 1));
        }
        return filename;
    }

    /**
     * 只保留文件名本身，去掉其中的目录部分
     */
    private String baseName(String name) {
        if (name == null) {
            return null;
        }
        // Cuts the name after the last / or \; when neither is present, lastIndexOf returns -1 and
        // the whole name is kept. For example, ../x/c.txt gives c.txt, while a bare . or ..
        // becomes an empty string.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }
}
