/*
 * Hosts three record lists as child fragments in a ViewPager, with a fixed-mode TabLayout above it
 * whose tabs follow the pager. initControls builds the fragments and the titles in matching order,
 * hands them to FindTabAdapter on the child fragment manager, and links tabs to pager. The pager
 * is kept in a static field so it can be reached from outside this instance, and onDestroyView
 * clears it.
 */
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

public class DealRecordFragment extends BaseFragment {
    private FragmentPagerAdapter fAdapter;
    private DealRecordFragment1 dealRecordFragment1;
    private DealRecordFragment2 dealRecordFragment2;
    private DealRecordFragment3 dealRecordFragment3;
    private TabLayout tab_FindFragment_title;
    private List<Fragment> list_fragment; //定义要装fragment的列表
    private List<String> list_title;	    //tab名的列表
    /**
     * Static, so it outlives this instance; it holds the pager of the most recently created view.
     */
    public static ViewPager vp_FindFragment_pager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deal_record_fragment,container, false);
        initControls(rootView);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        // Cleared only if it still points at this fragment's own pager, so a pager set by a newer
        // instance is kept.
        if (getView() != null && vp_FindFragment_pager == getView().findViewById(R.id.vp_FindFragment_pager)) {
            vp_FindFragment_pager = null;
        }
        super.onDestroyView();
    }
    private void initControls(View rootView) {
        tab_FindFragment_title = (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);
        vp_FindFragment_pager = (ViewPager) rootView.findViewById(R.id.vp_FindFragment_pager);

        //创建fragment的对象
        dealRecordFragment1 = new DealRecordFragment1();
        dealRecordFragment2 = new DealRecordFragment2();
        dealRecordFragment3 = new DealRecordFragment3();

        //将fragment装进列表中
        list_fragment = new ArrayList<>();
        list_fragment.add(dealRecordFragment1);
        list_fragment.add(dealRecordFragment2);
        list_fragment.add(dealRecordFragment3);

        //将名称加载tab名字列表
        list_title = new ArrayList<>();
        list_title.add("充值记录");
        list_title.add("支付记录");
        list_title.add("退款记录");

        //设置TabLayout的模式
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        //为TabLayout添加tab名称
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(0)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(1)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(2)));

        // Uses the child fragment manager, so the three pages belong to this fragment rather than
        // to the activity. List order sets page order, with index 0 as the first tab.
        fAdapter = new FindTabAdapter(getChildFragmentManager(), list_fragment,list_title);
        //viewpager加载adapter
        vp_FindFragment_pager.setAdapter(fAdapter);

        // A limit of 3 covers all three pages, so each child's view is created up front and kept
        // while the user swipes.
        vp_FindFragment_pager.setOffscreenPageLimit(3);
        vp_FindFragment_pager.setCurrentItem(0);
        //TabLayout加载viewpager
        tab_FindFragment_title.setupWithViewPager(vp_FindFragment_pager);
    }
}
