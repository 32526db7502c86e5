/*
 * Shows a user's purchased lessons in a list and runs the action matching each row's type: play a
 * video, open an exam or its result, or fetch and download courseware. Play and download clicks
 * start a worker thread that posts the server reply to the shared handler (code 10 for lesson
 * detail, 43 for the download address). Code 43 resolves the URL, then a helper thread reads the
 * file name from the response headers and posts code 15, which hands the URL and a path under
 * URL_VIDEO to DownManager. The handler, dialogs and the fields filename, download_url and
 * downloadButton are shared by all rows, so only the latest request's state is kept.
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
import com.edu.ljl.kt.activity.ExamAnswerActivity;
import com.edu.ljl.kt.activity.ExamResultActivity;
import com.edu.ljl.kt.activity.NEVideoPlayerActivity;
import com.edu.ljl.kt.activity.download.DownManager;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.childbean.PackageLessonResultItem;
import com.edu.ljl.kt.utils.FileTypeUtils;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackagingLessonAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows; getView and the click listener both read it when they run, so they use
     * whatever the list holds at that moment.
     */
    public List<PackageLessonResultItem> mList;
    private MyImageLoader myImageLoader;
    private MyProgressDialog dialog;
    /**
     * Body for the lesson-detail request: the token read once in the constructor plus the guid of
     * the row last clicked to play.
     */
    private Map<String, String> params;
    /**
     * Body for the download-address request, refilled by addParams before each request;
     * GetDownloadUrlThread sends a copy of it, not this map.
     */
    private Map<String, String> params_download;
    /**
     * One holder field for all rows; getView reassigns it on every call before using it.
     */
    ViewHolder viewHolder;
    private DetailLessonItem detailLessonItem;
    private RegistFinishItem registFinishItem;
    //创建downmamager类操作
    DownManager downManager;

    /**
     * Horizontal progress dialog that the code-19 branch dismisses.
     */
    private ProgressDialog pd;
    File file;
    private String BASE_URL = Environment.getExternalStorageDirectory()
            .getPath();
    /**
     * App folder at the root of external storage; the constructor creates it if missing.
     */
    private String URL_REEMAN = BASE_URL + "/ljlKeTang";// 默认存储
    /**
     * Subfolder where downloaded courseware is saved (see code 15).
     */
    private String URL_VIDEO = URL_REEMAN + "/Swf";// 默认存储
    private int mPosition;
    private View downloadButton;
    /**
     * Both are set on the code-43 path: download_url on the handler thread, filename on the helper
     * thread before it posts code 15, which reads both.
     */
    String filename = "";
    String download_url = "";

    /**
     * Builds the loading and progress dialogs and creates both storage folders. The token goes
     * into params only here, so a token saved later is not seen by play requests, whereas
     * addParams reads it again for every download. mkdirs also creates missing parents, and a
     * failed mkdirs is ignored.
     */
    public PackagingLessonAdapter(Context context,
                                  List<PackageLessonResultItem> mList) {
        this.context = context;
        this.mList = mList;
        myImageLoader = new MyImageLoader(context);
        dialog = new MyProgressDialog(context,
                R.style.CustomProgressDialog);
        dialog.setMsg("正在加载地址");
        // 添加链接状态Token
        params = new HashMap<String, String>();
        params.put("token", SPUtils.getString("Token", ""));
        params_download = new HashMap<String, String>();

        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载...");
        File file = new File(URL_REEMAN);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 创建存储视频的一个地方
        File filevideo = new File(URL_VIDEO);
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

    /**
     * position is final because the click listener reads mList.get(position) at click time, not
     * when the row was bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.packaging_lesson_list_item, null);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            viewHolder.iv_pic = (ImageView) convertView
                    .findViewById(R.id.iv_pic);
            viewHolder.tv_play = (TextView) convertView
                    .findViewById(R.id.tv_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // type must not be null, since switching on a null String throws NullPointerException.
        // Types 0 and 1 hide the button with INVISIBLE, which keeps its space in the layout. A
        // type outside 0 to 4 changes nothing, so the row keeps the text and visibility left by
        // the recycled view.
        String type = mList.get(position).type;
        switch (type) {
            case "0":
                viewHolder.tv_play.setText("");
                viewHolder.tv_play.setVisibility(View.INVISIBLE);
                break;
            case "1":
                viewHolder.tv_play.setText("");
                viewHolder.tv_play.setVisibility(View.INVISIBLE);
                break;
            case "2":
                viewHolder.tv_play.setText("播放");
                viewHolder.tv_play.setVisibility(View.VISIBLE);
                break;
            case "3":
                viewHolder.tv_play.setVisibility(View.VISIBLE);
                // Only "0" offers answering; any other value, null included, offers the result
                // screen.
                if ("0".equals(mList.get(position).is_kaoshi)) {
                    viewHolder.tv_play.setText("立即答题");
                } else {
                    viewHolder.tv_play.setText("查看成绩");
                }

                break;
            case "4":
                viewHolder.tv_play.setText("下载");
                viewHolder.tv_play.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        viewHolder.tv_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type = mList.get(position).type;
                switch (type) {
                    case "0":
                        ToastUtil.showToast("直播");
                        break;
                    case "1":
                        ToastUtil.showToast("班课");
                        break;
                    case "2":
                        // The loading dialog stays up until code 10 arrives, which MyThread posts
                        // whether or not the request succeeds.
                        dialog.show();
                        // guid goes into the shared params map, which the thread reads when it
                        // runs.
                        params.put("guid", mList.get(position).guid);
                        MyThread thread = new MyThread();
                        thread.start();
                        break;
                    case "3":
                        if ("0".equals(mList.get(position).is_kaoshi)) {
                            Intent intent2 = new Intent(context, ExamAnswerActivity.class);
                            intent2.putExtra("order_id", mList.get(position).order_id);
                            intent2.putExtra("lesson_id", mList.get(position).lesson_id);
                            context.startActivity(intent2);
                        } else {
                            Intent intent = new Intent(context, ExamResultActivity.class);
                            intent.putExtra("order_id", mList.get(position).order_id);
                            intent.putExtra("lesson_id", mList.get(position).lesson_id);
                            context.startActivity(intent);
                        }
                        break;
                    case "4":
                        // The clicked view is kept so code 43 can re-enable it, and disabling it
                        // blocks repeat requests while one is pending. A click on another download
                        // row replaces this reference.
                        downloadButton = v;
                        v.setEnabled(false);
                        mPosition = position;
                        // addParams must run before the thread is constructed, because the thread
                        // copies params_download in its field initializer.
                        addParams(mList.get(position).order_id, mList.get(position).lesson_id);
                        GetDownloadUrlThread thread_download = new GetDownloadUrlThread();
                        thread_download.start();
                        break;

                    default:
                        break;
                }
            }
        });

        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_time.setText(mList.get(position).buy_time);
        // Shows the price without its last character, so "12.50" shows as "12.5". An empty price
        // throws StringIndexOutOfBoundsException.
        viewHolder.tv_price.setText(mList.get(position).price.substring(0,
                mList.get(position).price.length() - 1));
        // A figure containing "http" is used as is; any other value is a path on Constants.URL, so
        // "/img/a.png" becomes Constants.URL + "/img/a.png".
        if (mList.get(position).figure.contains("http")) {
            myImageLoader.DisplayImage(mList.get(position).figure,
                    viewHolder.iv_pic);
        } else {
            myImageLoader.DisplayImage(Constants.URL
                    + mList.get(position).figure, viewHolder.iv_pic);
        }

        return convertView;
    }

    /**
     * Holds the row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_title, tv_time, tv_price, tv_play;
        ImageView iv_pic;
    }
    //播放视频
    private class MyThread extends Thread {
        /**
         * Sends the lesson-detail POST off the main thread and posts code 10 carrying the response
         * string.
         */
        @Override
        public void run() {
            // 将发送的数据交给handler
            Message msg = Message.obtain();
            msg.what = 10;
            // The message is posted even if the request throws; obj then stays null so the loading
            // dialog is still dismissed.
            try {
                msg.obj = PostUtils.sendPostMsg(
                        Constants.GET_LESSON_DETAIL_URL, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the courseware address for the ids set by addParams and posts code 43 with the
     * reply.
     */
    private class GetDownloadUrlThread extends Thread {
        /**
         * Snapshot taken when the thread is created, so a later addParams from another click
         * cannot change this request.
         */
        private final Map<String, String> params_download = new HashMap<>(PackagingLessonAdapter.this.params_download);

        @Override
        public void run() {
            // 将发送的数据交给handler
            Message msg = Message.obtain();
            msg.what = 43;
            // As above, code 43 arrives even if this request throws, so the button is
            // re-enabled.
            try {
                msg.obj = PostUtils.sendPostMsg(
                        Constants.GET_DOWN_LOAD_URL, params_download);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that constructs the adapter; the
     * dialog and view work below relies on that being the main thread. Codes: 10 lesson detail, 43
     * download address, 15 start download, 19 download finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Dismissed first so the dialog closes on every outcome. A null msg.obj from a
                    // failed request makes toString throw, and the catch turns that into the
                    // network-error toast.
                    dialog.dismiss();
                    detailLessonItem = new DetailLessonItem();
                    try {
                        detailLessonItem = JSON.parseObject(
                                msg.obj.toString(), DetailLessonItem.class);
                        if ("SUCCESS".equals(detailLessonItem.errcode)) {
                            String videoPath = "";
                            String decodeType = "software";
                            String mediaType = "videoondemand";

                            // A value containing "http" is absolute, and anything else gets
                            // Constants.URL in front.
                            if (detailLessonItem.result.video_figure
                                    .contains("http")) {
                                videoPath = detailLessonItem.result.video_figure;
                            } else {
                                videoPath = Constants.URL
                                        + detailLessonItem.result.video_figure;
                            }

                            // An empty video_figure would still give a path equal to Constants.URL
                            // above, so this check tests the raw field.
                            if (!"".equals(detailLessonItem.result.video_figure)) {
                                Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                                intent.putExtra("media_type", mediaType);
                                intent.putExtra("decode_type", decodeType);
                                intent.putExtra("videoPath", videoPath);
                                context.startActivity(intent);
                            } else {
                                ToastUtil.showToast("没有找到视频播放地址");
                            }
                        } else {
                            ToastUtil
                                    .showToast(detailLessonItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("加载失败，请检查网络");
                    }

                    break;
                case 19:
                    // 下载完成 下载完成，点击自动打开
                    pd.dismiss();// 结束掉进度条对话框
                    // The negative button only closes the dialog; the positive one opens the
                    // downloaded file in another app.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("下载完成");
                    builder.setNegativeButton("确认", null);
                    builder.setPositiveButton("打开",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(context, "com.edu.ljl.kt.fileprovider", file);
                                        } else {
                                            uri = Uri.fromFile(file);
                                        }

                                        // 自动打开文件
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The MIME type taken from the file decides which apps can
                                        // handle the view intent; any exception here, including no
                                        // matching app, shows the toast.
                                        intent.setDataAndType(uri, FileTypeUtils.getMIMEType(file));
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        ToastUtil.showToastLong("文件不存在，文件下载地址无效");
                                    }
                                }
                            });
                    builder.show();
                    break;

                case 15:
                    // filename was set by the helper thread just before it posted this code.
                    String downPath = URL_VIDEO + "/" + filename;
                    downManager = new DownManager(context);
                    // DownManager gets the remote URL, the target path under URL_VIDEO and a
                    // prompt text.
                    downManager.downSatrt(download_url, downPath, "是否下载课件");
                    break;
                case 43:// 获取课件下载地址
                    // The button is re-enabled before parsing, so it comes back on every outcome,
                    // a null reply included.
                    downloadButton.setEnabled(true);
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(
                                msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {

                            if (registFinishItem.result.contains("http")) {
                                download_url = registFinishItem.result;
                            } else {
                                download_url = Constants.URL
                                        + registFinishItem.result;
                            }
                            // getFileName opens a network connection, which Android forbids on the
                            // main thread, so it runs here. filename is written before code 15 is
                            // sent, so the handler reads the new value.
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
                        ToastUtil.showToast("加载失败，请检查网络");
                    }
                    break;
                default:
                    break;

            }

        }

    };

    /**
     * Fills the shared download map with a freshly read token and the row's ids; the click handler
     * calls it just before GetDownloadUrlThread copies the map.
     */
    private void addParams(String order_id, String lesson_id) {
        params_download.put("token", SPUtils.getString("Token", ""));
        params_download.put("lesson_id", lesson_id);
        params_download.put("order_id", order_id);
    }

    /**
     * Works out a local file name for url. It scans every response header value for "filename" and
     * takes the text after the next "=". For example, "attachment; filename=notes.pdf" gives
     * "notes.pdf". Double quotes are removed, so filename="a.pdf" gives a.pdf.
     * Returns null if the connection or header map is null.
     */
    private String getFileName(String url) {
        String filename = "";
        boolean isok = false;
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            if (conn == null) {
                return null;
            }
            // Only the headers are needed, so the connection is closed right after reading them.
            Map<String, List<String>> hf = conn.getHeaderFields();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            if (hf == null) {
                return null;
            }
            Set<String> key = hf.keySet();
            if (key == null) {
                return null;
            }
            // Keys are scanned in map order. Within one key each matching value overwrites
            // filename, so the last match wins, and the scan stops after the first key that had a
            // match.
            for (String skey : key) {
                List<String> values = hf.get(skey);
                for (String value : values) {
                    try {
                        // 从响应头中取出 filename= 之后的文件名
                        value = new String(value.getBytes("UTF-8"), "UTF-8");
                        int location = value.indexOf("filename");
                        if (location >= 0) {
                            value = value.substring(location
                                    + "filename".length());
                            // With no "=" after "filename", indexOf gives -1 and the whole
                            // remainder is kept.
                            filename = value.substring(value.indexOf("=") + 1).replace("\"", "");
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
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (filename == null || "".equals(filename)) {
            filename = url.substring(url.lastIndexOf("/") + 1);
        }

        // Keeps only the last path element, so the name is a single entry inside URL_VIDEO; "."
        // and ".." become empty.
        filename = new File(filename).getName();
        if (".".equals(filename) || "..".equals(filename)) {
            filename = "";
        }

        return filename;
    }
}
