package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hosts the two 收藏夹 tabs: collected lessons (type 0) and followed teachers (type 1).
 */
public class MyCollectListFragment extends TabsFragment {

    @Override
    protected void addPages(List<Fragment> pages, List<String> titles) {
        pages.add(new MyCollectListFragment1());
        titles.add("课程");
        pages.add(new MyCollectListFragment2());
        titles.add("老师");
    }
}
