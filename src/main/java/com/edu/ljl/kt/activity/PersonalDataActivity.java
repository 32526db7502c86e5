/*
 * Loads the signed-in user's profile from the server, fills an editable form with it, and posts
 * the edited profile back. initLayout starts two worker threads, one for the profile and one for
 * the subject list. Each thread posts its reply to handler as a numbered Message, and the profile
 * reply then starts the grade-list fetch. A new avatar, from the camera or the album picker, is
 * uploaded through OkHttp, and the name the server returns is kept in HeadImg. On save, the input
 * is checked according to the role, addParams copies the fields into params_user_setting, and
 * SaveSettingThread posts them. A successful reply closes the screen.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.internal.http.multipart.MultipartEntity;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.image.CropImageView;
import com.edu.ljl.kt.activity.image.GlideImageLoader;
import com.edu.ljl.kt.activity.image.ImageGridActivity;
import com.edu.ljl.kt.activity.image.ImageItem;
import com.edu.ljl.kt.activity.image.ImagePicker;
import com.edu.ljl.kt.app.PhotoUtils;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.UploadImageItem;
import com.edu.ljl.kt.bean.UserInfoCompleteMsgItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.TimeUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.ActionSheetDialog;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onClick below picks its action from the id of the clicked view: back, save, avatar, sex, grade
 * and subject rows.
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
	private CircleHeadView iv_head_img;
	private String nickname;
	private String fullname;
	private TextView tv_words_num;
	/**
	 * Maximum length of the introduction; the counter shows num minus the current length, so it
	 * starts at 500.
	 */
	private int num = 500;
	private EditText et_intro;
	private ImagePicker imagePicker;
	private int screenWidth;
	private EditText et_address, et_nick_name, et_school_name;
	private RelativeLayout layout_personal_4;
	private String grade_id, intro, school_name;
	private MyProgressDialog dialog;
	private String token;
	/**
	 * params_user_info carries only the token. params_grade carries type "1" and serves both the
	 * grade and subject requests. params_user_setting is filled by addParams right before a save.
	 */
	private Map<String, String> params, params_grade, params_user_info, params_user_setting;
	private GradeListItem gradeListItem;
	private Context context;
	/**
	 * gradeNamesStr and gradeNamesStrId are parallel arrays with the same index. They are filled
	 * only when the grade-list reply is SUCCESS, and the grade dialog shows the names and reads
	 * the id at the chosen index.
	 */
	String[] gradeNamesStr;

	String[] gradeNamesStrId;
	/**
	 * Grade id to name, so the profile's stored grade_id can be shown as text.
	 */
	private Map<String, String> gradeNames = new HashMap<String, String>();
	private UserInfoCompleteMsgItem userInfoItem;
	private TextView tv_title, tv_sex, tv_rigster_address, tv_address, tv_birth_date, tv_title2, tv_grade, tv_subject;
	private String province_id, city_id, area_id, subjectId;
	private String address;
	private String start_time;
	private UploadImageItem uploadImageItem;
	private RegistFinishItem registFinishItem;
	/**
	 * Dialog id passed to showDialog; onCreateDialog builds a dialog only for this id and returns
	 * null for any other.
	 */
	private final int DATE_DIALOG = 1;
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>(); // 图片选择
																		// 存放状态
	private List<String> mImgUrls = new ArrayList<>();
	private final OkHttpClient client = new OkHttpClient();

	/**
	 * Parallel lists: the subject name at index i belongs to the id at index i. Replies only
	 * append to them.
	 */
	private List<String> subjectListName = new ArrayList<>();
	private List<String> subjectListId = new ArrayList<>();

	/**
	 * Fixed camera output file in the external storage root; each new photo overwrites it.
	 */
	private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/ljlphoto.jpg");
	private Uri imageUri;
	/**
	 * Request code for the camera intent, matched in onActivityResult; the album picker uses 26
	 * instead.
	 */
	private static final int CODE_CAMERA_REQUEST = 0x3e;

	/**
	 * Fields the form does not edit. They are copied from the loaded profile so the save request
	 * sends them back unchanged, and they stay "" if the profile never loads.
	 */
	private String teacher_tag = "";
	private String educationName = "";
	private String work_status_name = "";
	private String qqNum = "";
	private String content = "";
	private String resume = "";
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initLayout shows the progress dialog and starts the network threads; getImagePicker then
		// configures the shared picker instance used by the album option.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		initLayout();
		getImagePicker();
	}

	private void initLayout() {
		context = this;
		// Stored login token; every request below sends it.
		token = SPUtils.getString("Token", "");
		iv_head_img = (CircleHeadView) findViewById(R.id.iv_head_img);
		tv_words_num = (TextView) findViewById(R.id.tv_words_num);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_words_num.setText(String.valueOf(num));
		et_address = (EditText) findViewById(R.id.et_address);
		dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		layout_personal_4 = (RelativeLayout) findViewById(R.id.layout_personal_4);
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birth_date = (TextView) findViewById(R.id.tv_birth_date);
		tv_rigster_address = (TextView) findViewById(R.id.tv_rigster_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_school_name = (EditText) findViewById(R.id.et_school_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		et_intro = (EditText) findViewById(R.id.et_intro);
		tv_subject = (TextView) findViewById(R.id.tv_subject);

		// Tapping the birth-date row shows the date picker built in onCreateDialog.
		BtnOnClickListener dateBtnListener = new BtnOnClickListener(DATE_DIALOG);
		layout_personal_4.setOnClickListener(dateBtnListener);

		params_user_info = new HashMap<>();
		params_user_info.put("token", token);
		params_user_setting = new HashMap<>();
		params_grade = new HashMap<>();
		params_grade.put("type", "1");
		tv_title.setText("个人资料");
		tv_title2.setVisibility(View.INVISIBLE);
		// Dismissed when the profile reply (message 18) arrives.
		dialog.show();
		// Profile and subjects load at the same time. Grades are not fetched here, because their
		// handler needs the profile's grade_id and is only started once the profile has arrived.
		new GetUserInfoThread().start();
		new GetSubjectThread().start();
		et_intro.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				wordNum = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters; for example, 498 typed characters show 2.
				int number = num - s.length();
				tv_words_num.setText("" + number);
				selectionStart = et_intro.getSelectionStart();
				selectionEnd = et_intro.getSelectionEnd();
				// Over the limit, the character just before the cursor is removed. With 501
				// characters and the cursor at 501, range 500..501 is deleted and the cursor goes
				// back to 500. setText fires this watcher again with the shortened text.
				if (wordNum.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					et_intro.setText(s);
					et_intro.setSelection(tempSelection);
				}
			}

			private CharSequence wordNum;
			private int selectionStart;
			private int selectionEnd;
		});
	}

	private void selectImgDialog() {
		// Two choices: the camera goes through autoObtainCameraPermission, and the album opens
		// ImageGridActivity with request code 26. Either result is handled and uploaded in
		// onActivityResult.
		new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.COLOR_Selc, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						autoObtainCameraPermission();
					}
				}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.COLOR_Selc, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent_user_head = new Intent(context, ImageGridActivity.class);
						startActivityForResult(intent_user_head, 26);
					}
				}).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Today's date, so the picker opens on the current day.
		final Calendar calendar = Calendar.getInstance();
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					String month_;
					// DatePicker months start at 0, so one is added and single digits are padded.
					// Month index 2 and day 5 become "03" and "05", giving year-03-05; start_time
					// is sent as the birthday.
					if (month + 1 < 10) {
						month_ = "0" + String.valueOf(month + 1);
					} else {
						month_ = String.valueOf(month + 1);
					}
					String s;
					if (dayOfMonth < 10) {
						s = "0" + String.valueOf(dayOfMonth);
					} else {
						s = String.valueOf(dayOfMonth);
					}
					start_time = year + "-" + month_ + "-" + s;
					tv_birth_date.setText(start_time);
				}
			};
			dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Ties a row to a dialog id. Activity.showDialog calls onCreateDialog only the first time for
	 * an id and reuses that dialog afterwards.
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		private int dialogId = 0;

		public BtnOnClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View view) {
			showDialog(dialogId);
		}
	}

	/**
	 * "0" or "1", taken from the profile or from the sex dialog; sex_id gives the same values.
	 */
	String sexId;

	/**
	 * Copies the form and the loaded profile values into params_user_setting. It must run after
	 * the address is read and before SaveSettingThread posts the map.
	 */
	private void addParams() {
		// The three substring tests run in order and a later match overwrites an earlier one. Text
		// containing both "初" and "年级" ends as "8"; text matching none keeps whatever section_id
		// the map already held.
		if (tv_grade.getText().toString().contains("高")) {
			params_user_setting.put("section_id", "10");
		}
		if (tv_grade.getText().toString().contains("初")) {
			params_user_setting.put("section_id", "9");
		}
		if (tv_grade.getText().toString().contains("年级")) {
			params_user_setting.put("section_id", "8");
		}
		params_user_setting.put("token", token);
		params_user_setting.put("nickname", et_nick_name.getText().toString());
		// fullname, region ids, sex and the other unedited values come from fields set by the
		// profile reply or the dialogs, not from views.
		params_user_setting.put("fullname", fullname);
		params_user_setting.put("province_id", province_id);
		params_user_setting.put("city_id", city_id);
		params_user_setting.put("area_id", area_id);
		params_user_setting.put("sex", sexId);
		params_user_setting.put("birthday", start_time);
		// Server name of the avatar: either the last finished upload, or the profile's headimg if
		// nothing was uploaded.
		params_user_setting.put("headimg", HeadImg);
		params_user_setting.put("school_name", et_school_name.getText().toString().trim());
		params_user_setting.put("intro", et_intro.getText().toString());
		params_user_setting.put("grade_id", grade_id);
		params_user_setting.put("address", address);
		params_user_setting.put("subject_id", subjectId);

		params_user_setting.put("education", educationName);
		params_user_setting.put("qq", qqNum);
		params_user_setting.put("tag", teacher_tag);
		params_user_setting.put("education", educationName);
		params_user_setting.put("work", work_status_name);
		params_user_setting.put("resume", resume);
		params_user_setting.put("content", content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_save:
			// Role stored under "Switch": a "teacher" account needs only a nickname and school,
			// and every other account goes through the full check.
			if ("teacher".equals(SPUtils.getString("Switch", ""))) {
				if (!isCheckMsg2()) {
					return;
				}
			} else {
				if (!isCheckMsg()) {
					return;
				}
			}

			// Dismissed by the save reply, message 39.
			dialog.show();
			// The address is read from the text box here so that addParams sends the typed value
			// rather than the loaded one.
			address = et_address.getText().toString();
			addParams();
			new SaveSettingThread().start();
			break;
		case R.id.layout_personal_1:
			selectImgDialog();// 选择图片头像
			break;
		case R.id.layout_personal_3:
			showSingleChoiceDialog();// 性别选择
			break;
		case R.id.layout_personal_8:
			showSingleChoiceDialog2();// 年级选择
			break;
		case R.id.layout_personal_9:
			showSubjectDialog();// 科目
			break;
		}
	}

	/**
	 * Posts the settings map; the reply reaches handler as message 39. If sendPostMsg throws, no
	 * message is sent.
	 */
	private class SaveSettingThread extends Thread {
		public void run() {
			Message msg = null;
			msg = Message.obtain();
			msg.what = 39;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.SAVE_USER_COMPLETE_MSG_URL, params_user_setting);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the user's profile with only the token; the reply is message 18.
	 */
	private class GetUserInfoThread extends Thread {
		public void run() {
			Message msg = null;
			msg = Message.obtain();
			msg.what = 18;
			msg.obj = PostUtils.sendPostMsg(Constants.GET_COMPLETE_INFO_URL, params_user_info);
			handler.sendMessage(msg);
		}
	}

	// 获取年级
	private class GetGradeThread extends Thread {
		/**
		 * Grade list request; the reply is message 7.
		 */
		public void run() {
			Message msg = null;
			msg = Message.obtain();
			msg.what = 7;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.GRADE_LIST_URL, params_grade);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 获取科目
	private class GetSubjectThread extends Thread {
		/**
		 * Subject list request with the same type "1" parameters; the reply is message 8.
		 */
		public void run() {
			Message msg = null;
			msg = Message.obtain();
			msg.what = 8;
			try {
				msg.obj = PostUtils.sendPostMsg(Constants.SUBJECT_LIST_URL, params_grade);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serialises the profile's resume entries into a JSON array of objects with id, start_time,
	 * end_time and content. An exception stops the loop, and the entries added so far are
	 * returned.
	 */
	private String toJsonObj() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < userInfoItem.result.resume.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", userInfoItem.result.resume.get(i).id);
				jsonObject.put("start_time", userInfoItem.result.resume.get(i).start_time);
				jsonObject.put("end_time", userInfoItem.result.resume.get(i).end_time);
				jsonObject.put("content", userInfoItem.result.resume.get(i).content);
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and may update
	 * views with the workers' results. Codes: 7 grades, 8 subjects, 18 profile, 39 save.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 7:
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						gradeNamesStr = new String[gradeListItem.result.size()];
						gradeNamesStrId = new String[gradeListItem.result.size()];
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							gradeNames.put(gradeListItem.result.get(i).id, gradeListItem.result.get(i).name);
							gradeNamesStr[i] = gradeListItem.result.get(i).name;
							gradeNamesStrId[i] = gradeListItem.result.get(i).id;
						}
					}
					// Runs outside the SUCCESS check and reads userInfoItem, which is already set
					// because only the profile reply starts this fetch.
					tv_grade.setText(gradeNames.get(userInfoItem.result.grade_id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 18:
				dialog.dismiss();
				userInfoItem = new UserInfoCompleteMsgItem();
				try {
					userInfoItem = JSON.parseObject(msg.obj.toString(), UserInfoCompleteMsgItem.class);
					if ("SUCCESS".equals(userInfoItem.errcode)) {
						// A headimg containing "http" is used as a full URL; otherwise it is a
						// path appended to Constants.URL.
						if (userInfoItem.result.headimg.contains("http")) {
							iv_head_img.setImageUrl(userInfoItem.result.headimg);

						} else {
							iv_head_img.setImageUrl(Constants.URL + userInfoItem.result.headimg);
						}
						// Once a nickname exists it is shown and the field is disabled, so it
						// cannot be changed here.
						if (!"".equals(userInfoItem.result.nickname)) {
							et_nick_name.setText(userInfoItem.result.nickname);
							et_nick_name.setEnabled(false);
						}
						// "0" shows the first sex option, and any other value, including null,
						// shows the second.
						if ("0".equals(userInfoItem.result.sex)) {
							tv_sex.setText("男");
						} else {
							tv_sex.setText("女");
						}
						subjectId = userInfoItem.result.subject_id;
						String registerAddress = userInfoItem.result.register_province_name
								+ userInfoItem.result.register_city_name + " " + userInfoItem.result.register_area_name;
						tv_rigster_address.setText(registerAddress);
						tv_address.setText(userInfoItem.result.address);
						school_name = userInfoItem.result.school_name;
						intro = userInfoItem.result.intro;
						grade_id = userInfoItem.result.grade_id;
						sexId = userInfoItem.result.sex;
						fullname = userInfoItem.result.fullname;
						nickname = userInfoItem.result.nickname;
						// The resume is sent as URL-encoded UTF-8 JSON, built only when entries
						// exist; otherwise it stays "".
						if (userInfoItem.result.resume.size() > 0) {
							resume = URLEncoder.encode(toJsonObj(), "UTF-8");
						}
						qqNum = userInfoItem.result.qq;
						province_id = userInfoItem.result.province_id;
						city_id = userInfoItem.result.city_id;
						area_id = userInfoItem.result.area_id;
						address = userInfoItem.result.address;
						et_address.setText(address);
						content = userInfoItem.result.content;
						teacher_tag = userInfoItem.result.tag;
						educationName = userInfoItem.result.education;
						work_status_name = userInfoItem.result.work;
						if (!"".equals(userInfoItem.result.school_name)) {
							et_school_name.setText(userInfoItem.result.school_name);
						}
						// The grade fetch starts only after the profile is parsed, so message 7
						// can look up grade_id.
						new GetGradeThread().start();
						HeadImg = userInfoItem.result.headimg;
						et_intro.setText(userInfoItem.result.intro);
						if (!"".equals(userInfoItem.result.birthday)) {
							// Birthday arrives in seconds and is turned into milliseconds;
							// "1000000000" becomes 1000000000000 before formatting. An empty value
							// skips parsing and clears the label.
							long time = Long.parseLong(userInfoItem.result.birthday) * 1000;
							String date = TimeUtils.timeMillisLongToDateStr(time);
							tv_birth_date.setText(date);
							start_time = date;
						} else {
							tv_birth_date.setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				gradeListItem = new GradeListItem();
				try {
					gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
					if ("SUCCESS".equals(gradeListItem.errcode)) {
						// Subject replies use the same id-and-name shape as grades, so they are
						// parsed as GradeListItem.
						for (int i = 0; i < gradeListItem.result.size(); i++) {
							subjectListName.add(gradeListItem.result.get(i).name);
							subjectListId.add(gradeListItem.result.get(i).id);
						}
					} else {
						ToastUtil.showToast("获取数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 修改个人资料
			case 39:
				// On SUCCESS a toast is shown and the screen closes; otherwise the server's errmsg
				// is shown and the form stays open.
				dialog.dismiss();
				registFinishItem = new RegistFinishItem();
				try {
					registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
					if ("SUCCESS".equals(registFinishItem.errcode)) {
						ToastUtil.showToast("更改成功");
						finish();
					} else {
						ToastUtil.showToast(registFinishItem.errmsg);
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

	/**
	 * Rebuilt from mImgUrls at each upload.
	 */
	private List<File> files = new ArrayList<>();

	// 头像
	private String HeadImg = "";

	private void autoObtainCameraPermission() {
		if (hasSdcard()) {
			imageUri = Uri.fromFile(fileUri);
			if (Build.VERSION.SDK_INT >= 24) {
				imageUri = FileProvider.getUriForFile(context, "com.edu.ljl.kt.fileprovider", fileUri);
			}
			PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
		} else {
			ToastUtil.showToast("设备没有SD卡！");
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; read-only or missing storage gives false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 检验输入项值是否正确
	private boolean isCheckMsg() {
		// Checks run in a fixed order, and only the first failing one is toasted. Text rows fail
		// while they still show exactly their prompt text.
		boolean isCheck = false;
		// Empty when the profile had no avatar and no upload has finished yet.
		if ("".equals(HeadImg)) {
			ToastUtil.showToast("上传头像");
		} else if ("".equals(et_nick_name.getText().toString().trim())) {
			ToastUtil.showToast("请填写昵称");
		} else if ("请选择性别".equals(tv_sex.getText().toString())) {
			ToastUtil.showToast("请选择性别");
		} else if ("请选择出生日期".equals(tv_birth_date.getText().toString().trim())) {
			ToastUtil.showToast("请选择出生日期");
		} else if ("请选择注册地".equals(tv_rigster_address.getText().toString().trim())) {
			ToastUtil.showToast("请选择注册地");
		} else if ("".equals(et_address.getText().toString().trim())) {
			ToastUtil.showToast("请填写当前所在地址");
		} else if ("".equals(et_school_name.getText().toString().trim())) {
			ToastUtil.showToast("请填写当前就读学校");
		} else if ("请选择年级".equals(tv_grade.getText().toString().trim())) {
			ToastUtil.showToast("请选择年级");
		} else {
			isCheck = true;
		}
		return isCheck;
	}

	private boolean isCheckMsg2() {
		boolean isCheck = false;
		// Teacher accounts only need a nickname and a school name.
		if ("".equals(et_nick_name.getText().toString().trim())) {
			ToastUtil.showToast("请填写昵称");
		} else if ("".equals(et_school_name.getText().toString().trim())) {
			ToastUtil.showToast("请填写就读学校");
		} else {
			isCheck = true;
		}
		return isCheck;
	}

	/**
	 * Handles region choice (10), album pick (26) and camera capture. Any cancelled result is
	 * skipped, and super is called in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回码为0说明已经取消
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 10:
				// Region ids are kept for addParams, and the chosen address text is shown.
				province_id = data.getStringExtra("areaId1");
				city_id = data.getStringExtra("areaId2");
				area_id = data.getStringExtra("areaId3");
				tv_address.setText(data.getStringExtra("address"));
				break;
			// 相册照片
			case 26:
				// The picker must return RESULT_CODE_ITEMS. Only the first item is used, which
				// fits the select limit of 1.
				if (data == null || resultCode != ImagePicker.RESULT_CODE_ITEMS) {
					ToastUtil.showToast("没有数据");
					break;
				}
				images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				// The preview is shown at once; uploadImg then sends the path and sets HeadImg
				// when the server answers.
				iv_head_img.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
				mImgUrls.add(images.get(0).path);
				dialog.show();
				uploadImg();
				break;

			// 拍照
			case CODE_CAMERA_REQUEST: // 拍照完成回调
				// imageUri is set only by autoObtainCameraPermission before the camera starts.
				if (imageUri != null) {
					try {
						Bitmap photoBmp = PhotoUtils.getBitmapFormUri(context, imageUri);
						iv_head_img.setImageBitmap(photoBmp);
						String imagePath;
						if (Build.VERSION.SDK_INT >= 24) {
							imagePath = PhotoUtils.getFPUriToPath(context, imageUri);
						} else {
							imagePath = imageUri.toString().replace("file://", "");
						}
						mImgUrls.add(imagePath);
						dialog.show();
						uploadImg();
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						ToastUtil.showToast("图片读取失败");
					}
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 查询选中图片
	private String getImagePath(Uri uri, String selection) {
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(
						cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	// 图片裁剪 单选
	private void getImagePicker() {
		// The crop frame is a square of screen width minus 40px on each side, so 1080px gives
		// 1000x1000. It allows a single selection, no multi mode and no camera tile.
		int padding = 40;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels - padding * 2;
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		imagePicker.setSelectLimit(1);
		imagePicker.setMultiMode(false);
		imagePicker.setCrop(true);
		imagePicker.setFocusWidth(screenWidth);
		imagePicker.setFocusHeight(screenWidth);
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setShowCamera(false);
	}

	// 上传服务器
	private void uploadImg() {
		// Builds a multipart form with one "image" part per pending path, typed image/png, plus
		// the token, and posts it asynchronously.
		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		files.clear();
		for (int i = 0; i < mImgUrls.size(); i++) {
			files.add(new File(mImgUrls.get(i)));
		}

		for (int j = 0; j < files.size(); j++) {
			if (files.get(j) != null) {
				builder.addFormDataPart("image", files.get(j).getName(),
						RequestBody.create(MEDIA_TYPE_PNG, files.get(j)));
			}
		}
		builder.addFormDataPart("token", SPUtils.getString("Token", ""));
		MultipartBody requestBody = builder.build();
		Request request = new Request.Builder()
				.url(Constants.UPLOAD_IMAGE_URL)
				.post(requestBody)
				.build();
		// OkHttp calls these methods on its own worker thread, not the UI thread.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On failure mImgUrls keeps its path, so the next upload sends it again together
				// with the new one. HeadImg keeps its previous value.
				dialog.dismiss();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				dialog.dismiss();
				mImgUrls.clear();
				uploadImageItem = new UploadImageItem();
				try {
					// The body can be read only once. The server's result string becomes HeadImg,
					// which the next save sends.
					uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);
					HeadImg = uploadImageItem.result; // 图片名

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void upload(final Bitmap bitmap) {
		AsyncTask<Bitmap, Void, String> task = new AsyncTask<Bitmap, Void, String>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					File dirFile = new File("/mnt/sdcard/android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File file = new File(dirFile, "pic.jpg");
					boolean compress = params[0].compress(Bitmap.CompressFormat.JPEG, 100,
							new FileOutputStream(file));
					if (compress) {
						// 创建httpclient 对象
						HttpClient client = new DefaultHttpClient();
						// 创建POST请求对象
						HttpPost httpPost = new HttpPost("");
						MultipartEntity entity = null;
						httpPost.setEntity(entity);
						HttpResponse response = client.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == 200) {
							// 请求成功
							HttpEntity entity2 = response.getEntity();
							InputStream in = entity2.getContent();
							byte[] buffer = new byte[1024];
							int len = 0;
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = in.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len, "utf-8"));
							}
							System.out.println("stringBuffer = " + stringBuffer.toString().trim());
							file.delete();
							return stringBuffer.toString().trim();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						uploadImageItem = new UploadImageItem();
						uploadImageItem = JSON.parseObject(result.toString(), UploadImageItem.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute(bitmap);
	}

	/**
	 * Parallel arrays: the sex shown at index i is sent as sex_id[i].
	 */
	String sex_name[] = { "男", "女" };
	String sex_id[] = { "0", "1" };
	String education_name[] = { "高中以下", "高中", "中专/技校", "大专", "本科", "硕士", "博士" };

	/**
	 * The first option is always preselected, whatever sex is shown. The choice updates the label
	 * and sexId.
	 */
	private void showSingleChoiceDialog() {

		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setSingleChoiceItems(sex_name, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_sex.setText(sex_name[which]);
				sexId = sex_id[which];
				dialog.dismiss();
			}
		});
		AlertDialog create = singleChoiceDialog.create();
		create.show();
	}

	private void showSingleChoiceDialog2() {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		// gradeNamesStr is filled only by a successful grade reply. The chosen index gives the
		// name for the label and, from gradeNamesStrId, the grade_id to save.
		singleChoiceDialog.setSingleChoiceItems(gradeNamesStr, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_grade.setText(gradeNamesStr[which]);
				grade_id = gradeNamesStrId[which];
				dialog.dismiss();
			}
		});
		AlertDialog create = singleChoiceDialog.create();
		create.show();
	}

	private void showSubjectDialog() {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		// The current subject names are copied into an array each time the dialog opens. The
		// chosen index reads the matching id from subjectListId.
		singleChoiceDialog.setSingleChoiceItems(subjectListName.toArray(new String[subjectListName.size()]), 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_subject.setText(subjectListName.get(which));
						subjectId = subjectListId.get(which);
						dialog.dismiss();
					}
				});
		AlertDialog create = singleChoiceDialog.create();
		create.show();
	}
}
