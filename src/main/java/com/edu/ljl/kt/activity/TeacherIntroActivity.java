/*
 * Shows a teacher's profile page. On creation it reads teacher_id from the launching Intent, shows
 * a progress dialog and starts two background threads: one asks whether the user already follows
 * the teacher, the other fetches the homepage data. Each thread sends one blocking POST and passes
 * the reply to the shared Handler under its own message code: 12 homepage, 13 comments, 14 follow
 * status, 15 follow, 16 unfollow. The Handler parses the JSON on the main thread and fills the
 * views. The comment request starts only after a successful homepage reply, and lesson cells open
 * a detail screen chosen by lesson type.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.TeacherCommentAdapter;
import com.edu.ljl.kt.adapter.TeacherDynamicAdapter;
import com.edu.ljl.kt.adapter.TeacherLessonAdapter;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.AddCollectItem;
import com.edu.ljl.kt.bean.DeleteCollectItem;
import com.edu.ljl.kt.bean.IsAttentionTeacherItem;
import com.edu.ljl.kt.bean.TeacherCommentItem;
import com.edu.ljl.kt.bean.TeacherHomepageItem;
import com.edu.ljl.kt.bean.childbean.TeacherCommentResultDataItem;
import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultBbsListItem;
import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultLessonListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.view.MyListView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.view.RatingBar;
import com.edu.ljl.kt.app.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师主页
 * <p>
 * 通过接口：
 * 1.getTeacherHomePage  获取教师主页信息
 * 2.getCommentByTeacherID  查询老师的评论
 * 3.isSubscribeTeacher  是否订阅老师
 * 4.collect  添加关注
 * 5.delCollection  取消关注
 */
public class TeacherIntroActivity extends BaseActivity implements View.OnClickListener {
    //头像
    private CircleHeadView iv_avatar;
    //显示标题
    private TextView tv_title;
    //图片请求工具
    private MyImageLoader myImageLoader;
    //收藏、聊天、分享图标
    private ImageView iv_collection, iv_chat, iv_share;

    //是否收藏的图标
    private ImageView iv_collection_have;

    //四项认证布局
    private LinearLayout layout_auth_1, layout_auth_2, layout_auth_3, layout_auth_4;

    //动态布局
    private RelativeLayout layout_dynamic;

    //查看评论数据
    private Map<String, String> params_comment;
    //查询是否已关注该老师
    private Map<String, String> params_is_attention;
    //添加关注
    private Map<String, String> params_add_collect;
    //删除关注
    private Map<String, String> params_delete_collect;

    //数据
    private Map<String, String> params;
    //dialog
    private MyProgressDialog dialog;
    //启动该页面的Intent
    private Intent intent;
    //界面所用字段
    private TextView tv_teacher_name, tv_subject_name, tv_address,
            tv_teach_age, tv_tag, tv_intro, tv_student_number,
            tv_lesson_number, tv_follow, tv_avg;
    //Token
    private String token;
    //底部框架
    private ScrollView sv_content;
    /**
     * Set to the activity itself in initLayout and used for intents, adapters and dialogs, so it
     * is null until onCreate has run.
     */
    private Context context;
    /**
     * Parsed homepage reply, assigned in message 12. The unfollow click reads the teacher id from
     * it, so it is null until that message has been handled.
     */
    private TeacherHomepageItem teacherHomepageItem;
    //评分控件
    private RatingBar rb_point;
    //讲过的课程网格
    private MyGridView gv_lesson;
    //讲过的课
    private List<TeacherHomepageResultLessonListItem> teachLessonList = new ArrayList<>();
    //适配器
    private TeacherLessonAdapter lessonAdapter;
    //讲师动态的列表
    private MyListView lv_dynamic;
    //讲师动态的列表数据
    private List<TeacherHomepageResultBbsListItem> teachDynamicList = new ArrayList<>();
    //适配器
    private TeacherDynamicAdapter dynamicAdapter;
    //查询老师的评论列表
    private TeacherCommentItem teacherCommentItem;
    /**
     * Comments from message 13 are appended here and then handed to a new adapter.
     */
    private List<TeacherCommentResultDataItem> teachCommentList = new ArrayList<>();
    //适配器
    private TeacherCommentAdapter commentAdapter;
    //评论的列表
    private MyListView lv_comment;

    /**
     * Reused for two replies: the follow-status check (message 14) and the unfollow reply (message
     * 16).
     */
    private IsAttentionTeacherItem isAttentionTeacherItem;

    /**
     * Holds the follow-status reply's result string whenever that result is non-null.
     */
    private String collectId;

    private AddCollectItem addCollectItem;

    private DeleteCollectItem deleteCollectItem;

    /**
     * Empty by default, so a chat tap before the homepage loads shows the no-contact toast instead
     * of opening a chat.
     */
    private String qqNum = "";

    /**
     * Filled from the homepage reply's telephone field.
     */
    private String phoneNum = "";

    /**
     * Stays empty until message 12 succeeds, so sharing before then sends empty text.
     */
    private String teacherShareAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout, because its findViewById calls look views up
        // in this layout.
        setContentView(R.layout.activity_teacher_intro);
        initLayout();
    }

    /**
     * 课程的点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked lesson is looked up by grid position. teachLessonList is the same list
            // that backs lessonAdapter, so positions line up.
            String type = teachLessonList.get(position).type;
            String guid = teachLessonList.get(position).guid;
            String course_id = teachLessonList.get(position).id;
            // Types "0" to "5" open DetailLessonAcitivity1 to DetailLessonAcitivity6 in order,
            // each given the lesson's guid and id. For example, type "3" opens
            // DetailLessonAcitivity4. Any other type does nothing.
            switch (type) {
                case "0":
                    Intent intent_type_0 = new Intent(context, DetailLessonAcitivity1.class);
                    intent_type_0.putExtra("guid", guid);
                    intent_type_0.putExtra("course_id", course_id);
                    startActivity(intent_type_0);
                    break;
                case "1":
                    Intent intent_type_1 = new Intent(context, DetailLessonAcitivity2.class);
                    intent_type_1.putExtra("guid", guid);
                    intent_type_1.putExtra("course_id", course_id);
                    startActivity(intent_type_1);
                    break;
                case "2":
                    Intent intent_type_2 = new Intent(context, DetailLessonAcitivity3.class);
                    intent_type_2.putExtra("guid", guid);
                    intent_type_2.putExtra("course_id", course_id);
                    startActivity(intent_type_2);
                    break;
                case "3":
                    Intent intent_type_3 = new Intent(context, DetailLessonAcitivity4.class);
                    intent_type_3.putExtra("guid", guid);
                    intent_type_3.putExtra("course_id", course_id);
                    startActivity(intent_type_3);
                    break;
                case "4":
                    Intent intent_type_4 = new Intent(context, DetailLessonAcitivity5.class);
                    intent_type_4.putExtra("guid", guid);
                    intent_type_4.putExtra("course_id", course_id);
                    startActivity(intent_type_4);
                    break;
                case "5":
                    Intent intent_type_5 = new Intent(context, DetailLessonAcitivity6.class);
                    intent_type_5.putExtra("guid", guid);
                    intent_type_5.putExtra("course_id", course_id);
                    startActivity(intent_type_5);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Binds the views, builds the five request maps and starts the first two requests. The
     * homepage and comment maps carry only the teacher id, while the follow-status map also
     * carries the token read once here.
     */
    private void initLayout() {
        context = this;
        intent = getIntent();

        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        myImageLoader = new MyImageLoader(context);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        // Resets the scroll before content arrives. The same reset is repeated in message 12 after
        // the content is shown.
        sv_content.scrollTo(0, 0);
        // An empty string means not logged in, the same test the follow click uses.
        token = SPUtils.getString("Token", "");
        iv_avatar = (CircleHeadView) findViewById(R.id.iv_avatar);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_chat = (ImageView) findViewById(R.id.iv_chat);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collection_have = (ImageView) findViewById(R.id.iv_collection_have);
        layout_auth_1 = (LinearLayout) findViewById(R.id.layout_auth_1);
        layout_auth_2 = (LinearLayout) findViewById(R.id.layout_auth_2);
        layout_auth_3 = (LinearLayout) findViewById(R.id.layout_auth_3);
        layout_auth_4 = (LinearLayout) findViewById(R.id.layout_auth_4);
        layout_dynamic = (RelativeLayout) findViewById(R.id.layout_dynamic);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        tv_subject_name = (TextView) findViewById(R.id.tv_subject_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_teach_age = (TextView) findViewById(R.id.tv_teach_age);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_student_number = (TextView) findViewById(R.id.tv_student_number);
        tv_lesson_number = (TextView) findViewById(R.id.tv_lesson_number);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_avg = (TextView) findViewById(R.id.tv_avg);
        params = new HashMap<>();
        params_comment = new HashMap<>();
        params_is_attention = new HashMap<>();
        params_add_collect = new HashMap<>();
        params_delete_collect = new HashMap<>();
        // All three maps read the same teacher_id extra, under the key each endpoint expects
        // ("teacher_id" or "id").
        params.put("teacher_id", intent.getStringExtra("teacher_id"));
        params_comment.put("id", intent.getStringExtra("teacher_id"));
        params_is_attention.put("teacher_id", intent.getStringExtra("teacher_id"));
        params_is_attention.put("token", token);
        rb_point = (RatingBar) findViewById(R.id.rb_point);
        tv_title.setText("教师主页");
        //讲过的课程
        gv_lesson = (MyGridView) findViewById(R.id.gv_lesson);
        //讲师动态
        lv_dynamic = (MyListView) findViewById(R.id.lv_dynamic);
        //讲师评价
        lv_comment = (MyListView) findViewById(R.id.lv_comment);
        // These three views send their taps to onClick below.
        layout_dynamic.setOnClickListener(this);
        iv_chat.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        //加载弹窗
        dialog.show();

        //查询是否已关注
        new IsAttentionTeacherThread().start();

        //获取老师主页
        new GetTeacherHomepageThread().start();

        // The grid has no adapter yet; it gets one in message 12, built on the same list this
        // listener indexes.
        gv_lesson.setOnItemClickListener(onItemClickListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.iv_chat:
                // The chat opens only if that package is installed and qqNum is neither empty nor
                // the placeholder "暂无". Before the homepage loads, qqNum is empty, so the
                // no-contact toast is shown.
                if (checkApkExist(this, "com.tencent.mobileqq")) {
                    if (!"暂无".equals(qqNum) && !"".equals(qqNum)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1")));
                    } else {
                        ToastUtil.showToast("没有联系方式");
                    }
                } else {
                    ToastUtil.showToast("请安装QQ应用");
                }
                break;
            case R.id.layout_dynamic:
                Intent intent_dynamic = new Intent();
                intent_dynamic.setClass(context, TeacherDynamicActivity.class);
                Bundle bundle = new Bundle();
                // teachDynamicList is an ArrayList, so the Serializable cast holds. The list is
                // passed as it is at tap time and is empty if the homepage has not loaded.
                bundle.putSerializable("teachDynamicList", (Serializable) teachDynamicList);
                intent_dynamic.putExtras(bundle);
                startActivity(intent_dynamic);
                break;
            case R.id.iv_collection:
                //判断是否已经登录
                if (!"".equals(SPUtils.getString("Token", ""))) {
                    params_add_collect.put("resource_id", intent.getStringExtra("teacher_id"));
                    // Type "1" is sent both when following and when unfollowing.
                    params_add_collect.put("type", "1");
                    params_add_collect.put("token", SPUtils.getString("Token", ""));
                    new AddCollectThread().start();
                } else {
                    Intent intent_login = new Intent(context, UserLoginActivity.class);
                    startActivity(intent_login);
                }
                break;
            case R.id.iv_collection_have:
                // Unfollowing uses the teacher id from the homepage reply, so message 12 must
                // already have been handled.
                params_delete_collect.put("id", teacherHomepageItem.result.teacher_info.id);
                params_delete_collect.put("type", "1");
                params_delete_collect.put("token", SPUtils.getString("Token", ""));
                new DeleteCollectThread().start();
                break;
            case R.id.iv_share:
                // Shares the link built in message 12 as plain text through the system chooser.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, teacherShareAddress);
                startActivity(Intent.createChooser(textIntent, "分享"));
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread during field initialization, so it binds to the main looper.
     * Every handleMessage call therefore runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    // Dismissed before parsing, so the dialog closes even if the reply cannot be
                    // parsed.
                    dialog.dismiss();
                    teacherHomepageItem = new TeacherHomepageItem();
                    try {
                        teacherHomepageItem = JSON.parseObject(
                                msg.obj.toString(), TeacherHomepageItem.class);
                        // An expired login opens the login screen and returns here. No views are
                        // filled and comments are never requested.
                        if ("SIGNFAIL".equals(teacherHomepageItem.errcode)) {
                            ToastUtil.showToast("登录过期,请重新登录");
                            Intent intent_login = new Intent(context, UserLoginActivity.class);
                            startActivity(intent_login);
                            return;
                        }
                        if ("SUCCESS".equals(teacherHomepageItem.errcode)) {
                            //查询评论信息
                            new GetTeacherCommentThread().start();
                            tv_teacher_name.setText(teacherHomepageItem.result.teacher_info.nickname);
                            tv_subject_name.setText(teacherHomepageItem.result.teacher_info.subject_name);
                            tv_address.setText(teacherHomepageItem.result.teacher_info.address);
                            // Adds the year suffix; for example, "5" shows as 5年.
                            tv_teach_age.setText(teacherHomepageItem.result.teacher_info.teach_age + "年");
                            tv_tag.setText(teacherHomepageItem.result.teacher_info.tag);
                            // Builds the share link from the base URL and the teacher id. For
                            // example, id "42" gives Constants.URL +
                            // "/index.html#/teacher/detail?id=42".
                            teacherShareAddress = Constants.URL + "/index.html#/teacher/detail?id=" + teacherHomepageItem.result.teacher_info.id;
                            tv_intro.setText("简介：" + teacherHomepageItem.result.teacher_info.intro);
                            tv_lesson_number.setText(teacherHomepageItem.result.teacher_info.lesson_number);
                            tv_student_number.setText(teacherHomepageItem.result.teacher_info.student_number);
                            tv_avg.setText(teacherHomepageItem.result.teacher_info.avg);
                            tv_follow.setText(teacherHomepageItem.result.teacher_info.follow);
                            String point = teacherHomepageItem.result.teacher_info.point;
                            //设定评分
                            rb_point.setStar(Float.parseFloat(point));
                            //设置评分控件不能点击
                            rb_point.setClickable(false);

                            //parse讲过的课程，并添加到讲过的集合当中
                            for (int i = 0; i < teacherHomepageItem.result.lesson_list.size(); i++) {
                                // Rows are appended, not replaced. This runs once per activity
                                // because the homepage is requested only from initLayout.
                                teachLessonList.add(teacherHomepageItem.result.lesson_list.get(i));
                            }
                            //parse讲师动态数据并添加到讲师动态的集合当中
                            for (int i = 0; i < teacherHomepageItem.result.bbs_list.size(); i++) {
                                teachDynamicList.add(teacherHomepageItem.result.bbs_list.get(i));
                            }

                            //初始化课程和动态两个列表
                            lessonAdapter = new TeacherLessonAdapter(context, teachLessonList, myImageLoader);
                            gv_lesson.setAdapter(lessonAdapter);
                            dynamicAdapter = new TeacherDynamicAdapter(context, teachDynamicList);
                            lv_dynamic.setAdapter(dynamicAdapter);
                            //判断是否实名
                            if ("1".equals(teacherHomepageItem.result.teacher_info.is_real_auth)) {
                                layout_auth_1.setVisibility(View.VISIBLE);
                            } else {
                                layout_auth_1.setVisibility(View.GONE);
                            }
                            // Kept for the chat tap, which checks this value for empty or the
                            // placeholder.
                            qqNum = teacherHomepageItem.result.teacher_info.qq;
                            phoneNum = teacherHomepageItem.result.teacher_info.telephone;
                            //判断学历认证
                            if ("1".equals(teacherHomepageItem.result.teacher_info.is_education)) {
                                layout_auth_2.setVisibility(View.VISIBLE);
                            } else {
                                layout_auth_2.setVisibility(View.GONE);
                            }
                            //判断专业认证
                            if ("1".equals(teacherHomepageItem.result.teacher_info.is_major)) {
                                layout_auth_3.setVisibility(View.VISIBLE);
                            } else {
                                layout_auth_3.setVisibility(View.GONE);
                            }
                            //判断教师认证
                            if ("1".equals(teacherHomepageItem.result.teacher_info.is_teacher_auth)) {
                                layout_auth_4.setVisibility(View.VISIBLE);
                            } else {
                                layout_auth_4.setVisibility(View.GONE);
                            }
                            // The content is made visible only on this success path.
                            sv_content.setVisibility(View.VISIBLE);

                            //设置ScrollView滚动到最顶部
                            sv_content.scrollTo(0, 0);

                            //加载头像，相对路径补全为完整地址
                            if (teacherHomepageItem.result.teacher_info.headimg.contains("http")) {
                                iv_avatar.setImageUrl(teacherHomepageItem.result.teacher_info.headimg);
                            } else {
                                iv_avatar.setImageUrl(Constants.URL + teacherHomepageItem.result.teacher_info.headimg);
                            }
                        } else {
                            // Any errcode other than SIGNFAIL or SUCCESS shows the server's own
                            // message.
                            ToastUtil.showToast(teacherHomepageItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("加载失败");
                    }
                    break;
                case 13:
                    // As in case 12, a null reply makes toString throw. The catch shows a toast.
                    teacherCommentItem = new TeacherCommentItem();
                    try {
                        teacherCommentItem = JSON.parseObject(
                                msg.obj.toString(), TeacherCommentItem.class);
                        if ("SUCCESS".equals(teacherCommentItem.errcode)) {
                            // Appends every returned comment, then binds a fresh adapter over the
                            // whole list.
                            for (int i = 0; i < teacherCommentItem.result.data.size(); i++) {
                                teachCommentList.add(teacherCommentItem.result.data.get(i));
                            }
                            commentAdapter = new TeacherCommentAdapter(context, teachCommentList);
                            lv_comment.setAdapter(commentAdapter);
                        } else {
                            ToastUtil.showToast(teacherCommentItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("加载失败");
                    }
                    break;
                case 14:
                    //判断是否已经关注过该老师
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(
                                msg.obj.toString(), IsAttentionTeacherItem.class);
                        // A non-null result counts as already following: the followed icon
                        // replaces the follow icon and the result is kept in collectId. A null
                        // result leaves both icons as the layout sets them.
                        if (isAttentionTeacherItem.result != null) {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            collectId = isAttentionTeacherItem.result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 15:
                    addCollectItem = new AddCollectItem();
                    try {
                        addCollectItem = JSON.parseObject(
                                msg.obj.toString(), AddCollectItem.class);
                        // Any errcode other than SUCCESS is reported as already followed, whatever
                        // the server said.
                        if ("SUCCESS".equals(addCollectItem.errcode)) {
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast("关注成功");
                        } else {
                            ToastUtil.showToast("您已关注啦");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16:
                    // The unfollow reply is parsed with the same type as the follow-status reply,
                    // since only errcode and errmsg are read.
                    isAttentionTeacherItem = new IsAttentionTeacherItem();
                    try {
                        isAttentionTeacherItem = JSON.parseObject(
                                msg.obj.toString(), IsAttentionTeacherItem.class);
                        if ("SUCCESS".equals(isAttentionTeacherItem.errcode)) {
                            ToastUtil.showToast("已取消");
                            iv_collection.setVisibility(View.VISIBLE);
                            iv_collection_have.setVisibility(View.GONE);
                        } else {
                            // When unfollowing fails, the followed icon is restored and the
                            // server's message is shown.
                            iv_collection.setVisibility(View.GONE);
                            iv_collection_have.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(isAttentionTeacherItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Shows a dialog with the given text under the title 分享. Its one button copies that text to
     * the clipboard and closes the dialog.
     */
    private void sharePhoneTipDialog(final String tip) {
        View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog, null);
        final TextView tv_tip = (TextView) viewDialogBroadcast.findViewById(R.id.tv_tip);
        TextView tv_title = (TextView) viewDialogBroadcast.findViewById(R.id.tv_title);
        tv_tip.setText(tip);
        tv_title.setText("分享");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Uses the older android.text ClipboardManager, whose setText stores plain text.
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_tip.getText().toString());
                ToastUtil.showToast("复制成功");
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName 应用包名
     * @return false：没有安装该应用，反之，则安装了该app
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without asking the package manager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // The flag also matches packages that were uninstalled but kept their data. Any match
            // returns true, and NameNotFoundException means no match.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each of these threads makes one blocking POST off the main thread and hands the reply, which
     * may be null, to the handler under its code. A new thread is created per request because a
     * Thread can be started only once.
     */
    private class GetTeacherHomepageThread extends Thread {
        @Override
        public void run() {
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 12;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_HOMEPAGE_URL, params);
            handler.sendMessage(msg);
        }
    }

    private class GetTeacherCommentThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 13;
            // Sends the teacher id under "id"; the reply is handled as message 13.
            msg.obj = PostUtils.sendPostMsg(Constants.TEACHER_BY_COMMENT_URL, params_comment);
            handler.sendMessage(msg);
        }
    }

    private class IsAttentionTeacherThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 14;
            // Sends the teacher id and token captured in initLayout; the reply is handled as
            // message 14.
            msg.obj = PostUtils.sendPostMsg(Constants.IS_ATTENTION_TEACHER_URL, params_is_attention);
            handler.sendMessage(msg);
        }
    }

    private class AddCollectThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 15;
            // Sends the map as the follow click filled it just before starting this thread.
            msg.obj = PostUtils.sendPostMsg(Constants.ADD_COLLECT_URL, params_add_collect);
            handler.sendMessage(msg);
        }
    }

    private class DeleteCollectThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 16;
            // Sends the map as the unfollow click filled it just before starting this thread.
            msg.obj = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL, params_delete_collect);
            handler.sendMessage(msg);
        }
    }
}
