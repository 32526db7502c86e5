/*
 * Settings screen. On start it shows the support phone and the cache size, and shows the exit
 * button only while a token is stored. Taps route to the profile, student authentication,
 * security, dialer and about screens. Clearing the cache runs on a worker thread and reports back
 * through the handler as message 5. Exit logs out by storing an empty token.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.DataCleanManager;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.utils.ToastUtil;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView tv_title,tv_title2,tv_cache,tv_phone;
	private Button btn_exit;
	/**
	 * Read once in initLayout and reused by the dial intent, so both show the same number.
	 */
	private String phoneNum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initLayout();
	}

	private void initLayout() {
		context = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		phoneNum = SPUtils.getString("site_tel","");
		tv_phone.setText(phoneNum);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		// An empty stored Token means no user is logged in, so there is nothing to exit.
		if ("".equals(SPUtils.getString("Token", ""))) {
			btn_exit.setVisibility(View.GONE);
		}else {
			btn_exit.setVisibility(View.VISIBLE);
		}
		
		tv_title.setText("设置");
		tv_title2.setVisibility(View.INVISIBLE);
		
		try {
			 tv_cache.setText(DataCleanManager.getTotalCacheSize(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除所有缓存
	 * 
	 * @param context
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		// The external cache dir is deleted only while external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}
	
	/**
	 * Deletes a directory tree depth-first, emptying each directory before deleting it. It stops
	 * at the first child that fails: in a dir with entries a and b, if a fails, b is not tried and
	 * false is returned.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// Reached for plain files, and for directories after all their children were deleted.
		return dir.delete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.layout_back:
			finish();
			break;
		//个人资料
		case R.id.layout_setting_1:
			// The stored "Switch" value "teacher" picks the teacher profile screen; any other
			// value, or none, picks the regular one.
			if ("teacher".equals(SPUtils.getString("Switch", ""))) {
				Intent intent_setting_1 = new Intent(context,PersonalDataTeacherActivity.class);
				startActivity(intent_setting_1);
			}else {
				Intent intent_setting_1 = new Intent(context,PersonalDataActivity.class);
				startActivity(intent_setting_1);
			}
			break;
		//学员认证
		case R.id.layout_setting_2:
			Intent intent_setting_2 = new Intent(context,AuthListActivity.class);
			startActivity(intent_setting_2);
			break;
		//安全设置
		case R.id.layout_setting_3:
			Intent intent_setting_3 = new Intent(context,SecuritySetActivity.class);
			startActivity(intent_setting_3);
			break;
		//清除缓存
		case R.id.layout_setting_4:
			new Thread(new Runnable() {
		        @Override
		        public void run() {
		            Message message = Message.obtain();
		            message.what = 5;
		            // Message 5 is queued before clearAllCache runs, so the toast and the blank
		            // size label do not wait for the deletion.
		            handler.sendMessage(message);
		            clearAllCache(context);
		        } 
		   }).start();
			
			break;
		//客服
		case R.id.layout_setting_5:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent_setting_5 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
			startActivity(intent_setting_5);
			break;
		//关于我们
		case R.id.layout_setting_6:
			Intent intent_setting_6 = new Intent(context,DetailArticleListActivity.class);
			intent_setting_6.putExtra("tId", "47");
			intent_setting_6.putExtra("title", "关于我们");
			startActivity(intent_setting_6);
			break;
		case R.id.btn_exit:
			// Setting the token to empty matches what initLayout checks to hide this button.
			SPUtils.putString("Token", "");
			finish();
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				ToastUtil.showToast("缓存清除成功");
				try {
					// The size label is blanked instead of recomputed after the clear.
					tv_cache.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
