package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hosts the three 推广管理 tabs: the members I referred, by getExtendUsers type "0" / "1" / "2"
 * (学生 / 老师 / 机构, the user types).
 */
public class RecommentMemberFragment extends TabsFragment {

    @Override
    protected void addPages(List<Fragment> pages, List<String> titles) {
        pages.add(new RecommentMemberFragment1());
        titles.add("学生");
        pages.add(new RecommentMemberFragment2());
        titles.add("老师");
        pages.add(new RecommentMemberFragment3());
        titles.add("机构");
    }
}
