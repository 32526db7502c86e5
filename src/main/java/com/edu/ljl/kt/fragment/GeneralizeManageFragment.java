package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hosts the three 推广管理 tabs (GeneralizeManageFragment1..3) in a ViewPager, like
 * RecommentMemberFragment. Note that the three pages list getCollectList type 0 (see their code).
 */
public class GeneralizeManageFragment extends TabsFragment {

    @Override
    protected void addPages(List<Fragment> pages, List<String> titles) {
        pages.add(new GeneralizeManageFragment1());
        titles.add("学生");
        pages.add(new GeneralizeManageFragment2());
        titles.add("老师");
        pages.add(new GeneralizeManageFragment3());
        titles.add("机构");
    }
}
