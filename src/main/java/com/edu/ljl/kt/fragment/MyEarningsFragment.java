package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hosts the two 我的收益 tabs: profit income (status "1") and withdrawals (status "0").
 */
public class MyEarningsFragment extends TabsFragment {

    @Override
    protected void addPages(List<Fragment> pages, List<String> titles) {
        pages.add(new MyEarningsFragment1());
        titles.add("收益记录");
        pages.add(new MyEarningsFragment2());
        titles.add("提现记录");
    }
}
