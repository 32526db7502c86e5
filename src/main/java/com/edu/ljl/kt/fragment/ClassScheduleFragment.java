/*
 * Builds the schedule screen: a title bar, a login prompt, a calendar shortcut, a teacher/student
 * switch row, and a TabLayout bound to a ViewPager holding four child schedule fragments.
 * onCreateView tints the status bar and calls initControls, which finds the views and wires the
 * pager. onResume then reads the stored Token, UserType and Switch preferences to decide which
 * rows show and how the switch is labelled. Network calls run on worker threads that post the raw
 * reply to the handler field, whose handleMessage parses it with fastjson and updates views and
 * preferences. isSwitch and the two parameter maps are shared by onResume, onClick and those
 * threads.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.SwitchDialogActivity;
import com.edu.ljl.kt.activity.TeacherAuthActivity;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.activity.calendar.CanlderSelectActivity;
import com.edu.ljl.kt.adapter.FindTabAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.SystemBarTintManager;
import com.edu.ljl.kt.bean.AuthItem;
import com.edu.ljl.kt.bean.UserInfoItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：课表界面
 */
public class ClassScheduleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown only while logged in; a tap opens the calendar selection screen.
     */
    private LinearLayout layout_calendar;
    /**
     * Login prompt panel, made visible by onResume when no token is stored and removed with GONE
     * after login.
     */
    private RelativeLayout layout_no_login;
    /**
     * Teacher/student switch row; its visibility follows the stored UserType, both in onResume and
     * when the user info reply arrives.
     */
    private LinearLayout layout_switch;
    private TextView tv_login;// 立即登录
    private TextView tv_login_tip;
    //title
    private TextView tv_title;

    private TextView tv_switch;

    /**
     * Body of the user info POST; only the token key is put in it.
     */
    private Map<String, String> params_user_info;

    private UserInfoItem userInfoItem;
    //tab + vp
    private TabLayout tab_FindFragment_title;
    /**
     * Static, so it holds the pager of the most recently created instance of this fragment and can
     * be reached without an instance.
     */
    public static ViewPager vp_FindFragment_pager;
    //碎片
    private ClassScheduleFragment1 classScheduleFragment1;
    private ClassScheduleFragment2 classScheduleFragment2;
    private ClassScheduleFragment3 classScheduleFragment3;
    private ClassScheduleFragment4 classScheduleFragment4;


    /**
     * Pages for the adapter in tab order, matching list_title index by index.
     */
    private List<Fragment> list_fragment;                         //定义要装fragment的列表

    private List<String> list_title;                              //tab名的列表
    private FragmentPagerAdapter fAdapter;

    /**
     * True when the next tap switches from student to teacher; onResume resets it from the stored
     * Switch value and onClick flips it on each toggle.
     */
    private boolean isSwitch = true;

    /**
     * Body of the role switch POST: the token from onResume plus a type of "1" for teacher or "0"
     * for student, put by onClick before GetAuthThread starts.
     */
    private Map<String, String> params_auth = new HashMap<>();

    /**
     * Shown while a role switch request runs and dismissed by the handler's 38 branch.
     */
    private MyProgressDialog dialog;

    private AuthItem authItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 4.4以上修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Only on API 19 and up is the status bar made translucent and tinted with the title
            // colour, since FLAG_TRANSLUCENT_STATUS exists from API 19.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_mine_title_bg);
        }


        View view = inflater.inflate(R.layout.course_fragment, container,
                false);
        // initControls has to run here, before onResume, which reads every view it assigns.
        initControls(view);

        return view;
    }


    /**
     * android 4.4 修改状态栏
     *
     * @param on
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent status bit is touched: with on true the OR sets just that bit; with
        // on false the AND with its complement clears it and keeps every other flag.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the stored token comes back as the default empty string, the user counts as logged
        // out: the login panel shows, and the switch and calendar rows become INVISIBLE, keeping
        // their space.
        if ("".equals(SPUtils.getString("Token", ""))) {//未登录状态
            layout_no_login.setVisibility(View.VISIBLE);

            layout_switch.setVisibility(View.INVISIBLE);
            layout_calendar.setVisibility(View.INVISIBLE);
        } else {//登录之后

            // A stored UserType of "2" hides the switch row; any other value, including none,
            // shows it. The user info reply applies the same rule again with fresh data.
            if ("2".equals(SPUtils.getString("UserType", ""))) {
                layout_switch.setVisibility(View.INVISIBLE);
            } else {
                layout_switch.setVisibility(View.VISIBLE);
            }

            // Both request bodies take the current token here, since initControls read it only
            // once, at creation.
            params_user_info.put("token", SPUtils.getString("Token", ""));
            params_auth.put("token", SPUtils.getString("Token", ""));
            // Runs on every resume while logged in; the reply comes back through the handler's 18
            // branch, which may change UserType and the switch row.
            new GetUserInfoThread().start();
            layout_calendar.setVisibility(View.VISIBLE);

            // The label names the opposite role: a stored "teacher" gives "至学生" and isSwitch
            // false, and anything else gives "至老师" and isSwitch true.
            if ("teacher".equals(SPUtils.getString("Switch", ""))) {//老师切换学生
                tv_switch.setText("至学生");
                isSwitch = false;
            } else {
                tv_switch.setText("至老师");
                isSwitch = true;
            }

            layout_no_login.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initControls lead here; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_login:
                Intent intent_login = new Intent(getActivity(),
                        UserLoginActivity.class);
                startActivity(intent_login);
                break;
            case R.id.layout_calendar:
                Intent intent_setting = new Intent(getActivity(),
                        CanlderSelectActivity.class);
                startActivity(intent_setting);
                break;
            case R.id.layout_switch:
                // A user in teacher mode whose stored UserType is "0" is sent to the teacher auth
                // screen instead of being switched.
                if ("teacher".equals(SPUtils.getString("Switch", "")) &&
                        "0".equals(SPUtils.getString("UserType", ""))) {
                    Intent intent_teacher_auth = new Intent(getActivity(), TeacherAuthActivity.class);
                    startActivity(intent_teacher_auth);
                } else {
                    // The direction follows isSwitch, which onResume sets from the stored Switch
                    // value. The preference, request type and label are all
                    // updated before the reply arrives.
                    if (isSwitch) {//学生切换老师
                        // Example: with isSwitch true, a tap stores "teacher" and sets type "1",
                        // so the next onResume reads "teacher", keeps isSwitch false and shows
                        // "至学生".
                        SPUtils.putString("Switch", "teacher");
                        isSwitch = false;
                        params_auth.put("type", "1");
                        dialog.setMsg("正在切换老师");
                        dialog.show();
                        // GetAuthThread reads params_auth on its own thread, so type has to be put
                        // before the thread starts.
                        new Thread(new GetAuthThread()).start();
                        // SwitchDialogActivity opens at once, alongside the progress dialog,
                        // without waiting for the reply.
                        Intent intent_switch = new Intent(getActivity(), SwitchDialogActivity.class);
                        startActivity(intent_switch);
                        tv_switch.setText("至学生");
                    } else {
                        // Mirror of the branch above: it stores "student" and sends type "0", so
                        // the next resume labels the row "至老师".
                        SPUtils.putString("Switch", "student");
                        isSwitch = true;
                        params_auth.put("type", "0");
                        dialog.setMsg("正在切换学生");
                        dialog.show();
                        new Thread(new GetAuthThread()).start();
                        Intent intent_switch = new Intent(getActivity(), SwitchDialogActivity.class);
                        startActivity(intent_switch);
                        tv_switch.setText("至老师");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initControls(View view) {

        // The token is read again on every resume, so a login made on another screen is sent.
        params_user_info = new HashMap<String, String>();
        params_user_info.put("token", SPUtils.getString("Token", ""));

        layout_calendar = (LinearLayout) view.findViewById(R.id.layout_calendar);
        layout_switch = (LinearLayout) view.findViewById(R.id.layout_switch);
        layout_no_login = (RelativeLayout) view.findViewById(R.id.layout_no_login);
        // Created once and reused for every switch request; its message is set just before each
        // show.
        dialog = new MyProgressDialog(getActivity(), R.style.CustomProgressDialog);

        tv_login_tip = (TextView) view.findViewById(R.id.tv_login_tip);
        tv_login = (TextView) view.findViewById(R.id.tv_login);


        tv_login_tip.setText("立即登录,查看我的课表");
        tv_login_tip.setVisibility(View.GONE);


        // Only layout_calendar, layout_switch and tv_login get this fragment as click listener;
        // onClick tells them apart by id.
        layout_calendar.setOnClickListener(this);
        layout_switch.setOnClickListener(this);

        tv_switch = (TextView) view.findViewById(R.id.tv_switch);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // 标题
        tv_title.setText("今日课表");


        //tab 标签
        tab_FindFragment_title = (TabLayout) view.findViewById(R.id.tab_FindFragment_title);
        // Assigned to the static field, so a newly created view replaces the previous pager there.
        vp_FindFragment_pager = (ViewPager) view.findViewById(R.id.vp_FindFragment_pager);


        classScheduleFragment1 = new ClassScheduleFragment1();
        classScheduleFragment2 = new ClassScheduleFragment2();
        classScheduleFragment3 = new ClassScheduleFragment3();
        classScheduleFragment4 = new ClassScheduleFragment4();

        list_fragment = new ArrayList<>();                        //创建要装fragment的列表
        list_fragment.add(classScheduleFragment1);
        list_fragment.add(classScheduleFragment2);
        list_fragment.add(classScheduleFragment3);
        list_fragment.add(classScheduleFragment4);

        list_title = new ArrayList<>();                           //创建要装tab名的列表
        list_title.add("全部");
        list_title.add("已上课");
        list_title.add("未上课");
        list_title.add("已取消");

        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);  //设置tab模式，当前为系统默认模式
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(0)));                              //添加tab选项卡
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(1)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(2)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(3)));


        // The child fragment manager ties the four pages to this fragment's lifecycle rather than
        // the activity's.
        fAdapter = new FindTabAdapter(getChildFragmentManager(), list_fragment, list_title);  //创建ViewPager适配器
        vp_FindFragment_pager.setAdapter(fAdapter);
        // A limit of 3 with four pages keeps all of them alive: from page 0, pages 1 to 3 are
        // within three steps, so changing tabs does not recreate a page.
        vp_FindFragment_pager.setOffscreenPageLimit(3);
        vp_FindFragment_pager.setCurrentItem(0);                  //设置当前显示标签页为第一页

        // setupWithViewPager removes the tabs added above, creates one per adapter page, and keeps
        // tab selection and swipes in step.
        tab_FindFragment_title.setupWithViewPager(vp_FindFragment_pager);             //将TabLayout和ViewPager关联起来

        tv_login.setOnClickListener(this);
    }

    /**
     * 获取用户的身份
     */
    private class GetUserInfoThread extends Thread {

        @Override
        public void run() {
            // A what of 18 routes the reply to the user info branch of handler.
            Message msg = Message.obtain();
            msg.what = 18;
            // The POST runs on this worker thread, and its raw reply becomes msg.obj.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_USER_INFO_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    /**
     * Started through a plain Thread in onClick; it posts what 38 with the reply to the role
     * switch request.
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


    /**
     * Created on the main thread along with the fragment, so handleMessage runs there and may
     * change the views for replies posted from the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //获取身份
                case 18:
                    // If the reply cannot be parsed or msg.obj is null, the exception is caught
                    // and printed, and the stored UserType and the switch row stay as they were.
                    userInfoItem = new UserInfoItem();
                    try {
                        userInfoItem = JSON.parseObject(msg.obj.toString(),
                                UserInfoItem.class);
                        if ("SUCCESS".equals(userInfoItem.errcode)) {
                            // The server's type replaces the stored UserType, which onResume and
                            // onClick both read.
                            SPUtils.putString("UserType", userInfoItem.result.type);
                            if ("2".equals(SPUtils.getString("UserType", ""))) {
                                layout_switch.setVisibility(View.INVISIBLE);
                            } else {
                                layout_switch.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On any errcode other than "SUCCESS", only a toast with errmsg is
                            // shown.
                            ToastUtil.showToast(userInfoItem.errmsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 38:
                    // Dismissed before parsing, so the dialog closes even when the reply cannot be
                    // parsed.
                    dialog.dismiss();
                    authItem = new AuthItem();
                    try {
                        authItem = JSON.parseObject(msg.obj.toString(),
                                AuthItem.class);
                        // The stored Switch value was already changed in onClick, whatever this
                        // reply says.
                        if ("SUCCESS".equals(authItem.errcode)) {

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

}
