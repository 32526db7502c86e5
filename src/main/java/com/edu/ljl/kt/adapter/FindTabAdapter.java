package com.edu.ljl.kt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab 页适配器: pages and titles are paired by index, so both lists must have the same order.
 * TabLayout.setupWithViewPager rebuilds its tabs from getPageTitle.
 */
public class FindTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> list_fragment; //fragment列表
    private List<String> list_title;      //tab名的列表

    public FindTabAdapter(FragmentManager fm, List<Fragment> list_fragment, List<String> list_title) {
        super(fm);
        this.list_fragment = list_fragment;
        this.list_title = list_title;
    }

    @Override
    public Fragment getItem(int position) {
        return list_fragment.get(position);
    }

    @Override
    public int getCount() {
        return list_fragment.size();
    }

    //此方法用来显示tab上的名字
    @Override
    public CharSequence getPageTitle(int position) {
        return list_title.get(position);
    }
}
