/*
 * Hosts five order-list child fragments in a ViewPager, with a TabLayout above it. onCreateView
 * inflates the layout and hands it to initControls. initControls creates one instance of each
 * child, pairs them by index with five titles, and gives both lists to FindTabAdapter on the child
 * fragment manager. The tabs are then bound to the pager, so picking a tab and swiping stay in
 * step.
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

public class OrderManagetFragment extends Fragment {

    /**
     * 使用TabLayout和ViewPager实现选项卡效果
     */
    private TabLayout tab_FindFragment_title;
    /**
     * Public and static, so other code can reach the pager without a reference to this fragment.
     * Each newly created view replaces it with its own pager.
     */
    public static ViewPager vp_FindFragment_pager;
    private FragmentPagerAdapter fAdapter;
    private List<Fragment> list_fragment;
    private List<String> list_title;

    private OrderManagetFragment1 orderManagetFragment1;//课程
    private OrderManagetFragment2 orderManagetFragment2;//已完成
    private OrderManagetFragment3 orderManagetFragment3;//未付款
    private OrderManagetFragment4 orderManagetFragment4;//待评论
    private OrderManagetFragment5 orderManagetFragment5;//已取消

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ordermanage_fragment, container, false);
        initControls(view);
        return view;
    }

    private void initControls(View view) {
        tab_FindFragment_title = (TabLayout) view.findViewById(R.id.tab_FindFragment_title);
        vp_FindFragment_pager = (ViewPager) view.findViewById(R.id.vp_FindFragment_pager);

        //加载fragment
        orderManagetFragment1 = new OrderManagetFragment1();
        orderManagetFragment2 = new OrderManagetFragment2();
        orderManagetFragment3 = new OrderManagetFragment3();
        orderManagetFragment4 = new OrderManagetFragment4();
        orderManagetFragment5 = new OrderManagetFragment5();

        // The order here must match list_title: index i in both lists describes the same page.
        list_fragment = new ArrayList<>();
        list_fragment.add(orderManagetFragment1);//课程
        list_fragment.add(orderManagetFragment2);//已完成
        list_fragment.add(orderManagetFragment3);//未付款
        list_fragment.add(orderManagetFragment4);//待评论
        list_fragment.add(orderManagetFragment5);//已取消


        list_title = new ArrayList<>();
        list_title.add("课程");
        list_title.add("已完成");
        list_title.add("未付款");
        list_title.add("待评论");
        list_title.add("已取消");

        //给TabLayout添加标签
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(0)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(1)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(2)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(3)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(list_title.get(4)));

        // getChildFragmentManager makes the five pages children of this fragment, so their
        // lifecycle follows it.
        fAdapter = new FindTabAdapter(getChildFragmentManager(), list_fragment, list_title);

        vp_FindFragment_pager.setAdapter(fAdapter);

        // With five pages, a limit of 5 keeps every page alive while switching, so none is
        // destroyed and rebuilt.
        vp_FindFragment_pager.setOffscreenPageLimit(5);//切换时保存的fragment数量
        vp_FindFragment_pager.setCurrentItem(0);//初始化时当前显示的View
       // setupWithViewPager removes the tabs added above and recreates them from the adapter's
       // page titles. From then on it keeps tab selection and page position in sync.
       tab_FindFragment_title.setupWithViewPager(vp_FindFragment_pager);

    }
}
