/*
 * Lets a signed-in user write a forum post with a category, a title, a body of at most 200
 * characters and one picture, then submits it. On creation two worker threads fetch the user's
 * real-name verification status and the category list. Their replies reach the main thread through
 * the handler, which sets isPost and fills the category arrays. Picking a picture uploads it at
 * once with OkHttp and keeps the returned address in fileAddress. The commit button validates the
 * form and isPost, copies the fields into params and publishes on another thread, whose reply the
 * handler reports before closing the screen.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.image.CropImageView;
import com.edu.ljl.kt.activity.image.GlideImageLoader;
import com.edu.ljl.kt.activity.image.ImageGridActivity;
import com.edu.ljl.kt.activity.image.ImageItem;
import com.edu.ljl.kt.activity.image.ImagePicker;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CateListItem;
import com.edu.ljl.kt.bean.IdCardAuthItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.UploadImageItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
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

/**
 * 发帖的页面
 */
public class PostActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImgLoadUtil imgLoadUtil;

    private TextView tv_title, tv_title2, tv_type, tv_words_num;
    private ImageView iv_pic;
    private ImageView iv_add;
    private EditText et_title, et_info;
    private Button btn_commit;

    private MyProgressDialog dialog;        // 进度条ProgressDialog
    private String name;                    // 标题
    private String info;                    // 内容
    private String pid;                     // 分类ID

    private Map<String, String> params;     // 提交帖子的参数
    private Map<String, String> params_auth;    // 认证的参数
    private IdCardAuthItem idCardAuthItem;  // 判断当前用户是否认证成功 认证成功，则可以发帖
    private RegistFinishItem registFinishItem;  // 发帖的结果
    private UploadImageItem uploadImageItem;    // 上传图片的结果

    private Map<String, String> paramsCateList; // 帖子分类列表的参数
    private CateListItem cateListItem;          // 帖子分类的结果
    private List<String> cateListName = new ArrayList<>();  // 分类名称list
    private List<String> cateListId = new ArrayList<>();    // 分类id
    /**
     * Array copies of cateListName and cateListId, built by the handler so the single-choice
     * dialog can use them; index i of both arrays describes the same category, and both stay null
     * until the category reply has been parsed.
     */
    String cateNames[], cateIds[];  // 转成String 对象，才能用于单列表的展示

    /**
     * Address returned by the image upload and sent as the file parameter; it stays null if no
     * picture was uploaded or the reply could not be parsed.
     */
    private String fileAddress;             // 上传的文件地址

    /**
     * Upper limit on the body length, also used as the starting value of the remaining-characters
     * counter.
     */
    private int num = 200;      // 帖子内容文字限制:200字

    // 图片选择器
    private ImagePicker imagePicker;
    private ArrayList<ImageItem> images = new ArrayList<>();    // 选中图片list
    private List<String> mImgUrls = new ArrayList<>();          // 待上传的图片路径

    private final OkHttpClient client = new OkHttpClient(); // okhttp client
    private List<String> uploadPicUrl = new ArrayList<>();  // 上传成功后的图片地址

    private int screenWidth;
    /**
     * Written only by the verification reply; while it is false isCheckMsg refuses to submit.
     */
    private boolean isPost = false; // 是否允许发帖：默认为false
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Runs on the main thread and dispatches on the what codes set by the three worker threads: 47
     * for the publish reply, 38 for verification and 36 for the category list. Parsing errors are
     * printed and otherwise ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 发帖结果
                case 47:
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        // On SUCCESS the server's result text is shown and the screen closes;
                        // otherwise errmsg is shown and the form stays open for another try.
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
                // 认证信息
                case 38:
                    dialog.dismiss();
                    idCardAuthItem = new IdCardAuthItem();
                    try {
                        idCardAuthItem = JSON.parseObject(msg.obj.toString(), IdCardAuthItem.class);
                        // Only a SUCCESS reply changes isPost: status 1 enables posting, status 3
                        // or a null result disables it, and any other status leaves the flag
                        // unchanged.
                        if ("SUCCESS".equals(idCardAuthItem.errcode)) {
                            // 如果没有认证过，则不能发帖
                            if (idCardAuthItem.result != null) {
                                if ("3".equals(idCardAuthItem.result.status)) {
                                    isPost = false;
                                }
                                if ("2".equals(idCardAuthItem.result.status)) {
                                }
                                if ("1".equals(idCardAuthItem.result.status)) {
                                    isPost = true;
                                }
                            } else {
                                isPost = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 36:
                    cateListItem = new CateListItem();
                    try {
                        cateListItem = JSON.parseObject(msg.obj.toString(), CateListItem.class);
                        if ("SUCCESS".equals(cateListItem.errcode)) {
                            // An extra entry 全部 with id 0 goes first so names and ids stay
                            // aligned; with two server categories both arrays end up with three
                            // entries.
                            cateListName.add("全部");
                            cateListId.add("0");
                            for (int i = 0; i < cateListItem.result.size(); i++) {
                                // 帖子分类的name
                                cateListName.add(cateListItem.result.get(i).name);
                                // 帖子分类的id
                                cateListId.add(cateListItem.result.get(i).id);
                            }
                            // 转成String对象，单列表方法中有用
                            cateNames = cateListName.toArray(new String[cateListName.size()]);
                            cateIds = cateListId.toArray(new String[cateListId.size()]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message);

        initLayout();
        // 获取屏幕宽度
        getImagePicker();
    }

    private void getImagePicker() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The focus frame is a square whose side is the screen width less 80 pixels, so a
        // 1080-pixel-wide screen gives 1000 by 1000.
        screenWidth = dm.widthPixels - 80;

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // Single image, no multi-select and no cropping, so onActivityResult only ever needs the
        // first returned item.
        imagePicker.setSelectLimit(1);  //限制选中图片的张数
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
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_words_num = (TextView) findViewById(R.id.tv_words_num);
        imgLoadUtil = ImgLoadUtil.getInstance();
        params = new HashMap<>();
        params_auth = new HashMap<>();
        tv_words_num.setText("" + num);
        params_auth.put("type", "0");
        // Both the verification and category requests carry the Token string read through SPUtils,
        // or an empty string if none is stored.
        params_auth.put("token", SPUtils.getString("Token", ""));
        paramsCateList = new HashMap<>();
        paramsCateList.put("token", SPUtils.getString("Token", ""));
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("正在提交数据...");

        et_title = (EditText) findViewById(R.id.et_title);
        et_info = (EditText) findViewById(R.id.et_info);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        tv_title.setText("发 帖");
        tv_title2.setVisibility(View.INVISIBLE);

        // Both requests start as soon as the views exist; until their replies arrive cateNames is
        // null and isPost stays false.
        new GetUserAuthThread().start();
        new GetCateListThread().start();

        iv_pic.setOnClickListener(this);
        // 帖子的内容，限制字数
        et_info.addTextChangedListener(new TextWatcher() {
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
                // The counter shows num minus the current length, so 180 characters shows 20 and
                // an over-long text briefly shows a negative number.
                int number = num - s.length();
                tv_words_num.setText("" + number);
                selectionStart = et_info.getSelectionStart();
                selectionEnd = et_info.getSelectionEnd();
                // Past the limit, the character before the cursor is removed and the cursor moves
                // back one, e.g. a 201st character typed at the end is dropped and the cursor sits
                // at 200. Calling setText fires this watcher again, so a long paste is trimmed one
                // character per pass until it fits.
                if (wordNum.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    et_info.setText(s);
                    et_info.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 添加图片
            case R.id.iv_pic:
                Intent intent_pic = new Intent(context, ImageGridActivity.class);
                // Request code 22 ties this launch to the matching branch in onActivityResult.
                startActivityForResult(intent_pic, 22);
                break;

            case R.id.layout_back:
                finish();
                break;
            // 发帖的按钮
            case R.id.btn_commit:
                // Parameters are assembled only after validation; pid comes from the category
                // dialog and file from the last upload, so either can be null here.
                if (isCheckMsg()) {

                    params.put("token", SPUtils.getString("Token", ""));
                    params.put("title", name);
                    params.put("content", info);
                    params.put("pid", pid);
                    params.put("file", fileAddress);
                    dialog.show();
                    new PostThread().start();
                }
                break;
            // 帖子分类
            case R.id.layout_cate_type:
                // The dialog lists the arrays filled by the category reply.
                showSingleChoiceDialog2();
                break;
        }
    }

    /**
     * 单列表Dialog AlertDialog,点击列表后，就消失
     */
    private void showSingleChoiceDialog2() {
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
        // 第一个参数指定展示的数据，
        // 第二个参数指定默认选中第0项(若不想默认选中则指定-1)，
        // 第三个参数指定监听器
        singleChoiceDialog.setSingleChoiceItems(cateNames, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_type.setText(cateNames[which]);
                pid = cateIds[which];
                dialog.dismiss();
            }
        });
        AlertDialog dialog = singleChoiceDialog.create();
        dialog.show();

    }

    /**
     * Checks category, title, body and verification in that order and toasts the first failure;
     * returns true only when all pass. The category counts as unchosen while tv_type still reads
     * 选择分类, and trimming makes whitespace-only title or body count as empty.
     */
    private boolean isCheckMsg() {
        name = et_title.getText().toString().trim();
        info = et_info.getText().toString().trim();

        if ("选择分类".equals(tv_type.getText().toString())) {
            ToastUtil.showToast("请选择帖子分类");
        } else if ("".equals(name)) {
            ToastUtil.showToast("请填写标题");
        } else if ("".equals(info)) {
            ToastUtil.showToast("请填写内容");
        } else if (!isPost) {
            ToastUtil.showToastLong("需要实名认证成功后,才能发帖");
            return false;
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 22:
                    // ImagePicker.RESULT_CODE_ITEMS marks a returned selection; only the first
                    // item is shown and queued for upload.
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        iv_pic.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
                        // 记录选中图片的路径
                        mImgUrls.add(images.get(0).path);
                        iv_add.setVisibility(View.GONE);
                        // The progress dialog stays up until an upload callback dismisses it.
                        dialog.show();
                        // 上传图片
                        uploadImg();
                    } else {
                        ToastUtil.showToast("没有数据");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<File> files = new ArrayList<>();

    private void uploadImg() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // files is rebuilt from mImgUrls on each call; mImgUrls is emptied only when a response
        // arrives, so after a failed upload the old path is sent again with the next pick.
        files.clear();
        for (int i = 0; i < mImgUrls.size(); i++) {
            files.add(new File(mImgUrls.get(i)));
        }
        for (int j = 0; j < files.size(); j++) {
            if (files.get(j) != null) {
                // Every file becomes a form part named image declared as PNG, and the token is
                // added as a plain field after them.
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
        // enqueue runs the request asynchronously and the callbacks fire on OkHttp's own threads,
        // not through the handler.
        client.newCall(request).enqueue(new Callback() {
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
                    // The reply's result field holds the stored image address; it becomes
                    // fileAddress for the next commit and is also appended to uploadPicUrl.
                    uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);
                    // 获取result的值
                    fileAddress = uploadImageItem.result;
                    uploadPicUrl.add(uploadImageItem.result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 获取实名认证的信息，status为1时允许发帖，为3时不允许
    private class GetUserAuthThread extends Thread {
        @Override
        public void run() {
            // PostUtils.sendPostMsg runs here, off the main thread, and its reply text is handed
            // to the handler under code 38.
            Message msg = Message.obtain();
            msg.what = 38;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_URL, params_auth);
            handler.sendMessage(msg);
        }
    }

    // 发帖
    private class PostThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // On an exception the stack trace is printed and no message reaches the handler, so
            // the progress dialog shown by onClick is not dismissed here.
            msg.what = 47;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.POST_PUBLISH_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取帖子分类列表
    private class GetCateListThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            // The reply is passed to the handler under code 36; on an exception nothing is sent
            // and the category arrays stay null.
            msg.what = 36;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_CATE_LIST_URL, paramsCateList);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
