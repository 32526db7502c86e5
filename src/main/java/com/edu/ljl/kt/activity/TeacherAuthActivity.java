/*
 * Lets a user apply for teacher certification and shows the state of an application already made.
 * On creation a background thread posts the token and type to the auth-query URL, and the handler
 * either shows the stored certificate images read-only, with the application status on the commit
 * button, or shows the upload layout. Each of the two image slots opens the image picker, previews
 * the chosen file and uploads it at once with an OkHttp multipart request. Each successful upload
 * records the server path in uploadPicUrl2. Commit joins those paths with commas and posts them on
 * another background thread, and the handler closes the screen when the server answers SUCCESS.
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
import android.widget.Button;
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
 * 老师认证
 */
public class TeacherAuthActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private ImageView iv_pic_1_teacher,iv_pic_2_teacher,iv_add_1_teacher,iv_add_2_teacher;
    private TextView tv_title,tv_title2;
    private Button btn_commit;
    /**
     * Slot one (request code 24): the picker's result list, and the local path waiting to be
     * uploaded, which is cleared when the upload response arrives.
     */
    private ArrayList<ImageItem> images2 = new ArrayList<>();
    private List<String> mImgUrls2 = new ArrayList<>();
    /**
     * Slot two (request code 25), kept the same way as slot one.
     */
    private ArrayList<ImageItem> images3 = new ArrayList<>();
    private List<String> mImgUrls3 = new ArrayList<>();
    /**
     * Body of the commit request, filled by addParams with the token and the comma-joined file
     * paths; the map is reused and its keys overwritten on each commit.
     */
    private Map<String,String> params;
    /**
     * Body of the request that loads an existing application, built once in initLayout.
     */
    private Map<String,String> params_auth_teacher;
    /**
     * One client serves both slots' uploads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every image part is sent with this type, whatever the picked file's real format.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private RegistFinishItem registFinishItem;
    private UploadImageItem uploadImageItem;
    private MyProgressDialog dialog;
    /**
     * Server paths from both slots' successful uploads; commit refuses to send while it is empty.
     */
    private List<String> uploadPicUrl2 = new ArrayList<>();
    /**
     * The path that each slot's latest upload added to uploadPicUrl2.
     */
    private String slotPicUrl2, slotPicUrl3;
    private MyGridView gv_pic;
    private ImgLoadUtil imgLoadUtil;
    private TeacherAuthPicAdapter adapter;
    private ImagePicker imagePicker;
    /**
     * Display width less 80 pixels, used as a square crop focus; e.g. 1080 px wide gives a 1000 x
     * 1000 focus.
     */
    private int screenWidth;
    private LinearLayout layout_teacher_auth;
    private AuthItem authItem;

    /**
     * 获取认证数据
     */
    private static final int GET_TEACHER_AUTH_SUCCESS = 113;
    /**
     * 老师认证
     */
    private static final int TEACHER_VERIFY = 70;
    /**
     * Comma-joined paths sent by the latest commit.
     */
    private String fileAddress;


    /**
     * Created with no looper argument, so it is bound to the thread that creates the activity; the
     * two background threads post their raw response strings here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TEACHER_VERIFY :
                    // Dismissed before parsing, so the spinner closes even when the response
                    // cannot be parsed.
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        // A parse error only prints a stack trace and the screen stays open; on
                        // SUCCESS the activity finishes, otherwise the server's errmsg is shown.
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)){
                            ToastUtil.showToast("提交成功");
                            finish();
                        }else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_TEACHER_AUTH_SUCCESS:
                    dialog.dismiss();
                    authItem = new AuthItem();
                    try {
                        authItem = JSON.parseObject(msg.obj.toString(), AuthItem.class);
                        // A non-SUCCESS errcode changes nothing, so the layout stays as inflated
                        // and no message is shown.
                        if ("SUCCESS".equals(authItem.errcode)){
                            // A non-null result means an application exists: the grid shows its
                            // images and the upload layout is hidden; a null result shows the
                            // upload layout instead.
                            if (authItem.result != null){
                                layout_teacher_auth.setVisibility(View.GONE);
                                gv_pic.setVisibility(View.VISIBLE);
                                // The file field is URL-decoded and then split on commas, e.g.
                                // "/a.png,/b.png" gives two paths. Commit allows one certificate,
                                // so the second slot is filled only when a second path is there.
                                String[] imageUrl = URLDecoder.decode(authItem.result.file, "utf-8").split(",");
                                iv_add_1_teacher.setVisibility(View.GONE);
                                iv_add_2_teacher.setVisibility(View.GONE);
                                // Stored paths are relative and are prefixed with Constants.URL
                                // before loading.
                                ImgLoadUtil.displayEspImage(Constants.URL + imageUrl[0] , iv_pic_1_teacher, 2);
                                if (imageUrl.length > 1) {
                                    ImgLoadUtil.displayEspImage(Constants.URL + imageUrl[1] , iv_pic_2_teacher, 2);
                                }
                                adapter = new TeacherAuthPicAdapter(context,imageUrl);
                                gv_pic.setAdapter(adapter);
                                // Disabling both slots stops onClick from opening the picker, so
                                // an existing application's images cannot be replaced from this
                                // screen.
                                iv_pic_1_teacher.setEnabled(false);
                                iv_pic_2_teacher.setEnabled(false);
                                // Statuses "3", "2" and "1" each set their own label and disable
                                // the greyed commit button; any other status leaves commit enabled
                                // with its layout text.
                                if ("3".equals(authItem.result.status)){
                                    btn_commit.setText("审核中");
                                    btn_commit.setEnabled(false);
                                    btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
                                }
                                if ("2".equals(authItem.result.status)){
                                    btn_commit.setText("拒绝");
                                    btn_commit.setEnabled(false);
                                    btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
                                }
                                if ("1".equals(authItem.result.status)){
                                    btn_commit.setText("已认证");
                                    btn_commit.setEnabled(false);
                                    btn_commit.setBackgroundColor(Color.parseColor("#CCCCCC"));
                                }
                            }else {
                                gv_pic.setVisibility(View.GONE);
                                layout_teacher_auth.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Rebuilt from the pending local paths on every upload of the matching slot.
     */
    private List<File> files2 = new ArrayList<>();
    private List<File> files3 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_auth);
        initLayout();
        // Configures the shared picker singleton before any slot can be tapped.
        getImagePicker();
    }

    /**
     * 获取ImagePicker对象
     */
    private void getImagePicker(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels - 80;
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // Single selection without cropping, so the returned list holds one item, which
        // onActivityResult reads at index 0.
        imagePicker.setSelectLimit(1);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
        imagePicker.setFocusWidth(screenWidth);
        imagePicker.setFocusHeight(screenWidth);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setShowCamera(true);
    }
    /**
     * 初始化布局
     */
    private void initLayout(){
        context = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        imgLoadUtil = ImgLoadUtil.getInstance();
        params = new HashMap<String, String>();
        params_auth_teacher = new HashMap<String,String>();
        params_auth_teacher.put("type","1");
        // The token is read once here for the auth query; commits and uploads read it again from
        // SPUtils.
        params_auth_teacher.put("token", SPUtils.getString("Token",""));
        dialog = new MyProgressDialog(context,R.style.CustomProgressDialog);
        dialog.setMsg("正在加载数据...");
        gv_pic = (MyGridView) findViewById(R.id.gv_pic);
        iv_pic_1_teacher = (ImageView) findViewById(R.id.iv_pic_1_teacher);
        iv_pic_2_teacher = (ImageView) findViewById(R.id.iv_pic_2_teacher);
        iv_add_1_teacher = (ImageView) findViewById(R.id.iv_add_1_teacher);
        iv_add_2_teacher = (ImageView) findViewById(R.id.iv_add_2_teacher);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        layout_teacher_auth = (LinearLayout) findViewById(R.id.layout_teacher_auth);
        tv_title.setText("老师资格认证");
        tv_title2.setVisibility(View.INVISIBLE);
        // Shown before the query starts; the GET_TEACHER_AUTH_SUCCESS branch of the handler
        // dismisses it.
        dialog.show();
        new Thread(new GetTeacherAuthThread()).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_commit:
                // The message is set before validation, but the dialog is shown only once at least
                // one upload has succeeded; with none, a toast is shown and nothing is sent.
                dialog.setMsg("正在提交数据...");
                if (uploadPicUrl2.size() == 0){
                    ToastUtil.showToast("请上传老师资质");
                    return;
                }
                // Joins with commas to match the split in the handler, e.g. ["/a.png", "/b.png"]
                // becomes "/a.png,/b.png".
                fileAddress = StringUtils.join(uploadPicUrl2, ",");
                addParams(fileAddress);
                dialog.show();
                new TeacherVerifyThread().start();
                break;
            case R.id.iv_pic_1_teacher:
                Intent intent_pic_1_teacher = new Intent(context, ImageGridActivity.class);
                // Request codes 24 and 25 tell onActivityResult which slot the picked image
                // belongs to.
                startActivityForResult(intent_pic_1_teacher, 24);
                break;
            case R.id.iv_pic_2_teacher:
                Intent intent_pic_2_teacher = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent_pic_2_teacher, 25);
                break;
        }
    }

    /**
     * 拼接老师认证参数
     * @param fileAddress
     */
    private void addParams(String fileAddress){
        // Token is taken fresh on each commit, overwriting the previous value.
        params.put("token",SPUtils.getString("Token",""));
        params.put("file",fileAddress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored silently; any other result code than RESULT_CODE_ITEMS, or
        // missing data, shows a toast.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 24:
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        // The picker returns its selection under this key; the select limit of 1
                        // makes index 0 the only item.
                        images2 = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        // The local preview is set before the upload, so it shows even if the
                        // upload fails.
                        iv_pic_1_teacher.setImageBitmap(BitmapFactory.decodeFile(images2.get(0).path));
                        mImgUrls2.add(images2.get(0).path);
                        iv_add_1_teacher.setVisibility(View.GONE);
                        dialog.setMsg("正在上传图片...");
                        dialog.show();
                        uploadImg2();
                    }
                    else {
                        ToastUtil.showToast("没有数据");
                    }
                    break;
                case 25:
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        images3 = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        iv_pic_2_teacher.setImageBitmap(BitmapFactory.decodeFile(images3.get(0).path));
                        iv_add_2_teacher.setVisibility(View.GONE);
                        mImgUrls3.add(images3.get(0).path);
                        dialog.setMsg("正在上传图片...");
                        dialog.show();
                        uploadImg3();
                    }
                    else {
                        ToastUtil.showToast("没有数据");
                    }
                    break;
            }
        }
        // Runs after the slot handling, for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传第一张资质图片
     */
    private void uploadImg2(){
        // Sends each pending file as an "image" part plus a token field to UPLOAD_IMAGE_URL. The
        // call is asynchronous, so this returns at once and the response is handled in the
        // callback.
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Cleared first, so the parts match exactly the current pending paths.
        files2.clear();
        for (int i=0;i<mImgUrls2.size();i++){
            files2.add(new File(mImgUrls2.get(i)));
        }
        for (int j = 0; j < files2.size(); j++) { // 添加图片
            File file = files2.get(j);
            if (file != null) {
                builder.addFormDataPart("image",
                        file.getName(),
                        RequestBody.create(MEDIA_TYPE_PNG, file));
            }
        }

        builder.addFormDataPart("token",SPUtils.getString("Token",""));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(Constants.UPLOAD_IMAGE_URL)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure, or a refused upload below, nothing is added to uploadPicUrl2, so
                // this image does not count toward commit.
                dialog.dismiss();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                // The pending path is dropped whether or not the server accepted the image.
                mImgUrls2.clear();
                uploadImageItem = new UploadImageItem();
                try {
                    // Appends the server path from result. A parse failure or a refused upload
                    // leaves the list unchanged.
                    uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);
                    if ("SUCCESS".equals(uploadImageItem.errcode)) {
                        // A new pick for this slot replaces the path of its earlier one.
                        uploadPicUrl2.remove(slotPicUrl2);
                        slotPicUrl2 = uploadImageItem.result;
                        uploadPicUrl2.add(slotPicUrl2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传第二张资质图片
     */
    private void uploadImg3(){
        // Same upload as uploadImg2, but for slot two's pending path, tracked with slotPicUrl3;
        // both slots write into the one uploadPicUrl2 list.
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        files3.clear();
        for (int i=0;i<mImgUrls3.size();i++){
            files3.add(new File(mImgUrls3.get(i)));
        }
        for (int j = 0; j < files3.size(); j++) { // 添加图片
            File file = files3.get(j);
            if (file != null) {
                builder.addFormDataPart("image",
                        file.getName(),
                        RequestBody.create(MEDIA_TYPE_PNG, file));
            }
        }

        builder.addFormDataPart("token",SPUtils.getString("Token",""));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(Constants.UPLOAD_IMAGE_URL)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                mImgUrls3.clear();
                uploadImageItem = new UploadImageItem();
                try {
                    uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);
                    if ("SUCCESS".equals(uploadImageItem.errcode)) {
                        // Replaces only slot two's earlier path, leaving slot one's entry in
                        // place.
                        uploadPicUrl2.remove(slotPicUrl3);
                        slotPicUrl3 = uploadImageItem.result;
                        uploadPicUrl2.add(slotPicUrl3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the auth query on this worker thread, which blocks until the response arrives, then
     * passes the response string to the handler.
     */
    private class GetTeacherAuthThread implements Runnable{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = GET_TEACHER_AUTH_SUCCESS;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_URL, params_auth_teacher);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the commit on this worker thread; if sendPostMsg throws, only the stack trace is
     * printed and no message reaches the handler.
     */
    private class TeacherVerifyThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = TEACHER_VERIFY;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.TEACHER_AUTH_URL,params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
