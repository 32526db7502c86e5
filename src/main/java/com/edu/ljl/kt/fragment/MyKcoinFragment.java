package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hosts the two 我的K币 tabs: K-coin spending (status "0") and K-coin income (status "1").
 */
public class MyKcoinFragment extends TabsFragment {

    @Override
    protected void addPages(List<Fragment> pages, List<String> titles) {
        pages.add(new MyKcoinFragment1());
        titles.add("使用记录");
        pages.add(new MyKcoinFragment2());
        titles.add("获得记录");
    }
}
