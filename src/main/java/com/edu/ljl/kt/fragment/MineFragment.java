/*
 * Builds the "mine" tab: it shows the user's account figures, profile, counts and either a student
 * or a teacher menu, and sends each tapped row to another screen. Login state comes from the
 * stored Token and the mode comes from the stored Switch value. initLayout and onResume read both,
 * copy the token into the request parameter maps and start background threads. Each thread calls
 * PostUtils.sendPostMsg and hands the raw reply to the handler as a Message whose what code picks
 * the case that parses it and updates views and shared fields such as balance, profit and
 * userInfoItem. Changing the avatar runs from a camera or gallery pick, through onActivityResult,
 * to an OkHttp multipart upload that ends by refetching user info.
 */
package com.edu.ljl.kt.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.AttentionActivity;
import com.edu.ljl.kt.activity.DetailArticleListActivity;
import com.edu.ljl.kt.activity.FeedbackActivity;
import com.edu.ljl.kt.activity.IdentityVerifyActivity;
import com.edu.ljl.kt.activity.LessonSettingActivity;
import com.edu.ljl.kt.activity.MyCollectListActivity;
import com.edu.ljl.kt.activity.MyEarningsActivity;
import com.edu.ljl.kt.activity.MyKcoinActivity;
import com.edu.ljl.kt.activity.MyLoveCoinActivity;
import com.edu.ljl.kt.activity.OrderManageActivity2;
import com.edu.ljl.kt.activity.PersonalDataActivity;
import com.edu.ljl.kt.activity.PersonalDataTeacherActivity;
import com.edu.ljl.kt.activity.RechargeActivity;
import com.edu.ljl.kt.activity.RecommentMemberActivity;
import com.edu.ljl.kt.activity.SettingActivity;
import com.edu.ljl.kt.activity.StudentManageActivity;
import com.edu.ljl.kt.activity.StudyApplyActivity;
import com.edu.ljl.kt.activity.SwitchDialogActivity;
import com.edu.ljl.kt.activity.TeacherAuthActivity;
import com.edu.ljl.kt.activity.TodaySheduleActivity;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.activity.WalletManageActivity;
import com.edu.ljl.kt.activity.chart.TestDataCenterActivity5;
import com.edu.ljl.kt.activity.image.CropImageView;
import com.edu.ljl.kt.activity.image.GlideImageLoader;
import com.edu.ljl.kt.activity.image.ImageGridActivity;
import com.edu.ljl.kt.activity.image.ImageItem;
import com.edu.ljl.kt.activity.image.ImagePicker;
import com.edu.ljl.kt.app.PhotoUtils;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.SystemBarTintManager;
import com.edu.ljl.kt.bean.AllArticleItem;
import com.edu.ljl.kt.bean.AttentionItem;
import com.edu.ljl.kt.bean.AuthItem;
import com.edu.ljl.kt.bean.CateArticleItem;
import com.edu.ljl.kt.bean.CollectNumberItem;
import com.edu.ljl.kt.bean.PlatInfoItem;
import com.edu.ljl.kt.bean.TeacherHomepageItem;
import com.edu.ljl.kt.bean.TodaySheduleItem;
import com.edu.ljl.kt.bean.UploadImageItem;
import com.edu.ljl.kt.bean.UserAccountItem;
import com.edu.ljl.kt.bean.UserInfoItem;
import com.edu.ljl.kt.bean.childbean.CateArticleResultSonItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.ActionSheetDialog;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * "我的"界面的内容
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Every upload part is sent with this PNG media type, whatever the format of the chosen file
     * is, including a camera JPEG.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private ImageView iv_setting;
    /**
     * tv_balance, tv_earnings, tv_kcoin and tv_love_coin are filled by handler case 20. tv_5 to
     * tv_7 are filled by case 22 from mapTitles. tv_switch shows the mode that a tap on
     * layout_switch would switch to.
     */
    private TextView tv_5, tv_6, tv_7, tv_8, tv_balance, tv_earnings, tv_kcoin, tv_love_coin, tv_login, tv_name, tv_intro, tv_switch, tv_manage_name;
    private CircleHeadView iv_head_img, iv_head_default;
    private RelativeLayout layout_my_account, layout_1, layout_2, layout_3, layout_4, layout_5, layout_6, layout_7, layout_8;
    /**
     * Maps article or category id to title. Cases 22 and 57 both write into this one map, and case
     * 22 reads the keys "1", "2" and "3" from it. So whichever reply arrives last wins for an id
     * that both replies contain.
     */
    private Map<String, String> mapTitles = new HashMap<>();
    private TextView tv_lesson_setting, tv_class, tv_teacher_earning, tv_auth;
    private LinearLayout layout_mine_1_teacher, layout_mine_2_teacher, layout_mine_3_teacher, layout_mine_4_teacher, layout_switch;
    private LinearLayout layout_mine_1, layout_mine_2, layout_mine_3, layout_mine_4;
    /**
     * Holds the token and, once case 18 has parsed the user info, the teacher_id.
     * GetTeacherHomepageThread sends this map, so a homepage request made before user info arrives
     * goes out without teacher_id.
     */
    private Map<String, String> params_teacher = new HashMap<>();
    private TextView tv_collect_num, tv_attention;
    /**
     * mList1 to mList4 receive the children of the first four categories in case 22. They are only
     * appended to in this class and are never cleared, so each later case 22 reply adds its
     * entries again.
     */
    private List<CateArticleResultSonItem> mList1 = new ArrayList<>();
    private List<CateArticleResultSonItem> mList2 = new ArrayList<>();
    private List<CateArticleResultSonItem> mList3 = new ArrayList<>();
    private List<CateArticleResultSonItem> mList4 = new ArrayList<>();
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Local file paths waiting to be uploaded. onActivityResult adds one path per pick and
     * uploadImg sends every entry. The list is cleared only in onResponse, so after a failed
     * upload the old path stays and goes out with the next pick as a second image part.
     */
    private List<String> mImgUrls = new ArrayList<>();
    /**
     * A single client is reused for every avatar upload so the calls share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private LinearLayout layout_login_tile;
    private LinearLayout layout_student_menu;
    private LinearLayout layout_teacher_menu;
    /**
     * Re-read from SPUtils in initLayout and in onResume. An empty string is treated everywhere as
     * "not logged in".
     */
    private String token;
    private CollectNumberItem collectNumberItem;
    /**
     * Each map carries the token. params_auth also gets a type of "1" (teacher) or "0" (student)
     * on a mode switch. params also gets "image" after a successful upload, and GetAttentionThread
     * sends that map, so the attention request carries the image field from then on.
     */
    private Map<String, String> params, params_collect_num, params_user_info, params_cate_article, params_auth;
    private UserInfoItem userInfoItem;
    private UserAccountItem userAccountItem;
    /**
     * Text copies of the account figures set by case 20. They stay null until that reply arrives,
     * and onClick passes them as Intent extras in that state too.
     */
    private String balance, profit, k_coin, love_coin;
    private TeacherHomepageItem teacherHomepageItem;
    private CateArticleItem cateArticleItem;
    private LinearLayout layout_recharge;
    private AuthItem authItem;
    private UploadImageItem uploadImageItem;
    /**
     * One dialog serves both the avatar upload and the mode switch. Its title is set in initLayout
     * and its message is set before a switch. The upload callbacks and handler cases 12 and 38
     * dismiss it.
     */
    private MyProgressDialog dialog;
    private RelativeLayout layout_3_1, layout_3_2;
    private AllArticleItem allArticleItem;
    /**
     * Set only after initLayout has bound every view, so lazy-load logic in setlazyLoad can tell
     * whether the views exist yet.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The translucent status bar and its tint need API 19 (KITKAT), which is also the
        // @TargetApi level of setTranslucentStatus. On older devices this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_mine_title_bg);//通知栏所需颜色
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.mine_fragment, container, false);
        initLayout(view);
        // Sets up the shared ImagePicker before any gallery pick, so ImageGridActivity opens with
        // a single-image, square-crop setup.
        getImagePicker();

        // The flag has to be set before setlazyLoad runs so that the check there sees prepared
        // views.
        isPrepared = true;
        setlazyLoad();

        return view;
    }

    @Override
    protected void setlazyLoad() {
        // BaseFragment's logic runs first. isVisible is a field inherited from BaseFragment.
        super.setlazyLoad();
        if (isPrepared && !isVisible) {

        }
    }

    private void initLayout(View view) {
        // The parameter maps are created before the token is copied into them further down,
        // because put on a map that does not exist yet would throw.
        params = new HashMap<>();
        // Created once with the custom progress style and shared by the upload and the mode-switch
        // flows.
        dialog = new MyProgressDialog(getActivity(), R.style.CustomProgressDialog);
        dialog.setTitle("正在更换头像...");

        params_collect_num = new HashMap<>();
        params_user_info = new HashMap<>();
        params_cate_article = new HashMap<>();
        params_auth = new HashMap<>();

        iv_head_img = (CircleHeadView) view.findViewById(R.id.iv_head_img);
        iv_head_default = (CircleHeadView) view.findViewById(R.id.iv_head_default);
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_auth = (TextView) view.findViewById(R.id.tv_auth);
        tv_intro = (TextView) view.findViewById(R.id.tv_intro);
        tv_switch = (TextView) view.findViewById(R.id.tv_switch);
        tv_manage_name = (TextView) view.findViewById(R.id.tv_manage_name);


        tv_5 = (TextView) view.findViewById(R.id.tv_5);
        tv_6 = (TextView) view.findViewById(R.id.tv_6);
        tv_7 = (TextView) view.findViewById(R.id.tv_7);
        tv_8 = (TextView) view.findViewById(R.id.tv_8);

        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_earnings = (TextView) view.findViewById(R.id.tv_earnings);
        tv_kcoin = (TextView) view.findViewById(R.id.tv_kcoin);
        tv_love_coin = (TextView) view.findViewById(R.id.tv_love_coin);

        layout_my_account = (RelativeLayout) view.findViewById(R.id.layout_my_account);
        layout_login_tile = (LinearLayout) view.findViewById(R.id.layout_login_tile);
        tv_login = (TextView) view.findViewById(R.id.tv_login);

        tv_attention = (TextView) view.findViewById(R.id.tv_attention);

        tv_lesson_setting = (TextView) view.findViewById(R.id.tv_lesson_setting);
        tv_class = (TextView) view.findViewById(R.id.tv_class);
        tv_teacher_earning = (TextView) view.findViewById(R.id.tv_teacher_earning);

        // The date is taken once, when the layout is built. onResume puts this same value into
        // params_shedule_time again instead of computing a new one.
        time = getTime();

        layout_recharge = (LinearLayout) view.findViewById(R.id.layout_recharge);


        layout_student_menu = (LinearLayout) view.findViewById(R.id.layout_student_menu);
        layout_teacher_menu = (LinearLayout) view.findViewById(R.id.layout_teacher_menu);
        layout_mine_1 = (LinearLayout) view.findViewById(R.id.layout_mine_1);
        layout_mine_2 = (LinearLayout) view.findViewById(R.id.layout_mine_2);
        layout_mine_3 = (LinearLayout) view.findViewById(R.id.layout_mine_3);
        layout_mine_4 = (LinearLayout) view.findViewById(R.id.layout_mine_4);

        layout_mine_1_teacher = (LinearLayout) view.findViewById(R.id.layout_mine_1_teacher);
        layout_mine_2_teacher = (LinearLayout) view.findViewById(R.id.layout_mine_2_teacher);
        layout_mine_3_teacher = (LinearLayout) view.findViewById(R.id.layout_mine_3_teacher);
        layout_mine_4_teacher = (LinearLayout) view.findViewById(R.id.layout_mine_4_teacher);

        layout_switch = (LinearLayout) view.findViewById(R.id.layout_switch);
        tv_collect_num = (TextView) view.findViewById(R.id.tv_collect_num);
        layout_1 = (RelativeLayout) view.findViewById(R.id.layout_1);
        layout_2 = (RelativeLayout) view.findViewById(R.id.layout_2);
        layout_3 = (RelativeLayout) view.findViewById(R.id.layout_3);
        layout_4 = (RelativeLayout) view.findViewById(R.id.layout_4);
        layout_5 = (RelativeLayout) view.findViewById(R.id.layout_5);
        layout_6 = (RelativeLayout) view.findViewById(R.id.layout_6);
        layout_7 = (RelativeLayout) view.findViewById(R.id.layout_7);
        layout_8 = (RelativeLayout) view.findViewById(R.id.layout_8);

        layout_3_1 = (RelativeLayout) view.findViewById(R.id.layout_3_1);
        layout_3_2 = (RelativeLayout) view.findViewById(R.id.layout_3_2);

        // Every clickable view uses this fragment as its listener, so all taps go through the
        // switch on the view id in onClick.
        iv_setting.setOnClickListener(this);

        layout_mine_1.setOnClickListener(this);
        layout_mine_2.setOnClickListener(this);
        layout_mine_3.setOnClickListener(this);
        layout_mine_4.setOnClickListener(this);

        layout_mine_1_teacher.setOnClickListener(this);
        layout_mine_2_teacher.setOnClickListener(this);
        layout_mine_3_teacher.setOnClickListener(this);
        layout_mine_4_teacher.setOnClickListener(this);

        layout_switch.setOnClickListener(this);

        layout_recharge.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_5.setOnClickListener(this);
        layout_6.setOnClickListener(this);
        layout_7.setOnClickListener(this);
        layout_8.setOnClickListener(this);

        layout_3_1.setOnClickListener(this);
        layout_3_2.setOnClickListener(this);

        tv_login.setOnClickListener(this);
        // A short tap on the head opens the profile screen in onClick, while the long press below
        // opens the photo source sheet.
        iv_head_img.setOnClickListener(this);
        // 长按头像: 拍照或从相册换头像 (changeHeadimg)
        iv_head_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectImgDialog();
                // Returning true consumes the long press, so no short click fires as well.
                return true;
            }
        });

        // Loaded here so that the token puts below and the login checks further down use the same
        // stored value.
        token = SPUtils.getString("Token", "");

        params_cate_article.put("token", token);
        params_plat_info.put("token", token);
        params_teacher.put("token", token);
        // The all-article request sends only this flag and no token.
        params_all_article.put("is_footer", "1");
        params_shedule_time.put("token", token);
        params_shedule_time.put("time", time);
        params_user_info.put("token", token);

        params.put("token", token);
        params_auth.put("token", token);
        params_collect_num.put("token", token);

        // With no token, the account area, title row and both menus are hidden and only the login
        // link remains.
        if ("".equals(SPUtils.getString("Token", ""))) {
            layout_my_account.setVisibility(View.GONE);
            layout_login_tile.setVisibility(View.GONE);
            layout_student_menu.setVisibility(View.GONE);
            layout_teacher_menu.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);

        } else {
            layout_my_account.setVisibility(View.VISIBLE);
            layout_login_tile.setVisibility(View.VISIBLE);
            // isSwitch true means student mode, so the student menu shows. At this point it still
            // holds its initial true unless onResume has already run on an earlier view.
            if (isSwitch) {
                layout_student_menu.setVisibility(View.VISIBLE);
                layout_teacher_menu.setVisibility(View.GONE);
            } else {
                layout_student_menu.setVisibility(View.GONE);
                layout_teacher_menu.setVisibility(View.VISIBLE);
            }

            tv_login.setVisibility(View.GONE);

            // These five requests run in parallel and reply in any order. Each reply is handled
            // separately by its own handler case. Attention and user info are fetched only in
            // onResume.
            new GetCollectNumberThread().start();
            new GetUserAccountThread().start();
            new GetAllArticleThread().start();
            new GetPlatInfoThread().start();
            new GetSheduleThread().start();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The token and mode are read again because login, logout or a mode change may have
        // happened on another screen while this fragment was paused.
        token = SPUtils.getString("Token", "");
        // A stored "teacher" value gives isSwitch false, and the button then offers to go back
        // "至学生". Any other value, including none, gives student mode.
        if ("teacher".equals(SPUtils.getString("Switch", ""))) {
            tv_switch.setText("至学生");
            isSwitch = false;
        } else {
            tv_switch.setText("至老师");
            isSwitch = true;
        }

        // The token is copied again into every map that initLayout filled except
        // params_cate_article. params_all_article never carries a token.
        params_auth.put("token", token);
        params_collect_num.put("token", token);
        params_plat_info.put("token", token);
        params_teacher.put("token", token);
        params_shedule_time.put("token", token);
        params_shedule_time.put("time", time);
        params_user_info.put("token", token);
        params.put("token", token);
        // When logged out, the placeholder head replaces the image head, and the menus hide as in
        // initLayout.
        if ("".equals(SPUtils.getString("Token", ""))) {
            layout_my_account.setVisibility(View.GONE);
            layout_login_tile.setVisibility(View.GONE);
            layout_student_menu.setVisibility(View.GONE);
            layout_teacher_menu.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);

            iv_head_img.setVisibility(View.GONE);
            iv_head_default.setVisibility(View.VISIBLE);

        } else {
            iv_head_img.setVisibility(View.VISIBLE);
            iv_head_default.setVisibility(View.GONE);
            layout_my_account.setVisibility(View.VISIBLE);
            layout_login_tile.setVisibility(View.VISIBLE);
            if (isSwitch) {
                layout_student_menu.setVisibility(View.VISIBLE);
                layout_teacher_menu.setVisibility(View.GONE);
            } else {
                layout_student_menu.setVisibility(View.GONE);
                layout_teacher_menu.setVisibility(View.VISIBLE);
            }

            tv_login.setVisibility(View.GONE);

            // This refresh starts six requests, adding the attention count and user info to what
            // initLayout started. Case 18 can then override the menu choice made just above by
            // using the stored UserType.
            new GetCollectNumberThread().start();
            new GetUserAccountThread().start();
            new GetPlatInfoThread().start();
            new GetSheduleThread().start();
            new GetAttentionThread().start();
            new GetUserInfoThread().start();
        }
        // The permission check runs on every resume, so a permission denied earlier is asked for
        // again the next time the tab is shown.
        checkPermission();

    }

    /**
     * 获取当前日期
     */
    private String getTime() {
        // The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // hyphens, formatted in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);

    }


    /**
     * Only called from inside the KITKAT check in onCreateView, which matches this API 19 target.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit and leaves the other window flags as they are.
            // The else branch clears only that bit with AND NOT.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only when the attributes are written back to the window.
        win.setAttributes(winParams);
    }

    private ImagePicker imagePicker;
    /**
     * Crop frame side in pixels, worked out in getImagePicker.
     */
    private int screenWidth;

    @Override
    public void onClick(View view) {

        // Views shared by both menus check login state here. Teacher-only rows check the
        // teacher-mode gate.
        switch (view.getId()) {
            case R.id.layout_1:
                // Teacher-mode gate used by many rows: if the Switch value is "teacher" and the
                // stored UserType is "0", the tap goes to teacher verification
                // (TeacherAuthActivity) instead of the row's own screen.
                if ("teacher".equals(SPUtils.getString("Switch", "")) &&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    // A logged-in user gets the wallet screen. Anyone else goes to login.
                    if (!"".equals(SPUtils.getString("Token", ""))) {

                        Intent intent = new Intent(getActivity(), WalletManageActivity.class);
                        // These values come from the last case 20 reply and are null if it has not
                        // arrived yet.
                        intent.putExtra("balance", balance);
                        intent.putExtra("profit", profit);
                        intent.putExtra("k_coin", k_coin);
                        intent.putExtra("love_coin", love_coin);
                        startActivity(intent);
                    } else {
                        Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                        startActivity(intent_login);
                    }
                }
                break;
            case R.id.layout_2:
                if ("teacher".equals(SPUtils.getString("Switch", "")) &&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    if (!"".equals(SPUtils.getString("Token", ""))) {

                        Intent intent_2 = new Intent(getActivity(), OrderManageActivity2.class);
                        startActivity(intent_2);
                    } else {
                        Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                        startActivity(intent_login);
                    }
                }
                break;

            case R.id.layout_3:
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    // Without a parsed user info reply there is no real-name status to check, so
                    // the tap does nothing until case 18 has run.
                    if (userInfoItem == null || userInfoItem.result == null) {
                        break;
                    }
                    // An is_real_auth of "0" shows a toast and sends the user to identity
                    // verification. Any other value opens the study application screen.
                    if ("0".equals(userInfoItem.result.is_real_auth)) {
                        ToastUtil.showToastLong("请先进行实名认证");
                        Intent intent_3 = new Intent(getActivity(), IdentityVerifyActivity.class);
                        startActivity(intent_3);
                    } else {
                        Intent intent_3 = new Intent(getActivity(), StudyApplyActivity.class);
                        startActivity(intent_3);
                    }
                } else {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;

            case R.id.layout_4:
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    Intent intent_4 = new Intent(getActivity(), RecommentMemberActivity.class);
                    startActivity(intent_4);
                } else {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;

            case R.id.layout_5:
                // The help rows open no login check. Each opens the same article list screen with
                // a fixed category id and title: "53" for common questions, "51" for the legal
                // statement and "50" for account and payment.
                Intent intent_5 = new Intent(getActivity(), DetailArticleListActivity.class);

                intent_5.putExtra("tId", "53");
                intent_5.putExtra("title", "常见问题");
                startActivity(intent_5);
                break;

            case R.id.layout_6:
                Intent intent_6 = new Intent(getActivity(), DetailArticleListActivity.class);

                intent_6.putExtra("tId", "51");
                intent_6.putExtra("title", "法律申明");
                startActivity(intent_6);
                break;

            case R.id.layout_7:
                Intent intent_7 = new Intent(getActivity(), DetailArticleListActivity.class);
                intent_7.putExtra("tId", "50");
                intent_7.putExtra("title", "账户与支付");
                startActivity(intent_7);
                break;

            case R.id.layout_8:
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    Intent intent_8 = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent_8);
                } else {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;

            case R.id.iv_head_img:
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    // The profile editor matches the current mode: the teacher profile in teacher
                    // mode, the plain profile otherwise.
                    if ("teacher".equals(SPUtils.getString("Switch", ""))) {
                        Intent intent_personal_teacher = new Intent(getActivity(), PersonalDataTeacherActivity.class);
                        startActivity(intent_personal_teacher);
                    } else {
                        Intent intent_personal = new Intent(getActivity(), PersonalDataActivity.class);
                        startActivity(intent_personal);
                    }
                } else {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;

            case R.id.tv_login:
                Intent intent_login_ = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent_login_);
                break;

            case R.id.layout_switch:
                // A logged-out user is sent to login instead of switching.
                if ("".equals(SPUtils.getString("Token", ""))) {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                } else {
                    if (isSwitch) {
                        // The new mode is saved right away, so other screens and the next onResume
                        // see it before the auth reply arrives.
                        SPUtils.putString("Switch", "teacher");
                        isSwitch = false;

                        // Type "1" asks the auth endpoint about teacher status. Case 38 then turns
                        // the reply status into the label text.
                        params_auth.put("type", "1");
                        dialog.setMsg("正在切换老师");
                        new GetAuthThread().start();

                        // The teacher homepage, with its lesson count, is fetched only for
                        // UserType "1". Handler case 12 fills tv_lesson_setting and
                        // tv_teacher_earning.
                        if ("1".equals(SPUtils.getString("UserType", ""))) {
                            new GetTeacherHomepageThread().start();
                        }

                        Intent intent_switch = new Intent(getActivity(), SwitchDialogActivity.class);
                        startActivity(intent_switch);
                        tv_switch.setText("至学生");
                        layout_student_menu.setVisibility(View.GONE);
                        layout_teacher_menu.setVisibility(View.VISIBLE);

                        // In teacher mode the single layout_3 row is replaced by the management
                        // row (layout_3_1) and the data-centre row (layout_3_2).
                        layout_3.setVisibility(View.GONE);
                        layout_3_1.setVisibility(View.VISIBLE);
                        layout_3_2.setVisibility(View.VISIBLE);

                    } else {
                        // Going back to student mode stores "student", asks auth with type "0" and
                        // restores layout_3 in place of the two teacher rows.
                        SPUtils.putString("Switch", "student");
                        isSwitch = true;

                        params_auth.put("type", "0");
                        dialog.setMsg("正在切换学生");
                        new GetAuthThread().start();

                        Intent intent_switch = new Intent(getActivity(), SwitchDialogActivity.class);
                        startActivity(intent_switch);
                        layout_student_menu.setVisibility(View.VISIBLE);
                        layout_teacher_menu.setVisibility(View.GONE);
                        tv_switch.setText("至老师");

                        layout_3.setVisibility(View.VISIBLE);
                        layout_3_1.setVisibility(View.GONE);
                        layout_3_2.setVisibility(View.GONE);

                    }
                }
                break;

            case R.id.iv_setting:
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    Intent intent_setting = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent_setting);
                } else {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;

            case R.id.layout_recharge:
                // The recharge row uses the same teacher-mode gate. It passes the current balance
                // text as account_num, which is null before case 20 has run.
                if ("teacher".equals(SPUtils.getString("Switch", "")) &&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    Intent intent_recharge = new Intent(getActivity(), RechargeActivity.class);
                    intent_recharge.putExtra("account_num", balance);
                    startActivity(intent_recharge);
                }
                break;
            case R.id.layout_mine_1://我的收藏
                // These four rows open their screens with no login or mode check in this method.
                Intent intent_mine_1 = new Intent(getActivity(), MyCollectListActivity.class);
                startActivity(intent_mine_1);
                break;
            case R.id.layout_mine_2://我的收益
                Intent intent_mine_2 = new Intent(getActivity(), MyEarningsActivity.class);
                // Passes the cut-down profit string from case 20, the same value shown in
                // tv_earnings.
                intent_mine_2.putExtra("profit", profit);
                startActivity(intent_mine_2);
                break;
            case R.id.layout_mine_3://我的K币
                Intent intent_mine_3 = new Intent(getActivity(), MyKcoinActivity.class);
                intent_mine_3.putExtra("k_coin", k_coin);
                startActivity(intent_mine_3);
                break;
            case R.id.layout_mine_4://我的爱心币
                Intent intent_mine_4 = new Intent(getActivity(), MyLoveCoinActivity.class);
                intent_mine_4.putExtra("love_coin", love_coin);
                startActivity(intent_mine_4);
                break;
            case R.id.layout_mine_1_teacher://我的关注
                if ("teacher".equals(SPUtils.getString("Switch", ""))&&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    Intent intent_mine_1_teacher = new Intent(getActivity(), AttentionActivity.class);
                    startActivity(intent_mine_1_teacher);
                }
                break;
            case R.id.layout_mine_2_teacher:
                if ("teacher".equals(SPUtils.getString("Switch", ""))&&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    // LessonSettingActivity needs the user's id as teacher_id, so the tap is
                    // ignored until case 18 has stored userInfoItem.
                    if (userInfoItem == null || userInfoItem.result == null) {
                        break;
                    }
                    Intent intent_mine_2_teacher = new Intent(getActivity(), LessonSettingActivity.class);
                    intent_mine_2_teacher.putExtra("teacher_id", userInfoItem.result.id);
                    startActivity(intent_mine_2_teacher);
                }
                break;
            case R.id.layout_mine_3_teacher:
                if ("teacher".equals(SPUtils.getString("Switch", ""))&&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    Intent intent_mine_3_teacher = new Intent(getActivity(), TodaySheduleActivity.class);
                    startActivity(intent_mine_3_teacher);
                }
                break;
            case R.id.layout_mine_4_teacher:
                if ("teacher".equals(SPUtils.getString("Switch", ""))&&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    Intent intent_mine_4_teacher = new Intent(getActivity(), MyEarningsActivity.class);
                    intent_mine_4_teacher.putExtra("profit", profit);
                    startActivity(intent_mine_4_teacher);
                }
                break;
            case R.id.layout_3_1:
                if ("teacher".equals(SPUtils.getString("Switch", ""))&&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    Intent intent_3_1 = new Intent(getActivity(), StudentManageActivity.class);
                    // The title is "学生管理" by default. Case 18 changes it to "老师管理" for UserType
                    // "2".
                    intent_3_1.putExtra("title", student_teacher_manage);
                    startActivity(intent_3_1);
                }
                break;
            case R.id.layout_3_2:
                if ("teacher".equals(SPUtils.getString("Switch", ""))&&
                        ("0".equals(SPUtils.getString("UserType", "")))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                }else {
                    Intent intent_3_2 = new Intent(getActivity(), TestDataCenterActivity5.class);
                    startActivity(intent_3_2);
                }

                break;
        }
    }

    /**
     * Request code 0x3e (62) marks a camera result in onActivityResult. The gallery flow uses 0x1a
     * (26).
     */
    private static final int CODE_CAMERA_REQUEST = 0x3e;//拍照
    /**
     * Set by autoObtainCameraPermission and read back in onActivityResult. It must stay in place
     * between the launch and the result.
     */
    private Uri imageUri;

    /**
     * 拍照或从相册获取图片
     */
    private void selectImgDialog() {
        // The sheet is cancelable but not by touching outside it. The first item starts the camera
        // and the second opens the in-app picker set up by getImagePicker.
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照",
                        ActionSheetDialog.SheetItemColor.COLOR_Selc,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                // Despite its name, this call only starts the camera intent. The
                                // runtime permissions are requested separately in checkPermission.
                                autoObtainCameraPermission();
                            }
                        })
                .addSheetItem("从相册选择",
                        ActionSheetDialog.SheetItemColor.COLOR_Selc,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                Intent intent_user_head = new Intent(getActivity(),
                                        ImageGridActivity.class);
                                // Started from the fragment with code 0x1a, so the picker's result
                                // comes back to this fragment's onActivityResult.
                                startActivityForResult(intent_user_head, 0x1a);
                            }
                        }).show();
    }

    /**
     * A single fixed capture file in the root of external storage. Each new photo overwrites the
     * one before.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/ljlphoto.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/ljlcrop_photo.jpg");
    private Uri cropImageUri;

    /**
     * 调用相机拍照，结果由所在Activity接收
     */
    private void autoObtainCameraPermission() {
        // The camera writes into external storage, so without mounted storage only a toast is
        // shown.
        if (hasSdcard()) {
            imageUri = Uri.fromFile(fileUri);

            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(getActivity(),
                        "com.edu.ljl.kt.fileprovider",
                        fileUri);
            }
            Intent intentCamera = new Intent();
            if (Build.VERSION.SDK_INT >= 24) {
                // The read grant lets the camera app use the content Uri. Below API 24 the plain
                // file Uri needs no grant.
                intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The request is started on the host activity, not the fragment, so the result first
            // goes to Activity.onActivityResult with code 0x3e.
            getActivity().startActivityForResult(intentCamera, CODE_CAMERA_REQUEST);

        } else {
            ToastUtil.showToast("设备没有SD卡！");
        }

    }

    /**
     * Same camera intent as above, but it writes to the Uri and request code given by the caller
     * and is started from the fragment.
     */
    private void takePicture(Uri imageUri, int requestCode) {
        Intent intentCamera = new Intent();

        if (Build.VERSION.SDK_INT >= 24) {
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // 设置Action为拍照
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 将拍照结果保存至imageUri
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 启动照相
        startActivityForResult(intentCamera, requestCode);
    }

    public static boolean hasSdcard() {
        // Returns true only for the MEDIA_MOUNTED state. Read-only or missing storage gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isSwitch starts true and onResume sets it from the stored "Switch" value.
     * initLayout and onResume pick the student or teacher menu from this flag.
     */
    private boolean isSwitch = true;
    /**
     * Today's date in the getTime format. It is sent as "time" with the schedule request, whose
     * reply count fills tv_class.
     */
    private String time = "";

    /**
     * Title passed to StudentManageActivity and switched by case 18 according to UserType.
     */
    private String student_teacher_manage = "学生管理";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 0 is Activity.RESULT_CANCELED, so a cancelled camera or picker leaves the head image and
        // upload list as they were.
        if (0 != resultCode) {
            switch (requestCode) {

                case CODE_CAMERA_REQUEST:
                    // imageUri is null if the camera was never launched from this fragment
                    // instance, and then nothing happens.
                    if (imageUri != null) {
                        try {

                            // The preview is shown at once from the captured file. Its local path
                            // is then queued so uploadImg can read the file from disk.
                            Bitmap photoBmp = PhotoUtils.getBitmapFormUri(getActivity(), imageUri);
                            iv_head_img.setImageBitmap(photoBmp);
                            String path = PhotoUtils.getPath(getActivity(), imageUri);
                            mImgUrls.add(path);

                            // The dialog stays up until the OkHttp callback dismisses it, whether
                            // the upload succeeds or fails.
                            dialog.show();
                            uploadImg();

                        } catch (Exception e) {
                        }
                    }
                    break;

                case 0x1a:

                    // The picker marks a real selection with RESULT_CODE_ITEMS. Any other non-zero
                    // result, or missing data, only shows the "no data" toast.
                    if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                        // The select limit is 1, so only the first item is used. Its path feeds
                        // both the preview and the upload queue.
                        iv_head_img.setImageBitmap(BitmapFactory.decodeFile(images.get(0).path));
                        mImgUrls.add(images.get(0).path);

                        dialog.show();
                        uploadImg();

                    } else {
                        ToastUtil.showToast("没有数据");
                    }

                    break;
            }
        }

        // The result is still passed to the superclass after local handling, so other handling of
        // these codes also runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getImagePicker() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The crop frame is the screen width less 80 pixels, for example 1080 − 80 = 1000, used as
        // both width and height for a square crop.
        screenWidth = dm.widthPixels - 80;

        // ImagePicker is used through getInstance, so these settings apply to every later use of
        // that instance until something changes them.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setSelectLimit(1);    //选中图片的最大数量
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setFocusWidth(screenWidth);   //裁剪框的宽度，单位像素
        imagePicker.setFocusHeight(screenWidth);  //裁剪框的高度，单位像素
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setShowCamera(false);  //不显示拍照按钮
    }

    /**
     * Rebuilt from mImgUrls on every upload and used only to build the request parts.
     */
    private List<File> files = new ArrayList<>();

    private void uploadImg() {//上传头像
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        // Cleared first so files from an earlier call are not added to the request again.
        files.clear();
        for (int i = 0; i < mImgUrls.size(); i++) {
            files.add(new File(mImgUrls.get(i)));
        }

        for (int j = 0; j < files.size(); j++) {
            // Each queued file becomes its own "image" form part named after the file. With two
            // queued paths the body holds two image parts.
            if (files.get(j) != null)
                builder.addFormDataPart("image", files.get(j).getName(),
                        RequestBody.create(MEDIA_TYPE_PNG, files.get(j)));
        }

        // The token is read fresh from preferences here instead of from the token field.
        builder.addFormDataPart("token", SPUtils.getString("Token", ""));

        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(Constants.CHANGE_HEADIMG_URL)
                .post(requestBody)
                .build();

        // enqueue runs the call on OkHttp's own threads. Both callbacks run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                // Clearing the queue here, on any HTTP response, stops the same file from being
                // sent again with the next upload.
                mImgUrls.clear();
                // Refetching user info brings the new headimg in through handler case 18, which
                // reloads the head view from the server copy.
                new GetUserInfoThread().start();
                uploadImageItem = new UploadImageItem();
                try {
                    // The server returns the stored image reference in result. If parsing fails,
                    // the catch logs the error and params keeps its old image entry.
                    uploadImageItem = JSON.parseObject(response.body().string(), UploadImageItem.class);

                    final String HeadImg = uploadImageItem.result;

                    params.put("image", HeadImg);
                    params.put("token", SPUtils.getString("Token", ""));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 动态获取存储卡权限和照相机权限
     */
    private String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Storage and camera permissions are checked one by one and requested separately with codes
     * 111 (write), 112 (read) and 114 (camera). Runtime checks apply only from API 23 (M).
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permissions array is indexed by position: 0 is write storage, 1 is read storage
            // and 2 is camera. Reordering the array changes which permission each check reads.
            int writeGranted = ContextCompat.checkSelfPermission(getActivity(), permissions[0]);
            if (writeGranted != PackageManager.PERMISSION_GRANTED) {//不允许写入存储卡
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            }

            int readGranted = ContextCompat.checkSelfPermission(getActivity(), permissions[1]);
            if (readGranted != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
            }

            int cameraGranted = ContextCompat.checkSelfPermission(getActivity(), permissions[2]);
            if (cameraGranted != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[] {Manifest.permission.CAMERA}, 114);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 每次只申请一个权限，结果在grantResults[0]
        switch (requestCode) {
            case 111:
                // A grant needs a non-empty result array with PERMISSION_GRANTED in position 0. An
                // empty array, as when the request is interrupted, counts as denied and shows the
                // toast.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    ToastUtil.showToast("权限被禁用");
                }
                break;
            case 112:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    ToastUtil.showToast("权限被禁用");
                }
                break;
            case 114:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    ToastUtil.showToast("权限被禁用");
                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Package-private, unlike the other maps. Holds only the token and is sent by
     * GetPlatInfoThread.
     */
    Map<String, String> params_plat_info = new HashMap<>();
    private PlatInfoItem platInfoItem;

    /**
     * Holds the token and the date string. Filled in initLayout and again in onResume.
     */
    private Map<String, String> params_shedule_time = new HashMap<>();
    private TodaySheduleItem todaySheduleItem;

    /**
     * Holds only is_footer = "1" for the all-article request.
     */
    private Map<String, String> params_all_article = new HashMap<>();

    private AttentionItem attentionItem;

    /**
     * Each request thread follows one pattern: obtain a pooled Message, set a what code for the
     * handler switch, put the raw reply from PostUtils.sendPostMsg in obj and send it. This one
     * reads the attention list for case 76.
     */
    private class GetAttentionThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 76;
            try {
                // Wrapped in try, so if the call throws, no message is sent and tv_attention keeps
                // its old text.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_SUBSCRIBE_LIST_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetSheduleThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 75;
            // Sends token and date. Case 75 shows the number of entries returned for that day.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_SHEDULE_URL, params_shedule_time);
            handler.sendMessage(msg);
        }
    }

    private class GetPlatInfoThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 53;
            // Case 53 saves the platform phone number returned by this request into preferences.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_PLAT_INFO_URL, params_plat_info);
            handler.sendMessage(msg);
        }
    }


    private class GetAllArticleThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 57;
            // Case 57 merges the returned id/title pairs into mapTitles.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_ALL_ARTICLE_URL, params_all_article);
            handler.sendMessage(msg);
        }
    }

    private class GetCateArticleThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 22;
            // Reply handled by case 22, which needs at least four categories in the result.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_CATE_ARTICLE_URL, params_cate_article);
            handler.sendMessage(msg);
        }
    }

    private class GetAuthThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 38;
            // Sends the token and the type set by the switch tap. Case 38 dismisses the dialog and
            // sets the auth label.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_AUTH_URL, params_auth);
            handler.sendMessage(msg);
        }
    }

    private class GetTeacherHomepageThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 12;
            // Needs teacher_id, which case 18 puts into params_teacher. Reply handled by case 12.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_HOMEPAGE_URL, params_teacher);
            handler.sendMessage(msg);
        }
    }

    private class GetUserAccountThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 20;
            // Reuses params_collect_num, which holds the same token as the other maps. Case 20
            // parses the balances.
            msg.obj = PostUtils.sendPostMsg(Constants.USER_ACCOUNT_URL, params_collect_num);
            handler.sendMessage(msg);
        }
    }

    private class GetUserInfoThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 18;
            // Reply handled by case 18, which also stores UserType and NickName in preferences for
            // the mode gates in onClick.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_USER_INFO_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    private class ModifyUserHeadThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 27;
            try {
                // Sends params, which holds the token and, after an upload, the image reference
                // from the server. Reply handled by case 27.
                msg.obj = PostUtils.sendPostMsg(Constants.CHANGE_HEADIMG_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetCollectNumberThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 17;
            // Reply handled by case 17, which shows the collect count.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_COLLECT_NUMBER_URL, params_collect_num);
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment,
     * normally the main thread, so every case here may update views. Each case parses msg.obj with
     * fastjson and catches any exception, which leaves the affected views as they were.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // The fresh object is replaced by the parse result. If parsing throws, the
                    // field keeps an empty item instead of the previous reply.
                    collectNumberItem = new CollectNumberItem();
                    try {
                        collectNumberItem = JSON.parseObject(msg.obj.toString(), CollectNumberItem.class);
                        if ("SUCCESS".equals(collectNumberItem.errcode)) {
                            // A SUCCESS reply with a null result shows "0" instead of an empty
                            // label.
                            if (collectNumberItem.result != null) {
                                tv_collect_num.setText(collectNumberItem.result);
                            } else {
                                tv_collect_num.setText("0");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 18:
                    userInfoItem = new UserInfoItem();
                    try {
                        userInfoItem = JSON.parseObject(msg.obj.toString(), UserInfoItem.class);
                        if ("SUCCESS".equals(userInfoItem.errcode)) {

                            // Stores the user's id so that later teacher-homepage requests carry
                            // teacher_id.
                            params_teacher.put("teacher_id", userInfoItem.result.id);

                            if ("0".equals(userInfoItem.result.is_real_auth)) {
                                tv_auth.setText("未认证");
                            } else {
                                tv_auth.setText("已认证");
                            }
                            // UserType is saved before the menu choice below, which reads it back.
                            // The "0" check on UserType in onClick gates rows on this same stored
                            // value.
                            SPUtils.putString("UserType", userInfoItem.result.type);

                            SPUtils.putString("NickName", userInfoItem.result.nickname);

                            // UserType "2" always gets the teacher menu and the management rows,
                            // with the switch hidden and the title "老师管理". Other types keep the
                            // switch and follow the stored Switch value.
                            if ("2".equals(SPUtils.getString("UserType", ""))) {
                                layout_student_menu.setVisibility(View.GONE);
                                layout_teacher_menu.setVisibility(View.VISIBLE);
                                layout_switch.setVisibility(View.GONE);

                                layout_3.setVisibility(View.GONE);
                                layout_3_1.setVisibility(View.VISIBLE);
                                layout_3_2.setVisibility(View.VISIBLE);

                                tv_manage_name.setText("老师管理");
                                student_teacher_manage = "老师管理";

                            } else {
                                layout_switch.setVisibility(View.VISIBLE);
                                if ("teacher".equals(SPUtils.getString("Switch", ""))) {
                                    layout_student_menu.setVisibility(View.GONE);
                                    layout_teacher_menu.setVisibility(View.VISIBLE);

                                    tv_manage_name.setText("学生管理");
                                    student_teacher_manage = "学生管理";

                                } else {
                                    layout_student_menu.setVisibility(View.VISIBLE);
                                    layout_teacher_menu.setVisibility(View.GONE);
                                }
                            }

                            // A headimg containing "http" is loaded as is. Any other value is
                            // treated as a server path and prefixed with Constants.URL. An empty
                            // string leaves the head view unchanged.
                            if (!"".equals(userInfoItem.result.headimg)) {
                                if (userInfoItem.result.headimg.contains("http")) {
                                    iv_head_img.setImageUrl(userInfoItem.result.headimg);
                                } else {
                                    iv_head_img.setImageUrl(Constants.URL + userInfoItem.result.headimg);
                                }
                            }
                            tv_name.setText(userInfoItem.result.nickname);
                            tv_intro.setText(userInfoItem.result.intro);
                        } else {
                            // Any non-SUCCESS errcode shows the server's errmsg and leaves the
                            // profile views unchanged.
                            ToastUtil.showToast(userInfoItem.errmsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 12:
                    // The dialog is dismissed before parsing so it closes even if the reply is
                    // malformed.
                    dialog.dismiss();
                    teacherHomepageItem = new TeacherHomepageItem();
                    try {
                        teacherHomepageItem = JSON.parseObject(msg.obj.toString(), TeacherHomepageItem.class);
                        // SIGNFAIL means the stored token was rejected. The user is told the login
                        // has expired and sent to the login screen.
                        if ("SIGNFAIL".equals(teacherHomepageItem.errcode)) {
                            ToastUtil.showToast("登录过期,请重新登录");
                            Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                            startActivity(intent_login);

                        } else if ("SUCCESS".equals(teacherHomepageItem.errcode)) {
                            tv_lesson_setting.setText(teacherHomepageItem.result.teacher_info.lesson_number);
                            // Shows the profit string last stored by case 20. It is empty if that
                            // reply has not arrived.
                            tv_teacher_earning.setText(profit);
                        } else {
                            ToastUtil.showToast(teacherHomepageItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 20:
                    userAccountItem = new UserAccountItem();
                    try {
                        userAccountItem = JSON.parseObject(msg.obj.toString(), UserAccountItem.class);
                        if ("SUCCESS".equals(userAccountItem.errcode)) {
                            // The last character of balance and profit is dropped before display
                            // and before use as extras. For example "12.00" becomes "12.0". An
                            // empty string throws here and the catch skips the rest of this case.
                            balance = userAccountItem.result.balance.substring(0, userAccountItem.result.balance.length() - 1);
                            profit = userAccountItem.result.profit.substring(0, userAccountItem.result.profit.length() - 1);
                            // K-coin and love-coin values are used as received, with no trimming.
                            k_coin = userAccountItem.result.k_coin;
                            love_coin = userAccountItem.result.love_coin;

                            tv_balance.setText(balance);
                            tv_earnings.setText(profit);
                            tv_kcoin.setText(k_coin);
                            tv_love_coin.setText(love_coin);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 22:
                    cateArticleItem = new CateArticleItem();
                    try {
                        cateArticleItem = JSON.parseObject(msg.obj.toString(), CateArticleItem.class);
                        if ("SUCCESS".equals(cateArticleItem.errcode)) {
                            // Every top-level category's id and title go into mapTitles first. The
                            // labels below are then read from that map by id.
                            for (int i = 0; i < cateArticleItem.result.size(); i++) {
                                mapTitles.put(cateArticleItem.result.get(i).id, cateArticleItem.result.get(i).title);
                            }

                            // Categories 0 to 3 are read by index. With fewer than four entries,
                            // get throws and the catch stops the case, so tv_5 to tv_7 keep their
                            // old text.
                            for (int i = 0; i < cateArticleItem.result.get(0).son.size(); i++) {
                                mList1.add(cateArticleItem.result.get(0).son.get(i));
                            }

                            for (int i = 0; i < cateArticleItem.result.get(1).son.size(); i++) {
                                mList2.add(cateArticleItem.result.get(1).son.get(i));
                            }

                            for (int i = 0; i < cateArticleItem.result.get(2).son.size(); i++) {
                                mList3.add(cateArticleItem.result.get(2).son.get(i));
                            }

                            for (int i = 0; i < cateArticleItem.result.get(3).son.size(); i++) {
                                mList4.add(cateArticleItem.result.get(3).son.get(i));
                            }

                            // Labels use the titles stored under ids "1", "2" and "3". A missing
                            // id gives a null title, which setText shows as empty.
                            tv_5.setText(mapTitles.get("1"));
                            tv_6.setText(mapTitles.get("2"));
                            tv_7.setText(mapTitles.get("3"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 38:
                    // Dismissed first so the switch dialog closes even when the reply cannot be
                    // parsed.
                    dialog.dismiss();
                    authItem = new AuthItem();
                    try {
                        authItem = JSON.parseObject(msg.obj.toString(), AuthItem.class);
                        if ("SUCCESS".equals(authItem.errcode)) {
                            // Status "1" means verified and "3" means under review. "2" and any
                            // other value show unverified.
                            switch (authItem.result.status) {
                                case "1":
                                    tv_auth.setText("已认证");
                                    break;
                                case "2":
                                    tv_auth.setText("未认证");
                                    break;
                                case "3":
                                    tv_auth.setText("认证中");
                                    break;
                                default:
                                    tv_auth.setText("未认证");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 27:
                    uploadImageItem = new UploadImageItem();
                    try {
                        uploadImageItem = JSON.parseObject(msg.obj.toString(), UploadImageItem.class);
                        // On failure the server's result text is shown as a toast. A SUCCESS reply
                        // needs no further action here.
                        if (!"SUCCESS".equals(uploadImageItem.errcode)) {
                            ToastUtil.showToast(uploadImageItem.result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 57:
                    allArticleItem = new AllArticleItem();
                    try {
                        allArticleItem = JSON.parseObject(msg.obj.toString(), AllArticleItem.class);
                        if ("SUCCESS".equals(allArticleItem.errcode)) {
                            // Adds or overwrites the id/title pairs that case 22 also reads from
                            // mapTitles.
                            for (int i = 0; i < allArticleItem.result.size(); i++) {
                                mapTitles.put(allArticleItem.result.get(i).id, allArticleItem.result.get(i).title);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 75:
                    todaySheduleItem = new TodaySheduleItem();
                    try {
                        todaySheduleItem = JSON.parseObject(msg.obj.toString(), TodaySheduleItem.class);
                        if ("SUCCESS".equals(todaySheduleItem.errcode)) {
                            // The label shows the number of entries returned for the date sent.
                            // For example, three entries show "3".
                            tv_class.setText(String.valueOf(todaySheduleItem.result.data.size()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 53:
                    platInfoItem = new PlatInfoItem();
                    try {
                        platInfoItem = JSON.parseObject(msg.obj.toString(), PlatInfoItem.class);
                        if ("SUCCESS".equals(platInfoItem.errcode)) {
                            // Saved under site_tel so other code can read the platform phone
                            // number from preferences.
                            SPUtils.putString("site_tel", platInfoItem.result.site_tel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;

                case 76:
                    attentionItem = new AttentionItem();
                    try {
                        attentionItem = JSON.parseObject(msg.obj.toString(), AttentionItem.class);
                        if ("SUCCESS".equals(attentionItem.errcode)) {
                            // Shows the all field of the reply as the attention count.
                            tv_attention.setText(attentionItem.result.all);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };


}
