/*
 * Collects free-text feedback and posts it with the stored token, closing the page once the
 * server's reply parses. initLayout prepares the token-only parameter map and the progress dialog.
 * The commit button rejects blank text, adds it as content and starts FeedbackThread, which hands
 * the raw reply to the handler as message 50. The handler parses it, shows either result or
 * errmsg, and finishes in both cases. onCreate also registers two FileDownloader listeners, which
 * onDestroy unregisters using the same instances.
 */
package com.edu.ljl.kt.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private TextView tv_title,tv_title2;
	
	private Map<String, String> params;
	private MyProgressDialog dialog;
	private EditText et_info;
	
	DownloadManager.Request request;
	
	private RegistFinishItem registFinishItem;
	
	/**
	 * Bound to the looper of the thread that constructs the activity. FeedbackThread delivers the
	 * reply here so the toast, dialog and finish all run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 50://反馈提交完成
				dialog.dismiss();
				registFinishItem=new RegistFinishItem();
				try{
					// finish is called for SUCCESS and for any other errcode, so the page closes
					// whenever the reply parses. Only a parse failure or a null reply keeps it
					// open, and then the catch just logs. On success the toast shows result;
					// otherwise it shows errmsg.
					registFinishItem=JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
					if ("SUCCESS".equals(registFinishItem.errcode)){
						ToastUtil.showToast(registFinishItem.result);
						finish();
					}else{
						ToastUtil.showToast(registFinishItem.errmsg);
						finish();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback); 
        initLayout();
        // onDestroy removes these exact listener objects, so the two fields must keep the same
        // instances between registration and unregistration.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        FileDownloader.registerDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
        FileDownloader.unregisterDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }

	@SuppressWarnings("deprecation")
	private void initLayout(){
		context=this;
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title2=(TextView) findViewById(R.id.tv_title2);
		et_info=(EditText) findViewById(R.id.et_info);
		
		params=new HashMap<String, String>();
		// The token is read once here, while content is added or replaced on each commit.
		params.put("token", SPUtils.getString("Token", ""));//令牌
		dialog=new MyProgressDialog(context, R.style.CustomProgressDialog);
		// The message is set once, because this dialog is only shown for the feedback submission.
		dialog.setMsg("正在提交数据...");
		tv_title.setText("意见与反馈");
		
		tv_title2.setVisibility(View.INVISIBLE);
	}
	
	private void downloadFile3(final String url){
		long startTime = System.currentTimeMillis();
		Log.i("DOWNLOAD","startTime="+startTime); 
		Request request = new Request.Builder()
		.url(url)
		.build();
		OkHttpClient okHttpClient = new OkHttpClient();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				Log.i("DOWNLOAD","download failed");
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				BufferedSink bufferedSink = null;
				try { 
					String mSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File dest = new File(mSDCardPath, "testfile");
					bufferedSink = Okio.buffer(Okio.sink(dest));
					bufferedSink.writeAll(response.body().source());
					bufferedSink.close(); 
					Log.i("DOWNLOAD","download success");
					Log.i("DOWNLOAD","totalTime="+(System.currentTimeMillis()-startTime));
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("DOWNLOAD","download failed");
				}finally{
					if(bufferedSink != null){
						bufferedSink.close();
					}
				}
			}
		});
	
	}
	
	/**
	 * Both listener fields are initialised when the activity is constructed, so they already exist
	 * when onCreate registers them.
	 */
	private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {

            // failType selects a branch by comparing it against the library's type constants in
            // order, and the final else catches any type not listed.
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现网络异常
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现网络超时
            } else {
                // 下载failUrl时出现未知错误
            }

            // 查看详细异常信息
            Throwable failCause = failReason.getCause();

            // 查看异常描述信息
            String failMsg = failReason.getMessage();
        }
    };
    
    private OnDownloadFileChangeListener mOnDownloadFileChangeListener = new OnDownloadFileChangeListener() {
        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {
        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.layout_back://返回
			finish();
			break;
		case R.id.btn_commit:
			// Because of trim, text made only of whitespace counts as empty and is rejected below,
			// before the dialog or thread starts.
			String info=et_info.getText().toString().trim();
			if ("".equals(info)){
				ToastUtil.showToast("内容不能为空");
				return;
			}
			// Each press overwrites content, so a second submission sends the latest text with the
			// same token.
			params.put("content", info);
			dialog.show();
			new FeedbackThread().start();
			break;
		}
	}
	
	private class FeedbackThread extends Thread{
		@Override
		public void run() {
			Message msg=Message.obtain();
			msg.what=50;
			try{
				// sendMessage is inside the try, so message 50 is sent only when sendPostMsg
				// returns. An exception is only logged, and the handler, which dismisses the
				// dialog, does not run.
				msg.obj=PostUtils.sendPostMsg(Constants.ADD_LIVE_MESSAGE_URL, params);
				handler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
