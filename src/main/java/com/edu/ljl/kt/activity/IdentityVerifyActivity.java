/*
 * Runs the identity verification screen. On creation it fetches the user's existing verification
 * record on a worker thread, and the handler fills the name and ID fields, shows the stored photos
 * and locks the form by status. Tapping a photo slot opens the image grid. The picked file is
 * previewed, queued in mImgUrls and uploaded as multipart, and the returned server path is
 * appended to uploadPicUrl. Submitting validates the fields, joins those paths with commas into
 * the "file" parameter and posts from another thread. That reply returns to the handler as message
 * 37.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.image.CropImageView;
import com.edu.ljl.kt.activity.image.GlideImageLoader;
import com.edu.ljl.kt.activity.image.ImageGridActivity;
import com.edu.ljl.kt.activity.image.ImageItem;
import com.edu.ljl.kt.activity.image.ImagePicker;
import com.edu.ljl.kt.adapter.TeacherAuthPicAdapter;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.AuthItem;
import com.edu.ljl.kt.bean.IdCardAuthItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.UploadImageItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件描述：身份验证界面
 */
public class IdentityVerifyActivity extends BaseActivity implements OnClickListener {
		
		private Context context;
		private EditText et_name,et_idcard; 
		private MyGridView gv_pic;
		private TextView tv_title,tv_title2;
		private ImageView iv_pic_1,iv_pic_2,iv_add_1,iv_add_2;
		private Button btn_commit;
		private MyProgressDialog dialog;
		private ImgLoadUtil imgLoadUtil;
		/**
		 * params carries the submit request and is filled by addParams just before VerifyThread
		 * runs; params_auth is fixed at creation for the status query.
		 */
		private Map<String,String> params,params_auth;
		private RegistFinishItem registFinishItem;
		
		private String fileAddress,name,idcard;
		private AuthItem authItem;
		private IdCardAuthItem idCardAuthItem;
		private LinearLayout layout_auth;
		private TextView tv_auth_status_1,tv_auth_status_2,tv_auth_teacher_status_1,tv_auth_teacher_status_2;
		private TeacherAuthPicAdapter adapter;
		/**
		 * Photo paths decoded from the server record, split on commas; it also backs the grid
		 * adapter.
		 */
		String[] imageUrl;
		
		private ImagePicker imagePicker;
		private int screenWidth;
		/**
		 * Holds the latest result from the picker; with a select limit of 1, only index 0 is read.
		 */
		private ArrayList<ImageItem> images = new ArrayList<ImageItem>();	//选中的图片集合
		/**
		 * Local paths waiting for upload; uploadImg sends every entry and the response callback
		 * empties the list.
		 */
		private List<String> mImgUrls = new ArrayList<>();
		private ArrayList<ImageItem> images2 = new ArrayList<ImageItem>();
		private List<String> mImgUrls2 = new ArrayList<>();
		private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
		private final OkHttpClient client = new OkHttpClient();
		private UploadImageItem uploadImageItem;
		/**
		 * Server paths returned by uploads, in completion order; isCheckMsg needs at least one
		 * entry before submitting.
		 */
		private List<String> uploadPicUrl = new ArrayList<>();
		private List<String> uploadPicUrl2 = new ArrayList<>();
		private List<String> uploadPicUrl3 = new ArrayList<>();
				
		/**
		 * Receives worker-thread replies on the UI thread: 37 is the submit result and 38 is the
		 * stored verification record.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 37:
					dialog.dismiss();
					registFinishItem = new RegistFinishItem();
					try {
						// If parsing throws, the exception is only printed, so the screen stays
						// open with no toast.
						registFinishItem = JSON.parseObject(msg.obj.toString(),RegistFinishItem.class);
						// Only an errcode of exactly "SUCCESS" closes the screen; any other reply
						// shows the server's errmsg and keeps the form editable.
						if ("SUCCESS".equals(registFinishItem.errcode)) {
							ToastUtil.showToast("提交成功");
							finish();
						}else {
							ToastUtil.showToast(registFinishItem.errmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 38:
					dialog.dismiss();
					idCardAuthItem = new IdCardAuthItem();
					try {
						idCardAuthItem = JSON.parseObject(msg.obj.toString(),IdCardAuthItem.class);
						if ("SUCCESS".equals(idCardAuthItem.errcode)) {
							if (idCardAuthItem.result!=null) {
								et_name.setText(idCardAuthItem.result.fullname);
								et_idcard.setText(idCardAuthItem.result.no);
								// Turning off focus and greying the text makes the fields
								// read-only once a record exists.
								et_name.setFocusable(false);
								et_idcard.setFocusable(false);
								et_name.setTextColor(Color.parseColor("#999999"));
								et_idcard.setTextColor(Color.parseColor("#999999"));
								// The decoded file string holds one or more comma-separated paths;
								// for example "a.png,b.png" becomes ["a.png","b.png"].
								if (URLDecoder.decode(idCardAuthItem.result.file,"UTF-8").contains(",")) {
									imageUrl = URLDecoder.decode(idCardAuthItem.result.file,"UTF-8").split(",");
									adapter = new TeacherAuthPicAdapter(context, imageUrl);
									gv_pic.setAdapter(adapter);
									gv_pic.setVisibility(View.VISIBLE);
									layout_auth.setVisibility(View.GONE);
									
									iv_add_1.setVisibility(View.GONE);
									iv_add_2.setVisibility(View.GONE);
									// Each stored path is relative and gets Constants.URL
									// prefixed. Only the first two entries fill the two photo
									// slots, which are then disabled so they can't be re-picked.
									imgLoadUtil.displayEspImage(Constants.URL+imageUrl[0], iv_pic_1, 2);
									imgLoadUtil.displayEspImage(Constants.URL+imageUrl[1], iv_pic_2, 2);
									iv_pic_1.setEnabled(false);
									iv_pic_2.setEnabled(false);
								}else {
									imageUrl = new String[1];
									imageUrl[0]=URLDecoder.decode(idCardAuthItem.result.file,"UTF-8");
									adapter = new TeacherAuthPicAdapter(context, imageUrl);
									gv_pic.setAdapter(adapter);
									gv_pic.setVisibility(View.VISIBLE);
									layout_auth.setVisibility(View.GONE);
								}
								
								// Each known status string gives the button its own label and
								// disables it; any other status leaves submitting possible.
								if ("3".equals(idCardAuthItem.result.status)) {
									btn_commit.setText("审核中");
									btn_commit.setEnabled(false);
									btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
								}
								if ("2".equals(idCardAuthItem.result.status)) {
									btn_commit.setText("拒绝");
									btn_commit.setEnabled(false);
									btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
								}
								if ("1".equals(idCardAuthItem.result.status)) {
									btn_commit.setText("已实名认证");
									btn_commit.setEnabled(false);
									btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
				
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_verify);
		initLayout();
		getImagePicker();
	}
	
	/**
	 * 方法描述：获取图片管理器
	 */
	private void getImagePicker() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The picker focus box is a square 80 pixels narrower than the screen, so a
		// 1080-pixel-wide display gives 1000 by 1000.
		screenWidth = dm.widthPixels - 80;
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		// One image per pick with no cropping, so each result list holds a single item.
		imagePicker.setSelectLimit(1);
		imagePicker.setMultiMode(false);
		imagePicker.setCrop(false);
		imagePicker.setFocusWidth(screenWidth);
		imagePicker.setFocusHeight(screenWidth);
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setShowCamera(true);
		
	}

	private void initLayout() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		imgLoadUtil = ImgLoadUtil.getInstance();
		
		params = new HashMap<String,String>();
		params_auth = new HashMap<String,String>();
		// Fixed query parameters for reading the current record, with the token from shared
		// preferences.
		params_auth.put("type", "0");
		params_auth.put("token", SPUtils.getString("Token", ""));
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setMsg("正在加载数据...");
				
		et_name = (EditText) findViewById(R.id.et_name);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		iv_pic_1 = (ImageView) findViewById(R.id.iv_pic_1);
		iv_pic_2 = (ImageView) findViewById(R.id.iv_pic_2);
		iv_add_1 = (ImageView) findViewById(R.id.iv_add_1);
		iv_add_2 = (ImageView) findViewById(R.id.iv_add_2);
		layout_auth = (LinearLayout) findViewById(R.id.layout_auth);
		gv_pic = (MyGridView) findViewById(R.id.gv_pic);
		tv_auth_status_1 = (TextView) findViewById(R.id.tv_auth_status_1);
		tv_auth_status_2 = (TextView) findViewById(R.id.tv_auth_status_2);
		tv_auth_teacher_status_1 = (TextView) findViewById(R.id.tv_auth_teacher_status_1);
		tv_auth_teacher_status_2 = (TextView) findViewById(R.id.tv_auth_teacher_status_2);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		tv_title.setText("身份验证");
		tv_title2.setVisibility(View.INVISIBLE);
		// The dialog stays up until the handler processes message 38.
		dialog.show();
		new GetUserAuthThread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_commit:
			dialog.setMsg("正在提交数据...");
			// Sets the dialog text before validating, so a failed check changes the text without
			// showing the dialog.
			if (isCheckMsg()) {
				addParams(name, idcard, fileAddress);
				dialog.show();
				new VerifyThread().start();
			}
			break;
		// Request codes 22 and 23 tell onActivityResult which preview slot receives the picked
		// image.
		case R.id.iv_pic_1:
			Intent intent_pic_1 = new Intent(context, ImageGridActivity.class);
			startActivityForResult(intent_pic_1, 22);
			break;
		case R.id.iv_pic_2:
			Intent intent_pic_2 = new Intent(context, ImageGridActivity.class);
			startActivityForResult(intent_pic_2, 23);
			break;
		default:
			break;
		}
	}
		
	/**
	 * Stores the submit fields in params, overwriting any earlier values on repeated submits.
	 */
	private void addParams(String name,String idcard,String fileAddress){
		params.put("token", SPUtils.getString("Token", ""));
		params.put("name", name);
		params.put("no", idcard);
		params.put("file", fileAddress);
	}
		
	/**
	 * Reads and trims both fields into the name and idcard fields and builds fileAddress;
	 * submitting depends on these side effects.
	 */
	private boolean isCheckMsg(){
		name = et_name.getText().toString().trim();
		idcard = et_idcard.getText().toString().trim();
		if ("".equals(name)) {
			ToastUtil.showToast("请填写姓名");
			return false;
		}
		if ("".equals(idcard)) {
			ToastUtil.showToast("请填写身份证号");
			return false;
		}
		if (uploadPicUrl.size()==0) {
			ToastUtil.showToast("请上传身份照片");
			return false;
		}
		// Joins the uploaded paths with commas, so ["x.png","y.png"] becomes "x.png,y.png"; the
		// handler splits on the same separator.
		fileAddress = StringUtils.join(uploadPicUrl,",");
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 means the picker was cancelled, so nothing is touched.
		if(resultCode != 0){
        	switch (requestCode) {
			case 22:
				// Only the picker's item result code carries data; any other non-zero code just
				// shows a toast.
				if (data!=null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
					images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
					iv_pic_1.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
					// The path is queued before uploadImg runs, because uploadImg builds its body
					// from mImgUrls.
					mImgUrls.add(images.get(0).path);
					iv_add_1.setVisibility(View.GONE);
					dialog.show();
					uploadImg();
				}else {
					ToastUtil.showToast("没有数据");
				}
				break;
			case 23:
				if (data!=null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
					images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
					iv_pic_2.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
					iv_add_2.setVisibility(View.GONE);
					// Slot two uses the same queue and upload target as slot one, so both photos
					// go to uploadPicUrl.
					mImgUrls.add(images.get(0).path);
					dialog.show();
					uploadImg();
				}else {
					ToastUtil.showToast("没有数据");
				}
				break;
			// Code 24 uses the second queue, and its upload goes to the major-authorisation
			// endpoint instead.
			case 24:
				if (data!=null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
					images2 = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
					mImgUrls2.add(images2.get(0).path);
					dialog.show();
					uploadImg2();
				}else {
					ToastUtil.showToast("没有数据");
				}
				break;
			default:
				break;
			}
        }
		// Called in every case, after the slot handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	private class VerifyThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 37;
			try {
				// If the post throws, no message is sent and the handler never dismisses the
				// dialog.
				msg.obj = PostUtils.sendPostMsg(Constants.USER_NAME_AUTH_URL, params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Unlike VerifyThread, this thread has no try block, so anything sendPostMsg throws ends the
	 * thread.
	 */
	private class GetUserAuthThread extends Thread{
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 38;
			msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_URL, params_auth);
			handler.sendMessage(msg);
		}
	}
	
	private void uploadImg(){
		MultipartBody.Builder builder = new MultipartBody.Builder()
				                          .setType(MultipartBody.FORM);

		
			// files is rebuilt from mImgUrls on every call, so two picks made before a response
			// arrives are both sent in one request.
			files.clear();
			for (int i = 0; i < mImgUrls.size(); i++) {
				files.add(new File(mImgUrls.get(i)));
			}
			for (int j = 0; j < files.size(); j++) {
				if (files.get(j)!=null) {
					// Each file is sent under the same "image" field name with a PNG media type,
					// whatever its real format.
					builder.addFormDataPart("image", files.get(j).getName(), RequestBody.create(MEDIA_TYPE_PNG, files.get(j)));				
				}
			}
			// The token goes in the form body, not in a header.
			builder.addFormDataPart("token", SPUtils.getString("Token", ""));
		
		MultipartBody requestBody = builder.build();
		//构建请求
		Request request = new Request.Builder()
				.url(Constants.UPLOAD_IMAGE_URL)//地址
				.post(requestBody)//添加请求体
				.build();
				
		// The call is asynchronous; the dialog closes on both failure and response.
		client.newCall(request).enqueue(new Callback() {
			@Override 
			public void onFailure(Call call, IOException e) {
				dialog.dismiss();
			}
	
			@Override 
			public void onResponse(Call call, Response response) throws IOException {
				dialog.dismiss();
				// The queue is cleared only when a response arrives, so after a failure the queued
				// path is sent again on the next upload.
				mImgUrls.clear();
				uploadImageItem = new UploadImageItem();
				try {
					uploadImageItem = JSON.parseObject(response.body().string(),UploadImageItem.class);
					// Only one returned path is appended per response, even if several files were
					// in the request.
					uploadPicUrl.add(uploadImageItem.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
				
	}
		
	/**
	 * Same flow as uploadImg, but uses files2 and mImgUrls2, posts to AUTH_MAJOR_URL and collects
	 * paths in uploadPicUrl2.
	 */
	private void uploadImg2(){
		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);

		files2.clear();
		for (int i = 0; i < mImgUrls2.size(); i++) {
			files2.add(new File(mImgUrls2.get(i)));
		}
		for (int j = 0; j < files2.size(); j++) {
			if (files2.get(j)!=null) {
				builder.addFormDataPart("image", files2.get(j).getName(), RequestBody.create(MEDIA_TYPE_PNG, files2.get(j)));				
			}
		}
		builder.addFormDataPart("token", SPUtils.getString("Token", ""));
		
		MultipartBody requestBody = builder.build();
		//构建请求
		Request request = new Request.Builder()
				.url(Constants.AUTH_MAJOR_URL)//地址
				.post(requestBody)//添加请求体
				.build();
		
		client.newCall(request).enqueue(new Callback() {
			@Override 
			public void onFailure(Call call, IOException e) {
				dialog.dismiss();
			}
			
			@Override 
			public void onResponse(Call call, Response response) throws IOException {
				dialog.dismiss();
				mImgUrls2.clear();
				uploadImageItem = new UploadImageItem();
				try {
					uploadImageItem = JSON.parseObject(response.body().string(),UploadImageItem.class);
					// Nothing in this class reads uploadPicUrl2.
					uploadPicUrl2.add(uploadImageItem.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
		
	/**
	 * Working lists that the upload methods clear and refill from the path queues before each
	 * request.
	 */
	private List<File> files = new ArrayList<>();
	private List<File> files2 = new ArrayList<>();
	private List<File> files3 = new ArrayList<>();
}
