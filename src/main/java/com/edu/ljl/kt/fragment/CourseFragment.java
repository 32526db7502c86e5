/*
 * Builds the course screen: a tab bar tied to a ViewPager holding four child course fragments,
 * plus a not-logged-in overlay whose login link opens the login activity. On API 19 and later it
 * sets the window's translucent status flag and tints the status bar. The pager is kept in a
 * static field so it can be reached from outside the instance. onDestroyView clears that field
 * only when it still points at this view's pager. Each resume re-reads the stored token to show or
 * hide the overlay.
 */
package com.edu.ljl.kt.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.UserLoginActivity;
import com.edu.ljl.kt.adapter.FindTabAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment implements View.OnClickListener {
    private CourseFragment1 courseFragment1;
    private CourseFragment2 courseFragment2;
    private CourseFragment3 courseFragment3;
    private CourseFragment4 courseFragment4;
    private boolean isPrepared;// 用来判断当前页面是否被第一次启动，所以不能放到启动函数里面初始化（保证在启动的时候，可以快速响应，而不是总是初始化加载数据）
    private TabLayout tab_FindFragment_title;
    /**
     * Static, so it holds the pager from the most recent onCreateView until that view is destroyed.
     */
    public static ViewPager vp_FindFragment_pager;
    private List<Fragment> list_fragment;
    private List<String> list_title;
    private FragmentPagerAdapter fAdapter;

    private RelativeLayout layout_no_login;
    private LinearLayout layout_switch;
    private LinearLayout layout_calendar;
    private TextView tv_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), matching the TargetApi
        // annotation on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_mine_title_bg);
        }
        View v = inflater.inflate(R.layout.course_fragment, container, false);
        initControls(v);
        isPrepared = true;
        setlazyLoad();// 调用数据懒加载
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the overlay disappears after a successful login once this
        // screen returns to the foreground.
        if("".equals(SPUtils.getString("Token",""))){
            layout_no_login.setVisibility(View.VISIBLE);
        }else{
            layout_no_login.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The identity check keeps a newer instance's pager in the static field if that instance
        // created its view after this one.
        View root = getView();
        if (root != null && vp_FindFragment_pager != null
                && root.findViewById(R.id.vp_FindFragment_pager) == vp_FindFragment_pager) {
            vp_FindFragment_pager = null;
        }
        super.onDestroyView();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent bit, and AND with its complement clears only that bit,
            // leaving the window's other flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void setlazyLoad() {
        super.setlazyLoad();
        // Only the guard runs; nothing follows it, so the lazy load does no work here.
        if (!isPrepared || !isVisible) {
            return;
        }
    }

    private void initControls(View v){
        layout_switch=(LinearLayout)v.findViewById(R.id.layout_switch);
        // INVISIBLE keeps the switch's space in the layout, while GONE removes the calendar's
        // space entirely.
        layout_switch.setVisibility(View.INVISIBLE);
        layout_calendar=(LinearLayout)v.findViewById(R.id.layout_calendar);
        layout_calendar.setVisibility(View.GONE);
        tv_login=(TextView) v.findViewById(R.id.tv_login);
        layout_no_login=(RelativeLayout)v.findViewById(R.id.layout_no_login);
        tab_FindFragment_title = (TabLayout) v.findViewById(R.id.tab_FindFragment_title);
        // The static field is overwritten by whichever instance built its view most recently.
        vp_FindFragment_pager = (ViewPager) v.findViewById(R.id.vp_FindFragment_pager);
        courseFragment1 = new CourseFragment1();
        courseFragment2 = new CourseFragment2();
        courseFragment3 = new CourseFragment3();
        courseFragment4 = new CourseFragment4();
        list_fragment = new ArrayList<>();
        list_fragment.add(courseFragment1);
        list_fragment.add(courseFragment2);
        list_fragment.add(courseFragment3);
        list_fragment.add(courseFragment4);
        list_title = new ArrayList<>();
        list_title.add("点播");
        list_title.add("课件");
        list_title.add("评测");
        list_title.add("打包");
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(0)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(1)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(2)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(3)));
        //给ViewPager设置适配器
        fAdapter = new FindTabAdapter(getChildFragmentManager(), list_fragment,list_title);
        vp_FindFragment_pager.setAdapter(fAdapter);
        // A limit of 4 is more than the three off-screen neighbours four pages can have, so every
        // page stays created once it has been built.
        vp_FindFragment_pager.setOffscreenPageLimit(4);
        //将TabLayout和ViewPager关联起来
        vp_FindFragment_pager.setCurrentItem(0);
        tab_FindFragment_title.setupWithViewPager(vp_FindFragment_pager);
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_login:
                // Opens the login screen; onResume re-checks the token when this screen comes
                // back.
                Intent intent_login=new Intent(getActivity(),UserLoginActivity.class);
                startActivity(intent_login);
                break;
            default:
                break;
        }
    }
}
