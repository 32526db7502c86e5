/*
 * Shows and submits a study-aid application form: it loads any existing application and the user's
 * profile, lets the user enter identity, school and government details, uploads two proof images,
 * and posts the form. initLayout starts two background requests (codes 38 and 18) whose replies
 * come back through the shared handler; a successful user-info reply starts a third request (59)
 * that fills the province, city and area ids from the phone number. Picker results arrive in
 * onActivityResult, which uploads each image with OkHttp and stores the returned path in
 * school_prove or goverment_prove. Submitting runs isCheckMsg, then addParams, then a thread whose
 * reply (39) closes the screen on success.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.image.CropImageView;
import com.edu.ljl.kt.activity.image.GlideImageLoader;
import com.edu.ljl.kt.activity.image.ImageGridActivity;
import com.edu.ljl.kt.activity.image.ImageItem;
import com.edu.ljl.kt.activity.image.ImagePicker;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.AreaByTelephoneItem;
import com.edu.ljl.kt.bean.AuthItem;
import com.edu.ljl.kt.bean.IdCardAuthItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.UploadImageItem;
import com.edu.ljl.kt.bean.UserInfoItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class StudyApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in initLayout and used for intents and the progress dialog.
     */
    private Context context;

    /**
     * province_id, city_id and area_id come from address request 10 or from handler case 59;
     * fullname, id_no and content are captured by isCheckMsg and read by addParams.
     */
    private String token, area_id, city_id, province_id, start_time,
            fullname, id_no, content;
    private TextView tv_title, tv_title2, tv_words_num, tv_government_address, tv_sex, tv_time, tv_school_address;
    private Button btn_commit;
    private EditText et_government_name, et_government_phone, et_detail_address,
            et_name, et_idcard, et_school_name, et_content;

    /**
     * Tapping this row opens the enrolment date picker.
     */
    private RelativeLayout layout_study_apply_4;

    private ImageView iv_pic_1, iv_pic_2, iv_add_1, iv_add_2;
    private ImagePicker imagePicker;
    /**
     * Display width minus 80 px, used for both focus width and focus height, so the picker frame
     * is square.
     */
    private int screenWidth;
    private AuthItem authItem;
    private RegistFinishItem registFinishItem;
    private UserInfoItem userInfoItem;
    private MyProgressDialog dialog;
    private ImgLoadUtil imgLoadUtil;
    /**
     * params_user_info carries only the token; params_user_setting stays empty until addParams
     * fills it just before the submit thread starts.
     */
    private Map<String, String> params_user_info, params_user_setting;
    /**
     * Holds the latest picker result; with a select limit of 1 only index 0 is read.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Local paths waiting to be uploaded, shared by both upload methods and cleared when a
     * response arrives.
     */
    private List<String> mImgUrls = new ArrayList<>();
    private UploadImageItem uploadImageItem;
    /**
     * One client shared by both uploads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every image part is sent with this type, whatever the picked file's real format.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    //图片
    private List<String> uploadPicUrl = new ArrayList<>();
    /**
     * Maximum length of the reason text; the counter shows how many characters remain.
     */
    private int num = 200;
    /**
     * Sent to GET_AUTH_URL with type "3" to fetch this user's existing application.
     */
    private Map<String, String> params_auth = new HashMap<>();
    /**
     * Filled with the phone number in handler case 18 before GetAreaPhoneThread runs.
     */
    private Map<String, String> params_area_phone = new HashMap<>();
    private AreaByTelephoneItem areaByTelephoneItem;
    private IdCardAuthItem idCardAuthItem;
    /**
     * Id passed to showDialog by the date row and matched in onCreateDialog.
     */
    private final int DATE_DIALOG = 1;
    /**
     * Server paths of the uploaded proofs; an empty string means not uploaded yet, and isCheckMsg
     * blocks submission until both are set.
     */
    private String goverment_prove = "", school_prove = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout looks up any view.
        setContentView(R.layout.activity_study_apply);
        initLayout();
        getImagePicker();
    }

    private void initLayout() {
        context = this;
        // Read once and reused for the auth, user-info and submit parameters.
        token = SPUtils.getString("Token", "");

        params_auth.put("type", "3");
        params_auth.put("token", token);

        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);

        tv_words_num = findViewById(R.id.tv_words_num);
        // Starts at the full 200 because the field is empty.
        tv_words_num.setText(String.valueOf(num));

        btn_commit = findViewById(R.id.btn_commit);

        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);

        imgLoadUtil = ImgLoadUtil.getInstance();

        params_user_info = new HashMap<>();
        params_user_info.put("token", token);

        params_user_setting = new HashMap<>();

        layout_study_apply_4 = findViewById(R.id.layout_study_apply_4);

        tv_title.setText("助学申请");
        tv_title2.setVisibility(View.INVISIBLE);

        iv_pic_1 = findViewById(R.id.iv_pic_1);
        iv_pic_2 = findViewById(R.id.iv_pic_2);
        iv_add_1 = findViewById(R.id.iv_add_1);
        iv_add_2 = findViewById(R.id.iv_add_2);

        tv_words_num = findViewById(R.id.tv_words_num);
        tv_government_address = findViewById(R.id.tv_government_address);
        et_government_name = findViewById(R.id.et_government_name);
        et_government_phone = findViewById(R.id.et_government_phone);
        et_detail_address = findViewById(R.id.et_detail_address);

        // Tapping the row calls showDialog(DATE_DIALOG); the activity builds that dialog through
        // onCreateDialog on first use and reuses it afterwards, so later opens show the last
        // picked date.
        Button.OnClickListener dateBtnListener = new BtnOnClickListener(DATE_DIALOG);
        layout_study_apply_4.setOnClickListener(dateBtnListener);

        tv_sex = findViewById(R.id.tv_sex);
        tv_time = findViewById(R.id.tv_time);
        tv_school_address = findViewById(R.id.tv_school_address);
        et_name = findViewById(R.id.et_name);
        et_idcard = findViewById(R.id.et_idcard);
        et_school_name = findViewById(R.id.et_school_name);
        et_content = findViewById(R.id.et_content);
        // Keeps the reason text at or under num characters and updates the remaining-count label.
        et_content.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 195 typed characters show 5; the value goes negative only for the
                // moment before the trim below.
                int number = num - s.length();
                tv_words_num.setText("" + number);
                selectionStart = et_content.getSelectionStart();
                selectionEnd = et_content.getSelectionEnd();
                // Over the limit, the character just before the cursor is removed and the cursor
                // is put where that character was. setText re-enters this watcher with the
                // trimmed text.
                if (wordNum.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    et_content.setText(s);
                    et_content.setSelection(tempSelection);
                }
            }
        });
        // One progress dialog covers both startup requests; whichever reply (18 or 38) arrives
        // first dismisses it.
        dialog.setMsg("数据加载中");
        dialog.show();
        new Thread(new GetAuthThread()).start();
        new GetUserInfoThread().start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                DatePickerDialog.OnDateSetListener dateListener =
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker,
                                                  int year, int month, int dayOfMonth) {
                                String month_, day_;
                                // DatePicker months are zero-based, so 1 is added before
                                // zero-padding; picking 5 March 2020 gives month 2, then "03", and
                                // start_time "2020-03-05".
                                if ((month + 1) < 10) {
                                    month_ = "0" + String.valueOf(month + 1);
                                } else {
                                    month_ = String.valueOf(month + 1);
                                }
                                if (dayOfMonth < 10) {
                                    day_ = "0" + String.valueOf(dayOfMonth);
                                } else {
                                    day_ = String.valueOf(dayOfMonth);
                                }
                                start_time = year
                                        + "-"
                                        + month_
                                        + "-"
                                        + day_;
                                // The label now differs from the placeholder that isCheckMsg
                                // rejects.
                                tv_time.setText(start_time);
                            }
                        };
                dialog = new DatePickerDialog(this,
                        dateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                break;
        }
        return dialog;
    }

    /**
     * 图片的选择
     */
    private void getImagePicker() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // On a screen 1080 px wide this gives 1000 px.
        screenWidth = dm.widthPixels - 80;
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // One image per pick, matching the single-mode setting below, so each result carries one
        // item.
        imagePicker.setSelectLimit(1);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);        //不进行裁剪
        imagePicker.setFocusWidth(screenWidth);
        imagePicker.setFocusHeight(screenWidth);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setShowCamera(true);                      //显示拍照按钮
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // The message is set first, but the dialog is shown only once validation passes.
            case R.id.btn_commit:
                dialog.setMsg("正在提交数据");
                if (isCheckMsg()) {
                    addParams();
                    dialog.show();
                    new SaveSettingThread().start();
                }
                break;
            // Request codes 22 and 23 route the picked image to the school-proof and
            // government-proof uploads.
            case R.id.iv_pic_1:
                dialog.setMsg("正在上传图片");
                Intent intent_pic_1 = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent_pic_1, 22);
                break;
            case R.id.iv_pic_2:
                dialog.setMsg("正在上传图片");
                Intent intent_pic_2 = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent_pic_2, 23);
                break;
            case R.id.layout_study_apply_2:
                showSingleChoiceDialog();
                break;
            // Code 10 (school address) also stores the three region ids; code 11 (government
            // address) stores only the text.
            case R.id.layout_study_apply_5:
                Intent intent_address_selec = new Intent(context, RegistAddressActivity.class);
                startActivityForResult(intent_address_selec, 10);
                break;
            case R.id.layout_study_apply_8:
                Intent intent_address_selec2 = new Intent(context, RegistAddressActivity.class);
                startActivityForResult(intent_address_selec2, 11);
                break;
            default:
                break;
        }
    }

    /**
     * 参数验证信息
     */
    private boolean isCheckMsg() {
        // Checks fields in a fixed order and toasts only the first problem. Labels are compared
        // against their literal placeholder text, so an unchanged label such as "请选择性别" counts as
        // not chosen. Also copies name, id number and reason into fields that addParams reads.
        boolean isContinue = false;
        fullname = et_name.getText().toString();
        id_no = et_idcard.getText().toString();
        content = et_content.getText().toString();

        if ("".equals(fullname)) {
            ToastUtil.showToast("请填写姓名");
        } else if ("请选择性别".equals(tv_sex.getText().toString())) {
            ToastUtil.showToast("请选择性别");
        } else if ("".equals(id_no)) {
            ToastUtil.showToast("请输入身份证号");
        } else if ("请填写入学时间".equals(tv_time.getText().toString())) {
            ToastUtil.showToast("请填写入学时间");
        } else if ("请选择省/市/区".equals(tv_school_address.getText().toString().trim())) {
            ToastUtil.showToast("请选择学校地址");
        } else if ("".equals(et_school_name.getText().toString().trim())) {
            ToastUtil.showToast("请输入就读学校名称");
        } else if ("".equals(et_detail_address.getText().toString().trim())) {
            ToastUtil.showToast("请填写联系详细地址");
        } else if ("".equals(school_prove)) {
            ToastUtil.showToast("请上传学校证明");
        } else if ("请选择省/市/区".equals(tv_government_address.getText().toString().trim())) {
            ToastUtil.showToast("请选择政府地址");
        } else if ("".equals(et_government_name.getText().toString().trim())) {
            ToastUtil.showToast("请填写政府名称");
        } else if ("".equals(et_government_phone.getText().toString().trim())) {
            ToastUtil.showToast("请填写政府相关联系电话");
        } else if ("".equals(goverment_prove)) {
            ToastUtil.showToast("请上传政府证明");
        } else if ("".equals(content)) {
            ToastUtil.showToast("请输入申请原因");
        } else {
            isContinue = true;
        }
        return isContinue;
    }

    private void addParams() {
        params_user_setting.put("token", token);
        params_user_setting.put("fullname", fullname);
        // Comes from the sex dialog or from the auth reply in handler case 38.
        params_user_setting.put("sex", sexId);
        params_user_setting.put("start_study", tv_time.getText().toString());
        // Region ids come from address request 10 or from handler case 59.
        params_user_setting.put("province_id", province_id);
        params_user_setting.put("city_id", city_id);
        params_user_setting.put("area_id", area_id);
        params_user_setting.put("id_no", id_no);
        // Region text and school name are joined with no separator.
        params_user_setting.put("school_address", tv_school_address.getText().toString() + et_school_name.getText().toString().trim());
        params_user_setting.put("contact_address", et_detail_address.getText().toString().trim());
        params_user_setting.put("school_prove", school_prove);
        params_user_setting.put("goverment_name", et_government_name.getText().toString().trim());
        params_user_setting.put("goverment_address", tv_government_address.getText().toString());
        params_user_setting.put("goverment_phone", et_government_phone.getText().toString().trim());
        params_user_setting.put("goverment_prove", goverment_prove);
        params_user_setting.put("content", content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is a cancel, so a cancelled picker changes nothing.
        if (resultCode != 0) {
            switch (requestCode) {
                case 10:
                    province_id = data.getStringExtra("areaId1");
                    city_id = data.getStringExtra("areaId2");
                    area_id = data.getStringExtra("areaId3");
                    tv_school_address.setText(data.getStringExtra("address"));
                    break;
                case 11:
                    tv_government_address.setText(data.getStringExtra("address"));
                    tv_government_address.setTextColor(Color.parseColor("#333333"));
                    break;
                case 22:
                    // Both checks are needed: the picker reports success through its own result
                    // code, and the cast below needs the extra.
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        iv_pic_1.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
                        mImgUrls.add(images.get(0).path);
                        iv_add_1.setVisibility(View.GONE);
                        dialog.show();
                        // The image is uploaded as soon as it is picked; the form only stores the
                        // path the server returns.
                        uploadImg();
                    } else {
                        ToastUtil.showToast("没有数据");
                    }
                    break;
                case 23:
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        iv_pic_2.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
                        iv_add_2.setVisibility(View.GONE);
                        mImgUrls.add(images.get(0).path);
                        dialog.show();
                        uploadImg2();
                    } else {
                        ToastUtil.showToast("没有数据");
                    }
                    break;
                // Does the same as 22 but leaves iv_add_1 visible.
                case 26:
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        iv_pic_1.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
                        mImgUrls.add(images.get(0).path);
                        dialog.show();
                        uploadImg();
                    } else {
                        ToastUtil.showToast("没有数据");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilt from mImgUrls on every upload.
     */
    private List<File> files = new ArrayList<>();

    private void uploadImg() {
        // Builds a multipart form with one "image" part per queued path, plus the token.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        files.clear();
        for (int i = 0; i < mImgUrls.size(); i++) {
            File file = new File(mImgUrls.get(i));
            files.add(file);
        }
        for (int j = 0; j < files.size(); j++) {
            if (files.get(j) != null) {
                builder.addFormDataPart(
                        "image",
                        files.get(j).getName(),
                        RequestBody.create(MEDIA_TYPE_PNG,
                                files.get(j)));
            }
        }
        // The token is read again from preferences, not from the field.
        builder.addFormDataPart("token", SPUtils.getString("Token", ""));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(Constants.UPLOAD_IMAGE_URL)
                .post(requestBody)
                .build();

        // enqueue returns at once; the callbacks run later on an OkHttp thread, not the main
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dialog.dismiss();
                // Clearing the queue makes the next pick upload only its own file.
                mImgUrls.clear();
                uploadImageItem = new UploadImageItem();
                try {
                    uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);
                    // If parsing fails, school_prove stays empty and isCheckMsg keeps asking for
                    // the school proof.
                    school_prove = uploadImageItem.result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as uploadImg but stores the result as the government proof. Because both share
     * mImgUrls, picking the second image while the first upload is still running sends both files
     * in this request.
     */
    private void uploadImg2() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        files.clear();
        for (int i = 0; i < mImgUrls.size(); i++) {
            File file = new File(mImgUrls.get(i));
            files.add(file);
        }
        for (int j = 0; j < files.size(); j++) {
            if (files.get(j) != null) {
                builder.addFormDataPart(
                        "image",
                        files.get(j).getName(),
                        RequestBody.create(MEDIA_TYPE_PNG,
                                files.get(j)));
            }
        }
        builder.addFormDataPart("token", SPUtils.getString("Token", ""));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(Constants.UPLOAD_IMAGE_URL)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dialog.dismiss();
                mImgUrls.clear();
                uploadImageItem = new UploadImageItem();
                try {
                    uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);
                    // If parsing fails, goverment_prove stays empty and submission stays blocked.
                    goverment_prove = uploadImageItem.result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parallel arrays: the index chosen in the dialog selects both the label and the id sent to
     * the server, 0 for 男 and 1 for 女.
     */
    private String[] sex_name = {"男", "女"};
    private String[] sex_id = {"0", "1"};
    String[] gradeNamesStr, gradeNamesStrId;
    String sexId;

    private void showSingleChoiceDialog() {
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(this); // 创建对话框构建器
        // Item 0 starts checked, but sexId and the label change only when an item is tapped.
        singleChoiceDialog.setSingleChoiceItems(sex_name, 0,
                (dialog, which) -> {
                    tv_sex.setText(sex_name[which]);
                    sexId = sex_id[which];
                    dialog.dismiss(); // 关闭单选框
                }
        );
        AlertDialog dialog = singleChoiceDialog.create();
        dialog.show();
    }

    private class SaveSettingThread extends Thread {
        @Override
        public void run() {
            // Code 39 routes the reply to the submit branch of the handler.
            Message msg = Message.obtain();
            msg.what = 39;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.APPLY_POOR_URL, params_user_setting);
                // If sendPostMsg throws, no message is sent and the handler never sees case 39.
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Started through a Thread in initLayout; its reply is handled as case 38.
     */
    private class GetAuthThread implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 38;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_URL, params_auth);
            handler.sendMessage(msg);
        }
    }

    private class GetUserInfoThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 18;
            // The reply is handled as case 18, which may start GetAreaPhoneThread.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_USER_INFO_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    private class GetAreaPhoneThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // Code 59 makes the handler store the region ids found for the phone number.
            msg.what = 59;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AREA_BY_TELEPHONE_URL, params_area_phone);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a click into a call to showDialog with the id given at construction.
     */
    private class BtnOnClickListener implements View.OnClickListener {
        private int dialogId = 0;

        public BtnOnClickListener(int id) {
            // 初始化参数
            dialogId = id;
        }

        @Override
        public void onClick(View view) {
            showDialog(dialogId);
        }
    }

    /**
     * Created while the activity is built, so it runs on the main thread and can touch views.
     * Codes: 18 user info, 59 region by phone, 38 existing application, 39 submit result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 18:
                    dialog.dismiss();
                    // Starts from an empty object; if parsing throws, the catch leaves it as is.
                    userInfoItem = new UserInfoItem();
                    try {
                        userInfoItem = JSON.parseObject(msg.obj.toString(), UserInfoItem.class);
                        if ("SUCCESS".equals(userInfoItem.errcode)) {
                            // Chains the region lookup only after user info succeeds.
                            params_area_phone.put("telephone", userInfoItem.result.telephone);
                            new GetAreaPhoneThread().start();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 59:
                    areaByTelephoneItem = new AreaByTelephoneItem();
                    try {
                        areaByTelephoneItem = JSON.parseObject(msg.obj.toString(), AreaByTelephoneItem.class);
                        if ("SUCCESS".equals(areaByTelephoneItem.errcode)) {
                            // Fills the ids that addParams sends; a later school-address pick
                            // (request 10) replaces them.
                            province_id = areaByTelephoneItem.result.province_id;
                            city_id = areaByTelephoneItem.result.city_id;
                            area_id = areaByTelephoneItem.result.area_id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // When an application already exists, the form is filled from it and locked
                // read-only.
                case 38:
                    dialog.dismiss();
                    authItem = new AuthItem();
                    try {
                        authItem = JSON.parseObject(msg.obj.toString(), AuthItem.class);
                        if ("SUCCESS".equals(authItem.errcode)) {
                            // "0" shows 男, and any other value shows 女, matching sex_id.
                            if ("0".equals(authItem.result.sex)) {
                                tv_sex.setText("男");
                            } else {
                                tv_sex.setText("女");
                            }
                            // Name and id number are locked only when the server returned a
                            // non-empty value.
                            if (!"".equals(authItem.result.no)) {
                                et_idcard.setText(authItem.result.no);
                                et_idcard.setEnabled(false);
                                et_idcard.setTextColor(Color.parseColor("#999999"));

                            }
                            if (!"".equals(authItem.result.fullname)) {
                                et_name.setText(authItem.result.fullname);
                                et_name.setEnabled(false);
                                et_name.setTextColor(Color.parseColor("#999999"));
                            }
                            sexId = authItem.result.sex;
                            fullname = authItem.result.fullname;
                            // Keeps the first ten characters, the date part: "2019-09-01 00:00:00"
                            // becomes "2019-09-01". A shorter string throws here, and the catch
                            // skips every field set after this line.
                            tv_time.setText(authItem.result.start_study.substring(0, 10));
                            // Cuts the saved address back to its region by keeping the text before
                            // the first "区" and adding "区" again; "A市B区C学校" gives "A市B区". With no
                            // "区", substringBefore returns the whole string, which then gets "区"
                            // added.
                            tv_school_address.setText(StringUtils.substringBefore(authItem.result.school_address, "区") + "区");
                            et_school_name.setText(authItem.result.school_address);
                            et_detail_address.setText(authItem.result.contact_address);
                            et_detail_address.setTextColor(Color.parseColor("#999999"));
                            tv_government_address.setText(authItem.result.goverment_address);
                            et_government_name.setText(authItem.result.goverment_name);
                            et_government_phone.setText(authItem.result.goverment_phone);
                            et_content.setText(authItem.result.content);
                            et_government_name.setTextColor(Color.parseColor("#999999"));
                            et_government_phone.setTextColor(Color.parseColor("#999999"));
                            et_school_name.setTextColor(Color.parseColor("#999999"));
                            // Paths without "http" are treated as relative and prefixed with
                            // Constants.URL.
                            if (authItem.result.school_prove.contains("http")) {
                                ImgLoadUtil.displayEspImage(authItem.result.school_prove, iv_pic_1, 2);
                            } else {
                                ImgLoadUtil.displayEspImage(Constants.URL + authItem.result.school_prove, iv_pic_1, 2);
                            }
                            if (authItem.result.goverment_prove.contains("http")) {
                                ImgLoadUtil.displayEspImage(authItem.result.goverment_prove, iv_pic_2, 2);
                            } else {
                                ImgLoadUtil.displayEspImage(Constants.URL + authItem.result.goverment_prove, iv_pic_2, 2);
                            }
                            // Locks the proof pictures so they can't be picked again.
                            iv_pic_1.setEnabled(false);
                            iv_pic_2.setEnabled(false);
                            iv_add_1.setVisibility(View.GONE);
                            iv_add_2.setVisibility(View.GONE);
                            // The status string is parsed as an index into ApplyAuthStatus for the
                            // button label, and the button is disabled so no second application is
                            // sent from this screen.
                            btn_commit.setText(MsgArrayConstants.ApplyAuthStatus[Integer.parseInt(authItem.result.status)]);
                            btn_commit.setEnabled(false);
                            btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 39:
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        // On success the server's result text is shown and the screen closes;
                        // otherwise the error text is shown and the form stays open.
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast(registFinishItem.result);
                            finish();
                        } else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
