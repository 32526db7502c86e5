/*
 * Builds a tabbed screen from pages supplied by a subclass. onCreateView inflates
 * deal_record_fragment and asks addPages for two parallel lists, one of fragments and one of
 * titles. It adds one tab per title, hands both lists to a FindTabAdapter on the child fragment
 * manager, and links the TabLayout to the ViewPager.
 */
package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.FindTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页容器: deal_record_fragment 的 TabLayout + ViewPager, 每个标签一个子 fragment,
 * as CourseFragment and DealRecordFragment lay out theirs.
 */
public abstract class TabsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deal_record_fragment, container, false);
        TabLayout tab_FindFragment_title = (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);
        ViewPager vp_FindFragment_pager = (ViewPager) rootView.findViewById(R.id.vp_FindFragment_pager);

        List<Fragment> list_fragment = new ArrayList<>(); //定义要装fragment的列表
        List<String> list_title = new ArrayList<>();      //tab名的列表, 顺序与 list_fragment 一致
        // addPages runs on every view creation and fills fresh lists, so recreating the view also
        // creates new page fragments. The title at each index must belong to the page at the same
        // index.
        addPages(list_fragment, list_title);

        //设置TabLayout的模式, 为TabLayout添加tab名称
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        for (String title : list_title) {
            tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(title));
        }
        // 子页面是嵌套的 fragment, 由 child fragment manager 管理
        vp_FindFragment_pager.setAdapter(new FindTabAdapter(getChildFragmentManager(), list_fragment, list_title));
        // 所有页面都保留, 切换 tab 时已加载的数据不丢失
        vp_FindFragment_pager.setOffscreenPageLimit(list_fragment.size());
        vp_FindFragment_pager.setCurrentItem(0);
        //TabLayout加载viewpager
        tab_FindFragment_title.setupWithViewPager(vp_FindFragment_pager);
        return rootView;
    }

    /** 按标签顺序加入各页的 fragment 和名称 */
    protected abstract void addPages(List<Fragment> pages, List<String> titles);
}
