/*
 * Loads a teacher's profile from the server, fills an editable form with it, and posts the edited
 * values back. Each network call runs on its own worker thread, which sends the raw response
 * string to the main-thread handler under a message code. The handler parses the response with
 * fastjson and updates both the views and a set of plain string fields. When the profile message
 * arrives, it starts the grade and subject list requests. On save, after validation, addParams
 * copies those fields and several views into params_user_setting, and a save thread posts it. A
 * new head image, taken with the camera or picked from the gallery, is uploaded asynchronously
 * with OkHttp, and the returned path replaces HeadImg for the next save.
 */
package com.edu.ljl.kt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.edu.ljl.kt.bean.childbean.UserInfoCompleteMsgResumeItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.TimeUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.ActionSheetDialog;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyListView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form screen for a teacher's own profile. onClick dispatches on the clicked view's id, and
 * onActivityResult handles the area, gallery, camera and resume-editor results by request code.
 */
@SuppressWarnings("deprecation")
public class PersonalDataTeacherActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private Context context;
    private MyProgressDialog dialog;
    private GradeListItem gradeListItem;
    /**
     * Grade id to grade name, filled when the grade list arrives and used to show the name of the
     * profile's grade_id.
     */
    private Map<String, String> gradeNames = new HashMap<String, String>();
    /**
     * Subject id to subject name, filled when the subject list arrives and used to show the name
     * of the profile's subject_id.
     */
    private Map<String, String> subjectNames = new HashMap<String, String>();
    /**
     * Parsed profile. The grade and subject handlers and toJsonObj read its result, so it must be
     * set by the profile message before they run.
     */
    private UserInfoCompleteMsgItem userInfoItem;
    /**
     * Request body for the profile fetch; it holds only the token.
     */
    private Map<String, String> params_user_info;
    /**
     * Request body for the save. It is filled by addParams and reused across saves, so keys from
     * an earlier save stay unless they are overwritten.
     */
    private Map<String, String> params_user_setting;
    /**
     * Shared request body for both the grade and the subject list.
     */
    private Map<String, String> params_grade;
    private RegistFinishItem registFinishItem;
    private TextView tv_words_num, tv_title2, tv_words_num2;
    private TextView tv_edit;
    /**
     * Request code passed to PhotoUtils.takePicture and matched again in onActivityResult.
     */
    private static final int CODE_CAMERA_REQUEST = 62;
    private EditText et_qq, et_teacher_tag, et_teacher_unit, et_nick_name, et_intro, et_detail_content;
    private EditText et_address, et_detail_address;
    /**
     * Character limit for the intro field; it is also the counter's starting value. num2 does the
     * same for the detail content.
     */
    private int num = 200;
    private int num2 = 500;
    /**
     * resume holds the URL-encoded JSON array of resume entries that is sent on save. It stays
     * empty when the profile has no entries and the editor was never used.
     */
    private String token, nickname, intro, teacher_tag = "".trim(), qqNum, resume = "";
    private UploadImageItem uploadImageItem;
    /**
     * Result list from the gallery picker. Only its first item is used, because the picker is
     * limited to one selection.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Local file paths waiting to be uploaded. The list is cleared only when an upload gets a
     * response.
     */
    private List<String> mImgUrls = new ArrayList<>();
    /**
     * Sex code sent on save: "0" or "1", taken from sex_id, or the raw server value.
     */
    String sexId;
    /**
     * Education and work status are sent as their display strings. subjectId is the id of the
     * chosen or loaded subject.
     */
    private String educationName = "", work_status_name = "", subjectId;
    private MyListView lv_msg;
    private PersonalExperienceAdapter adapter;
    private CircleHeadView iv_head_img;
    private LinearLayout layout_teacher_msg_1, layout_experience, layout_detail;
    /**
     * Created during construction on the main thread, so it runs there; the worker threads use it
     * to reach the views. Message codes: 18 is the profile, 7 the grade list, 8 the subject list
     * and 39 the save result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Profile loaded. This dismisses the progress dialog that initLayout showed before
            // starting the fetch.
            case 18:
                dialog.dismiss();
                userInfoItem = new UserInfoCompleteMsgItem();
                try {
                    // A parse error, or a null field hit below, is caught at the end of this case,
                    // which leaves the remaining views unfilled.
                    userInfoItem = (UserInfoCompleteMsgItem) JSON.parseObject(msg.obj.toString(),
                            UserInfoCompleteMsgItem.class);
                    if ("SUCCESS".equals(userInfoItem.errcode)) {
                        // A value containing "http" is used as a full URL; anything else is
                        // treated as relative to Constants.URL. For example, "/img/a.png" becomes
                        // Constants.URL + "/img/a.png".
                        if (userInfoItem.result.headimg.contains("http")) {
                            iv_head_img.setImageUrl(userInfoItem.result.headimg);
                        } else {
                            iv_head_img.setImageUrl(Constants.URL + userInfoItem.result.headimg);
                        }
                        // A non-empty nickname from the server locks the field, so it can't be
                        // edited here. An empty one leaves the field editable.
                        if (!"".equals(userInfoItem.result.nickname)) {
                            et_nick_name.setText(userInfoItem.result.nickname);
                            et_nick_name.setEnabled(false);
                        }
                        // Only "0" shows 男; any other value shows 女. sexId keeps the raw value
                        // either way.
                        if ("0".equals(userInfoItem.result.sex)) {
                            tv_sex.setText("男");
                        } else {
                            tv_sex.setText("女");
                        }
                        // Province and city are joined with no gap, then a space and the area. For
                        // example, "A", "B" and "C" give "AB C".
                        String registerAddress = userInfoItem.result.register_province_name
                                + userInfoItem.result.register_city_name + " "
                                + userInfoItem.result.register_area_name;
                        tv_rigster_address.setText(registerAddress);
                        tv_address.setText(userInfoItem.result.address);
                        school_name = userInfoItem.result.school_name;
                        subjectId = userInfoItem.result.subject_id;
                        intro = userInfoItem.result.intro;
                        grade_id = userInfoItem.result.grade_id;
                        sexId = userInfoItem.result.sex;
                        fullname = userInfoItem.result.fullname;
                        nickname = userInfoItem.result.nickname;
                        educationName = userInfoItem.result.education;
                        province_id = userInfoItem.result.province_id;
                        city_id = userInfoItem.result.city_id;
                        area_id = userInfoItem.result.area_id;
                        address = userInfoItem.result.address;
                        et_address.setText(address);
                        // The content is stored URL-encoded HTML. It is decoded as UTF-8 and
                        // rendered as styled text for editing. On save, the plain text of the
                        // field is sent.
                        if (!"".equals(userInfoItem.result.content)) {
                            et_detail_content.setText(
                                    Html.fromHtml(URLDecoder.decode(userInfoItem.result.content, "UTF-8")));
                        }
                        // Re-serialises the loaded entries and URL-encodes them, so a save without
                        // opening the resume editor still sends the existing entries.
                        if (userInfoItem.result.resume.size() > 0) {
                            resume = URLEncoder.encode(toJsonObj(), "UTF-8");
                        }
                        // Started only after the profile is parsed, because the grade and subject
                        // handlers read userInfoItem.result to show the current names.
                        new GetGradeThread().start();
                        new GetSubjectThread().start();
                        // Keeps the server value, which may be relative, so a save without a new
                        // upload sends the same head image back.
                        HeadImg = userInfoItem.result.headimg;
                        qqNum = userInfoItem.result.qq;
                        et_intro.setText(userInfoItem.result.intro);
                        et_qq.setText(userInfoItem.result.qq);
                        et_detail_address.setText(userInfoItem.result.address);
                        // The birthday is in Unix seconds and is multiplied by 1000 for
                        // milliseconds; for example, "1000" becomes 1000000. The formatted string
                        // also becomes start_time, which is sent on save.
                        if (!"".equals(userInfoItem.result.birthday)) {
                            long time = Long.parseLong(userInfoItem.result.birthday) * 1000;
                            String date = TimeUtils.timeMillisLongToDateStr(time);
                            tv_birth_date.setText(date);
                            start_time = date;
                        } else {
                            tv_birth_date.setText("");
                        }
                        // Overwritten from the tag field when the user presses save.
                        teacher_tag = userInfoItem.result.tag;
                        educationName = userInfoItem.result.education;
                        work_status_name = userInfoItem.result.work;
                        tv_education.setText(userInfoItem.result.education);
                        et_teacher_unit.setText(userInfoItem.result.school_name);
                        et_teacher_tag.setText(userInfoItem.result.tag);
                        tv_teacher_status.setText(userInfoItem.result.work);
                        // This list backs the experience adapter and is handed to the resume
                        // editor.
                        resume2 = userInfoItem.result.resume;
                        adapter = new PersonalExperienceAdapter(resume2);
                        lv_msg.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Grade list. The names and ids are stored at the same index in two arrays, which the
            // grade dialog relies on to map a choice back to an id.
            case 7:
                gradeListItem = new GradeListItem();
                try {
                    gradeListItem = (GradeListItem) JSON.parseObject(msg.obj.toString(), GradeListItem.class);
                    if ("SUCCESS".equals(gradeListItem.errcode)) {
                        gradeNamesStr = new String[gradeListItem.result.size()];
                        gradeNamesStrId = new String[gradeListItem.result.size()];
                        for (int i = 0; i < gradeListItem.result.size(); i++) {
                            gradeNames.put(gradeListItem.result.get(i).id, gradeListItem.result.get(i).name);
                            gradeNamesStr[i] = gradeListItem.result.get(i).name;
                            gradeNamesStrId[i] = gradeListItem.result.get(i).id;
                        }
                    }
                    // This runs even when errcode is not SUCCESS. In that case the map has no
                    // entry and get returns null.
                    tv_grade.setText(gradeNames.get(userInfoItem.result.grade_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Subject list, parsed with the same item shape as grades. Entries are appended, and
            // the name and id lists stay index-aligned for showSubjectDialog.
            case 8:
                gradeListItem = new GradeListItem();
                try {
                    gradeListItem = (GradeListItem) JSON.parseObject(msg.obj.toString(), GradeListItem.class);
                    if ("SUCCESS".equals(gradeListItem.errcode)) {
                        for (int i = 0; i < gradeListItem.result.size(); i++) {
                            subjectNames.put(gradeListItem.result.get(i).id, gradeListItem.result.get(i).name);
                            subjectListName.add(gradeListItem.result.get(i).name);
                            subjectListId.add(gradeListItem.result.get(i).id);
                        }
                        tv_subject.setText(subjectNames.get(userInfoItem.result.subject_id));
                    } else {
                        ToastUtil.showToast("获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Save result. On success it closes the screen; otherwise it shows the server's
            // errmsg.
            case 39:
                dialog.dismiss();
                registFinishItem = new RegistFinishItem();
                try {
                    registFinishItem = (RegistFinishItem) JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                    if ("SUCCESS".equals(registFinishItem.errcode)) {
                        ToastUtil.showToast("保存成功");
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
    /**
     * Birthday string sent on save. It is either the formatted server value or the date picker's
     * zero-padded year-month-day.
     */
    private String start_time;
    /**
     * sex_name and sex_id are parallel: the index chosen in the sex dialog selects both the label
     * and the code.
     */
    String[] sex_name = new String[] { "男", "女" };
    String[] sex_id = new String[] { "0", "1" };
    private TextView tv_sex, tv_birth_date, tv_rigster_address, tv_address, tv_grade, tv_education, tv_subject,
            tv_teacher_status;
    private int screenWidth;
    private RelativeLayout layout_personal_4;
    private String school_name;
    private String fullname;
    private String province_id;
    private String city_id;
    private String area_id;
    private String HeadImg;
    private String address;
    private String grade_id;
    /**
     * These labels are sent verbatim as "education".
     */
    String[] education_name = new String[] { "高中以下", "高中", "中专/技校", "大专", "本科", "硕士", "博士" };
    String[] work_status = new String[] { "在职老师", "培训老师", "在校学生","其他" };
    /**
     * Used only for the head-image upload; the other requests go through PostUtils.
     */
    private final OkHttpClient client = new OkHttpClient();
    private List<File> files = new ArrayList<>();
    /**
     * Every upload part is labelled with this type, whatever the file's real format.
     */
    private final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private List<String> subjectListName = new ArrayList<>();
    private List<String> subjectListId = new ArrayList<>();
    private List<UserInfoCompleteMsgResumeItem> resume2 = new ArrayList<UserInfoCompleteMsgResumeItem>();
    // 自定义图片的类型和存放路径
    private Uri imageUri;
    /**
     * Camera output file in the root of external storage. The same file is reused for every photo.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/ljlphoto.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_teacher);
        // initLayout also starts the profile fetch; getImagePicker only configures the shared
        // picker.
        initLayout();
        getImagePicker();
    }

    private void initLayout() {
        context = this;
        // Stored login token, or "" if none is stored. The profile fetch and the save both send
        // it.
        token = SPUtils.getString("Token", "");
        iv_head_img = (CircleHeadView) findViewById(R.id.iv_head_img);
        tv_words_num = (TextView) findViewById(R.id.tv_words_num);
        tv_words_num2 = (TextView) findViewById(R.id.tv_words_num2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_words_num.setText(String.valueOf(num));
        tv_words_num2.setText(String.valueOf(num2));
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_detail_address = (EditText) findViewById(R.id.et_detail_address);
        lv_msg = (MyListView) findViewById(R.id.lv_msg);
        et_address = (EditText) findViewById(R.id.et_address);
        // Shown during the load, the save and the upload. Cases 18 and 39 and the upload callbacks
        // dismiss it; the grade and subject cases do not.
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        layout_personal_4 = (RelativeLayout) findViewById(R.id.layout_personal_4);
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birth_date = (TextView) findViewById(R.id.tv_birth_date);
        tv_rigster_address = (TextView) findViewById(R.id.tv_rigster_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        et_intro = (EditText) findViewById(R.id.et_intro);
        et_detail_content = (EditText) findViewById(R.id.et_detail_content);

        layout_teacher_msg_1 = (LinearLayout) findViewById(R.id.layout_teacher_msg_1);
        layout_experience = (LinearLayout) findViewById(R.id.layout_experience);
        layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
        tv_teacher_status = (TextView) findViewById(R.id.tv_teacher_status);
        et_teacher_tag = (EditText) findViewById(R.id.et_teacher_tag);
        et_teacher_unit = (EditText) findViewById(R.id.et_teacher_unit);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        // Uses the activity-managed dialog API. showDialog calls onCreateDialog for DATE_DIALOG
        // the first time and reuses that dialog afterwards.
        View.OnClickListener dateBtnListener = new BtnOnClickListener(DATE_DIALOG);
        layout_personal_4.setOnClickListener(dateBtnListener);
        params_user_info = new HashMap<>();
        params_user_info.put("token", token);
        params_user_setting = new HashMap<>();
        params_grade = new HashMap<>();
        // Both list requests send type "1".
        params_grade.put("type", "1");
        tv_title.setText("个人资料");
        tv_title2.setVisibility(View.INVISIBLE);
        // Shown before the thread starts so it stays visible until the profile message dismisses
        // it.
        dialog.show();
        new GetUserInfoThread().start();
        // Keeps the counter at num minus the length; for example, 150 characters show "50". Past
        // num, it removes the character before the cursor and sets the text back, which runs this
        // watcher again.
        et_intro.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = num - s.length();
                tv_words_num.setText("" + number);
                selectionStart = et_intro.getSelectionStart();
                selectionEnd = et_intro.getSelectionEnd();
                if (wordNum.length() > num) {
                    // Removes the character before the cursor together with any selected range.
                    // For a 201st character typed at the end, only that character goes.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    et_intro.setText(s);
                    et_intro.setSelection(tempSelection);
                }
            }
        });
        // Same limit handling as the intro field, using num2 (500): 480 characters show "20".
        et_detail_content.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = num2 - s.length();
                tv_words_num2.setText("" + number);
                selectionStart = et_detail_content.getSelectionStart();
                selectionEnd = et_detail_content.getSelectionEnd();
                if (wordNum.length() > num2) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    et_detail_content.setText(s);
                    et_detail_content.setSelection(tempSelection);
                }
            }
        });
        tv_edit.setOnClickListener(this);
    }

    /**
     * Dialog id shared by the date row's listener and onCreateDialog.
     */
    private static final int DATE_DIALOG = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Calendar calendar = Calendar.getInstance();
        switch (id) {
        case DATE_DIALOG:
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    String month_;
                    String day;
                    // DatePicker months start at 0, so 1 is added and single digits are
                    // zero-padded. For example, month 2 and day 5 give "-03-05".
                    if (month + 1 < 10) {
                        month_ = "0" + String.valueOf(month + 1);
                    } else {
                        month_ = String.valueOf(month + 1);
                    }
                    if (dayOfMonth < 10) {
                        day = "0" + String.valueOf(dayOfMonth);
                    } else {
                        day = String.valueOf(dayOfMonth);
                    }
                    start_time = year + "-" + month_ + "-" + day;
                    tv_birth_date.setText(start_time);
                }
            };
            dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            break;
        }
        return dialog;
    }

    /**
     * Derives section_id from the shown grade name. The checks run in order and the last match
     * wins, so a name containing both 高 and 年级 gets "8". A name matching none leaves any earlier
     * value in the reused map.
     */
    private void addParams() {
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
        params_user_setting.put("fullname", fullname);
        params_user_setting.put("province_id", province_id);
        params_user_setting.put("city_id", city_id);
        params_user_setting.put("area_id", area_id);
        params_user_setting.put("sex", sexId);
        params_user_setting.put("birthday", start_time);
        // Either the value loaded with the profile or the path returned by the latest upload.
        params_user_setting.put("headimg", HeadImg);
        params_user_setting.put("school_name", et_teacher_unit.getText().toString().trim());
        params_user_setting.put("intro", et_intro.getText().toString());
        params_user_setting.put("grade_id", grade_id);
        params_user_setting.put("subject_id", subjectId);
        params_user_setting.put("education", educationName);
        params_user_setting.put("qq", et_qq.getText().toString().trim());
        // teacher_tag was refreshed from its field just before this call.
        params_user_setting.put("tag", teacher_tag);
        params_user_setting.put("education", educationName);
        params_user_setting.put("work", work_status_name);
        params_user_setting.put("address", et_detail_address.getText().toString().trim());
        // Already URL-encoded, either from the profile load or from the resume editor's result.
        params_user_setting.put("resume", resume);
        params_user_setting.put("content", et_detail_content.getText().toString().trim());
    }

    /**
     * Builds a JSON array with id, start_time, end_time and content for each loaded resume entry.
     * If an exception is thrown, it returns the entries built so far.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_back:
            finish();
            break;
        case R.id.btn_save:
            // Saves only when every check passes. teacher_tag must be read before addParams,
            // because addParams copies the field.
            if (isCheckMsg()) {
                dialog.show();
                address = et_address.getText().toString();
                teacher_tag = et_teacher_tag.getText().toString().trim();
                addParams();
                new SaveSettingThread().start();
            }
            break;
        case R.id.layout_personal_1:
            selectImgDialog();
            break;
        case R.id.layout_personal_3:
            showSingleChoiceDialog();
            break;
        case R.id.layout_personal_8:
            showSingleChoiceDialog2();
            break;
        case R.id.layout_personal_9: // 选科目
            showSubjectDialog();
            break;
        case R.id.layout_personal_10: // 学历
            showEducationDialog();
            break;
        case R.id.layout_personal_13:
            showWorkStatusDialog();
            break;
        // Passes the current list to the resume editor; its result comes back under request code
        // 88.
        case R.id.tv_edit:
            Intent intent_resume = new Intent(context, AddPersonalResumeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("resume", (Serializable) resume2);
            intent_resume.putExtras(bundle);
            startActivityForResult(intent_resume, 88);
        default:
            break;
        }
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. The pickers'
     * prompts are compared literally, and the education and status fields are checked for empty
     * text.
     */
    private boolean isCheckMsg() {
        boolean isB = false;
        if ("".equals(et_nick_name.getText().toString().trim())) {
            ToastUtil.showToast("请填写昵称");
        } else if ("请选择性别".equals(tv_sex.getText().toString())) {
            ToastUtil.showToast("请选择性别");
        } else if ("请选择出生日期".equals(tv_birth_date.getText().toString())) {
            ToastUtil.showToast("请选择出生日期");
        } else if ("请选择就读年级".equals(tv_grade.getText().toString())) {
            ToastUtil.showToast("请选择就读年级");
        } else if ("请选择科目".equals(tv_subject.getText().toString())) {
            ToastUtil.showToast("请选择科目");
        } else if ("".equals(tv_education.getText().toString()))
            ToastUtil.showToast("请选择学历");
        else if ("".equals(et_teacher_unit.getText().toString().trim())) {
            ToastUtil.showToast("请填写您所在的单位或学校");
        } else if ("".equals(et_teacher_tag.getText().toString().trim()))
            ToastUtil.showToast("请填老师标签");
        else if ("".equals(tv_teacher_status.getText().toString().trim())) {
            ToastUtil.showToast("请选择状态");
        } else if ("".equals(et_qq.getText().toString().trim())) {
            ToastUtil.showToast("请输入qq号");
        } else {
            isB = true;
        }
        return isB;
    }

    String[] gradeNamesStr;
    String[] gradeNamesStrId;

    /**
     * Any result other than RESULT_CANCELED reaches the switch; super is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
            // Area picker result: the three ids used on save, plus the display text.
            case 10:
                province_id = data.getStringExtra("areaId1");
                city_id = data.getStringExtra("areaId2");
                area_id = data.getStringExtra("areaId3");
                tv_address.setText(data.getStringExtra("address"));
                break;
            case 26: // 调用相册
                // Accepted only with the picker's RESULT_CODE_ITEMS. The first image is previewed
                // and queued, then uploaded.
                if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    Bitmap bm = BitmapFactory.decodeFile(images.get(0).path);
                    iv_head_img.setImageBitmap(bm);
                    mImgUrls.add(images.get(0).path);
                    dialog.show();
                    uploadImg();
                } else {
                    ToastUtil.showToast("没有数据");
                }
                break;
            // imageUri was set just before the camera was launched. Any exception is swallowed,
            // which skips the upload.
            case CODE_CAMERA_REQUEST: // 调用相机拍照
                if (imageUri != null) {
                    try {
                        Bitmap photoBmp = PhotoUtils.getBitmapFormUri(context, imageUri);
                        iv_head_img.setImageBitmap(photoBmp);
                        String path;
                        if (android.os.Build.VERSION.SDK_INT >= 24) {
                            // 适配android 7系统拍照的适合做的操作
                            path = PhotoUtils.getFPUriToPath(context, imageUri);
                        } else {
                            path = imageUri.toString();
                            path = path.replace("file://", "");
                        }
                        mImgUrls.add(path);
                        dialog.show();
                        uploadImg();
                    } catch (Exception e) {
                    }
                }
                break;
            // Stores the edited resume both as the encoded string for saving and as the list for
            // display. A new adapter is set so the list shows the returned entries.
            case 88:
                try {
                    resume = URLEncoder.encode(data.getStringExtra("resume"), "UTF-8");
                    resume2 = (List<UserInfoCompleteMsgResumeItem>) data.getSerializableExtra("resumeObj");
                    adapter.notifyDataSetChanged();
                    adapter = new PersonalExperienceAdapter(resume2);
                    lv_msg.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Square crop box the width of the screen minus 80 px; for example, 1080 gives 1000 by 1000.
     * Single selection, with no camera tile.
     */
    private void getImagePicker() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels - 80;
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader()); // 设置图片加载器
        imagePicker.setSelectLimit(1); // 选中数量限制
        imagePicker.setMultiMode(false); // 是否是多选模式
        imagePicker.setCrop(true); // 是否裁剪
        imagePicker.setFocusWidth(screenWidth); // 裁剪框的宽度，单位像素
        imagePicker.setFocusHeight(screenWidth); // 裁剪框的高度，单位像素
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); // 裁剪框的形状
        imagePicker.setShowCamera(false);
    }

    /**
     * Action sheet with two choices: the camera through autoObtainCameraPermission, or the gallery
     * grid under request code 26.
     */
    private void selectImgDialog() {
        new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.COLOR_Selc,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {

                        autoObtainCameraPermission();

                    }

                }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.COLOR_Selc,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent_user_head = new Intent(context, ImageGridActivity.class);
                        startActivityForResult(intent_user_head, 26);
                    }
                }).show();
    }

    private void autoObtainCameraPermission() {
        if (hasSdcard()) {
            imageUri = Uri.fromFile(fileUri);
            // 通过FileProvider创建一个content类型的Uri
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(PersonalDataTeacherActivity.this,
                        "com.edu.ljl.kt.fileprovider", fileUri);
            }

            PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
        } else {
            ToastUtil.showToast("设备没有SD卡！");
        }
    }

    /**
     * True only for Environment.MEDIA_MOUNTED. A read-only mount returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the managed dialog whose id is passed in.
     */
    private class BtnOnClickListener implements View.OnClickListener {
        private int dialogId = 0;

        public BtnOnClickListener(int dialogId) {
            this.dialogId = dialogId;
        }

        @Override
        public void onClick(View view) {
            PersonalDataTeacherActivity.this.showDialog(dialogId);
        }
    }

    /**
     * If the post throws, no message is sent, so the subject lists stay empty.
     */
    private class GetSubjectThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 8;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.SUBJECT_LIST_URL,
                        params_grade);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the post throws, no message is sent, so gradeNamesStr stays null.
     */
    private class GetGradeThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 7;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GRADE_LIST_URL,
                        params_grade);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ImagePicker imagePicker;

    /**
     * Builds a multipart form with one "image" part for each queued path, plus the token, and
     * sends it asynchronously. On failure the queue is kept, so the next upload sends the old
     * paths as well.
     */
    private void uploadImg() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The files are rebuilt from the paths each time.
        files.clear();
        for (int i = 0; i < mImgUrls.size(); i++) {
            files.add(new File(mImgUrls.get(i)));
        }
        for (int i = 0; i < files.size(); i++) {
            File file;
            file = files.get(i);
            if (file != null) {
                RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, file);
                String filename = file.getName();
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                builder.addFormDataPart("image", filename, body);
            }
        }
        builder.addFormDataPart("token", SPUtils.getString("Token", ""));
        MultipartBody requestBody = builder.build();
        // 构建请求

        Request request = new Request.Builder().url(Constants.UPLOAD_IMAGE_URL)// 地址
                .post(requestBody)// 添加请求体
                .build();
        // OkHttp runs these callbacks on a background thread, not on the main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                mImgUrls.clear();
                uploadImageItem = new UploadImageItem();
                try {
                    // The body can be read only once; its result becomes the new HeadImg.
                    uploadImageItem = (UploadImageItem) JSON.parseObject(response.body().string(),
                            UploadImageItem.class);
                    HeadImg = uploadImageItem.result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sex choice; index 0 is preselected whatever the current value is.
     */
    private void showSingleChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataTeacherActivity.this);
        // 添加列表
        builder.setSingleChoiceItems(sex_name, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 在这里添加点击事件
                tv_sex.setText(sex_name[which]);
                sexId = sex_id[which];
                dialog.dismiss();
            }
        });
        // 创建列表对话框
        AlertDialog dialog = builder.create();
        // 展示对话框
        dialog.show();
    }

    /**
     * Education choice; the label is both shown and stored for saving.
     */
    private void showEducationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataTeacherActivity.this);
        // 添加列表
        builder.setSingleChoiceItems(education_name, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 在这里添加点击事件
                tv_education.setText(education_name[which]);
                educationName = education_name[which];
                dialog.dismiss();
            }
        });
        // 创建列表对话框
        AlertDialog dialog = builder.create();
        // 展示对话框
        dialog.show();
    }

    /**
     * Work-status choice; the label is both shown and stored for saving.
     */
    private void showWorkStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataTeacherActivity.this);
        // 添加列表
        builder.setSingleChoiceItems(work_status, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 在这里添加点击事件
                tv_teacher_status.setText(work_status[which]);
                work_status_name = work_status[which];
                dialog.dismiss();
            }
        });
        // 创建列表对话框
        AlertDialog dialog = builder.create();
        // 展示对话框
        dialog.show();
    }

    /**
     * Grade choice, read from the arrays the grade message builds. It maps the chosen index back
     * to grade_id.
     */
    private void showSingleChoiceDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataTeacherActivity.this);
        // 添加列表
        builder.setSingleChoiceItems(gradeNamesStr, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 在这里添加点击事件
                tv_grade.setText(gradeNamesStr[which]);
                grade_id = gradeNamesStrId[which];
                dialog.dismiss();
            }
        });
        // 创建列表对话框
        AlertDialog dialog = builder.create();
        // 展示对话框
        dialog.show();
    }

    /**
     * Subject choice; the chosen index selects both the name and the id.
     */
    private void showSubjectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataTeacherActivity.this);
        // 添加列表
        builder.setSingleChoiceItems(subjectListName.toArray(new String[subjectListName.size()]), 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 在这里添加点击事件
                tv_subject.setText(subjectListName.get(which));
                subjectId = subjectListId.get(which);
                dialog.dismiss();
            }
        });
        // 创建列表对话框
        AlertDialog dialog = builder.create();
        // 展示对话框
        dialog.show();
    }

    /**
     * Posts params_user_setting. If the post throws, no message is sent and the progress dialog
     * stays up.
     */
    private class SaveSettingThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 39;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.SAVE_USER_COMPLETE_MSG_URL,
                        params_user_setting);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the profile with the token and sends the response under code 18.
     */
    private class GetUserInfoThread extends Thread {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 18;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_COMPLETE_INFO_URL,
                    params_user_info);
            handler.sendMessage(msg);
        }
    }

    /**
     * Lists the resume entries. Each row shows the first 10 characters of the start and end times
     * and the entry's content.
     */
    class PersonalExperienceAdapter extends BaseAdapter {

        /**
         * The adapter keeps the list it was given; reassigning the outer field does not change it.
         */
        List<UserInfoCompleteMsgResumeItem> resume2;

        public PersonalExperienceAdapter(List<UserInfoCompleteMsgResumeItem> resume22) {
            resume2 = resume22;
        }

        @Override
        public int getCount() {
            return resume2.size();
        }

        @Override
        public Object getItem(int position) {
            return resume2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row's holder is reused, so the views are looked up only once per inflated
            // row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.list_teacher_experience_item, null);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A time string shorter than 10 characters throws StringIndexOutOfBoundsException.
            viewHolder.tv_time.setText(resume2.get(position).start_time.substring(0, 10) + " 至 "
                    + resume2.get(position).end_time.substring(0, 10));
            viewHolder.tv_content.setText(resume2.get(position).content);
            return convertView;
        }

        /**
         * Caches the two text views of a row.
         */
        class ViewHolder {

            TextView tv_time;
            TextView tv_content;

        }

    }
}
