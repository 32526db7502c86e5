package com.edu.ljl.kt.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.FindTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the three 推广管理 tabs (GeneralizeManageFragment1..3) in a ViewPager, like
 * RecommentMemberFragment. Note that the three pages list getCollectList type 0 (see their code).
 */
public class GeneralizeManageFragment extends BaseFragment {
    private FragmentPagerAdapter fAdapter;
    private GeneralizeManageFragment1 generalizeManageFragment1;
    private GeneralizeManageFragment2 generalizeManageFragment2;
    private GeneralizeManageFragment3 generalizeManageFragment3;
    private TabLayout tab_FindFragment_title;
    private List<Fragment> list_fragment; //定义要装fragment的列表
    private List<String> list_title;	    //tab名的列表
    private ViewPager vp_FindFragment_pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deal_record_fragment, container, false);
        initControls(rootView);
        return rootView;
    }

    private void initControls(View rootView) {
        tab_FindFragment_title = (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);
        vp_FindFragment_pager = (ViewPager) rootView.findViewById(R.id.vp_FindFragment_pager);

        //创建fragment的对象
        generalizeManageFragment1 = new GeneralizeManageFragment1();
        generalizeManageFragment2 = new GeneralizeManageFragment2();
        generalizeManageFragment3 = new GeneralizeManageFragment3();

        //将fragment装进列表中
        list_fragment = new ArrayList<>();
        list_fragment.add(generalizeManageFragment1);
        list_fragment.add(generalizeManageFragment2);
        list_fragment.add(generalizeManageFragment3);

        //将名称加载tab名字列表, 顺序与 list_fragment 一致
        list_title = new ArrayList<>();
        list_title.add("学生");
        list_title.add("老师");
        list_title.add("机构");

        //设置TabLayout的模式
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        //为TabLayout添加tab名称
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(0)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(1)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(2)));

        // 子页面是嵌套的 fragment, 由 child fragment manager 管理
        fAdapter = new FindTabAdapter(getChildFragmentManager(), list_fragment, list_title);
        //viewpager加载adapter
        vp_FindFragment_pager.setAdapter(fAdapter);
        // 所有页面都保留, 切换 tab 时已加载的数据不丢失
        vp_FindFragment_pager.setOffscreenPageLimit(3);
        vp_FindFragment_pager.setCurrentItem(0);
        //TabLayout加载viewpager
        tab_FindFragment_title.setupWithViewPager(vp_FindFragment_pager);
    }
}
