package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Hosts the two 我的爱心币 tabs: love-coin income (status "1") and spending (status "0").
 */
public class MyLoveCoinFragment extends TabsFragment {

    @Override
    protected void addPages(List<Fragment> pages, List<String> titles) {
        pages.add(new MyLoveCoinFragment1());
        titles.add("获得记录");
        pages.add(new MyLoveCoinFragment2());
        titles.add("使用记录");
    }
}
