/*
 * Hosts the app's four bottom tabs and routes activity and permission results to its fragments.
 * onCreate collects the four tab TextViews in TAGS order and opens tab 0; each tab click maps its
 * view id to an index for showTab. showTab runs one transaction: it adds the chosen fragment under
 * its tag the first time, later only shows it, hides every other visible tab fragment, and
 * recolours all four labels. The field current records the open index so a repeat selection is
 * skipped. Result callbacks whose request code has no packed fragment index are walked recursively
 * through every added fragment and its child fragments.
 */
package com.edu.ljl.kt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.edu.ljl.kt.fragment.ClassScheduleFragment;
import com.edu.ljl.kt.fragment.CourseFragment;
import com.edu.ljl.kt.fragment.HomepageFragment;
import com.edu.ljl.kt.fragment.MineFragment;

import java.util.List;

/**
 * 主页面：底部四个标签（首页 / 我的课程 / 课程表 / 我的），每个标签一个 Fragment。
 * Each tab fragment is added once on first use and then only shown or hidden.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Index i in TAGS, the tabs array, the onClick cases and newTab must all mean the same tab.
     * Looking fragments up by tag lets a fragment restored after recreation be reused instead of
     * added a second time.
     */
    private static final String[] TAGS = {"tab_home", "tab_course", "tab_schedule", "tab_mine"};

    private TextView[] tabs;
    /**
     * Starts at -1 so the first showTab(0) from onCreate is never skipped.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabs = new TextView[]{
                (TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_course),
                (TextView) findViewById(R.id.tab_schedule),
                (TextView) findViewById(R.id.tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // 默认显示首页
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                showTab(0);
                break;
            case R.id.tab_course:
                showTab(1);
                break;
            case R.id.tab_schedule:
                showTab(2);
                break;
            case R.id.tab_mine:
                showTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Any index other than 1, 2 or 3, including 0, falls through to the homepage fragment.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new CourseFragment();
            case 2:
                return new ClassScheduleFragment();
            case 3:
                return new MineFragment();
            default:
                return new HomepageFragment();
        }
    }

    /**
     * 显示第 index 个标签，其余已添加的标签隐藏。
     */
    private void showTab(int index) {
        // Tapping the tab that is already open builds no transaction at all.
        if (index == current) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // Null means the tab has never been added, so it must be added rather than shown.
            Fragment f = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.main_content, newTab(i), TAGS[i]);
                } else {
                    ft.show(f);
                }
            } else if (f != null && !f.isHidden()) {
                ft.hide(f);
            }
            // The selected state and colour are set for all four labels, so the previously
            // selected one is reset in the same pass.
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? Color.parseColor("#ee5e00") : Color.parseColor("#666666"));
        }
        // commit only schedules the transaction; current is updated at once, so a second tap on
        // the same tab before it runs is still ignored.
        ft.commit();
        current = index;
    }

    /**
     * Results of requests a fragment started itself carry the fragment's index in the high bits and
     * are routed by FragmentActivity; results of getActivity().startActivityForResult(...) are
     * handed to every fragment here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragment-started requests carry a non-zero value above bit 16 and are left to the
        // superclass: 0x10003 >> 16 is 1 and returns here, while a plain code such as 3 shifts to
        // 0 and is dispatched.
        if ((requestCode >> 16) != 0) {
            return;
        }
        dispatchResult(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    /**
     * Depth first: each added fragment gets the result, then its own child fragments do, so nested
     * fragments that started the request through the activity still see it.
     */
    private void dispatchResult(FragmentManager fm, int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment f : fragments) {
            // The returned list can hold null entries, and fragments that are not added are
            // skipped.
            if (f != null && f.isAdded()) {
                f.onActivityResult(requestCode, resultCode, data);
                dispatchResult(f.getChildFragmentManager(), requestCode, resultCode, data);
            }
        }
    }

    /**
     * ActivityCompat.requestPermissions(getActivity(), ...) in the fragments reports here; the
     * result is handed to every fragment (children included).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same split as for activity results: only codes whose upper 16 bits are zero are handed
        // to every fragment; the rest are left to the superclass.
        if (((requestCode >> 16) & 0xffff) != 0) {
            return;
        }
        dispatchPermissions(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    /**
     * Walks the fragment tree the same way as dispatchResult, parents before their children.
     */
    private void dispatchPermissions(FragmentManager fm, int requestCode, String[] permissions,
                                     int[] grantResults) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment f : fragments) {
            if (f != null && f.isAdded()) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                dispatchPermissions(f.getChildFragmentManager(), requestCode, permissions, grantResults);
            }
        }
    }
}
