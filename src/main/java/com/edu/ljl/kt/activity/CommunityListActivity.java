/*
 * Shows a paged list of community posts fetched from a server, with a drop-down category menu that
 * filters the list. Background threads post the raw response from PostUtils.sendPostMsg to one
 * Handler, which parses it with fastjson on the main thread and updates the shared mList and the
 * list adapter. The message code picks the path: 201 for the first or category-filtered load
 * (which builds the adapter), REFRESH_DATA_FINISH for pull-to-refresh, LOAD_DATA_FINISH for
 * appending a further page, and 36 for filling the category menu. params_condition holds the
 * current page and category filter and is copied before each request thread runs.
 */
package com.edu.ljl.kt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.CommunityListAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CateListItem;
import com.edu.ljl.kt.bean.CommunityListItem;
import com.edu.ljl.kt.bean.childbean.CommunityListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityListActivity extends BaseActivity implements View.OnClickListener {
    private CommunityListAdapter adapter;
    private CommunityListItem communityListItem;
    private Context context;
    private CateListItem cateListItem;
    private CustomListView2 lv_msg;
    private MyProgressDialog dialog;
    private ListView popListView;
    private PopupWindow popMenu;
    private View layout_loading;
    /**
     * Request parameters shared by every list load: "page" is always present, and "pid" is added
     * once a category is picked; threads get a copy, so later edits here never change a request
     * already sent.
     */
    private Map<String, String> params_condition;
    /**
     * After the adapter exists, adapter.mList points at this same list, so clearing or appending
     * here changes what the list view shows once the adapter is notified.
     */
    private List<CommunityListResultDataItem> mList = new ArrayList<>();//所有文章列表
    private String currentSort;
    private List<Map<String, String>> menuData2;// 分类菜单数据
    private SimpleAdapter menuAdapter2;// 分类菜单适配器
    //加载和刷新参数
    private int tPage = 1;
    private TextView tv_no_data;
    //cateList变量
    private Map<String, String> paramsCateList;
    /**
     * cateListName and cateListId are parallel lists: index i of each, and row i of menuData2,
     * describe the same category, with index 0 being the "all" entry whose id is "0".
     */
    private List<String> cateListName = new ArrayList<>();
    private List<String> cateListId = new ArrayList<>();
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private int menuIndex = 0;
    private TextView tv_title;
    private TextView tv_title2;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity; every
     * change to mList and the views happens here rather than on the worker threads.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    communityListItem = new CommunityListItem();
                    try {
                        communityListItem = JSON.parseObject(msg.obj.toString(),
                                CommunityListItem.class);
                        for (int i = 0; i < communityListItem.result.data.size(); i++) {//数据追加到集合
                            mList.add(communityListItem.result.data.get(i));
                        }
                        lv_msg.setVisibility(View.VISIBLE);
                        if (adapter != null) {//更新视图
                            adapter.mList = mList;
                            adapter.notifyDataSetChanged();
                        }
                        lv_msg.onLoadMoreComplete();
                        // A page of 16 or fewer posts is taken as the last one and turns load-more
                        // off; for example, 20 posts leave it on, while 16 turn it off until a
                        // refresh turns it back on.
                        if (communityListItem.result.data.size() <= 16) {
                            lv_msg.setCanLoadMore(false);
                            lv_msg.onLoadMoreComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the increment made in loadData(1), so the next load-more asks for
                        // the same page again instead of skipping it.
                        tPage--;
                        lv_msg.onLoadMoreComplete();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    communityListItem = new CommunityListItem();
                    try {
                        // The list is cleared before parsing, so a failed parse leaves it empty,
                        // and the catch block below notifies the adapter so the view matches.
                        mList.clear();
                        communityListItem = JSON.parseObject(msg.obj.toString(),
                                CommunityListItem.class);
                        if (communityListItem.result.data.size() == 0) {
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                            lv_msg.onRefreshComplete();
                        } else {
                            for (int i = 0; i < communityListItem.result.data.size(); i++) {
                                mList.add(communityListItem.result.data.get(i));
                            }
                            lv_msg.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.mList = mList;
                                adapter.notifyDataSetChanged();
                            }
                            // Resets paging so the next load-more requests page 2.
                            tPage = 1;
                            lv_msg.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        lv_msg.onRefreshComplete();
                    }
                    break;
                case 36:
                    cateListItem = new CateListItem();
                    try {
                        cateListItem = JSON.parseObject(msg.obj.toString(),
                                CateListItem.class);
                        // Categories are added only when errcode is "SUCCESS". "全部" with id "0"
                        // goes first so that menu row 0 matches id "0". menuData2 is the same list
                        // object given to menuAdapter2 in initPopMenu, so rows added here feed
                        // that adapter.
                        if ("SUCCESS".equals(cateListItem.errcode)) {
                            cateListName.add("全部");
                            cateListId.add("0");
                            for (int i = 0; i < cateListItem.result.size(); i++) {
                                cateListName.add(cateListItem.result.get(i).name);
                                cateListId.add(cateListItem.result.get(i).id);
                            }
                            for (int j = 0; j < cateListName.size(); j++) {
                                Map<String, String> map2 = new HashMap<>();
                                map2.put("name", cateListName.get(j));
                                menuData2.add(map2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Handles both the first load and every category change. It always dismisses the
                // dialog and hides the loading layout first, so they go away even if parsing
                // fails.
                case 201:
                    dialog.dismiss();
                    mList.clear();
                    layout_loading.setVisibility(View.GONE);
                    communityListItem = new CommunityListItem();
                    try {
                        communityListItem = JSON.parseObject(msg.obj.toString(),
                                CommunityListItem.class);
                        if (communityListItem.result.data.size() == 0) {
                            lv_msg.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < communityListItem.result.data.size(); i++) {
                                mList.add(communityListItem.result.data.get(i));
                            }
                            // A new adapter replaces any earlier one on each category change;
                            // refresh and load-more reuse whichever adapter exists.
                            adapter = new CommunityListAdapter(context, mList);
                            lv_msg.setAdapter(adapter);
                            lv_msg.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    //item点击事件****************************************************************************************
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, DetailCommunityActivity.class);
            // The clicked position is one ahead of mList, so row 1 opens mList.get(0).
            intent.putExtra("tId", String.valueOf(mList.get(position - 1).id));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);
        // initView must run first, because it creates menuData2, which initPopMenu passes to the
        // SimpleAdapter; in the other order the adapter would be given null.
        initView();
        initPopMenu();
    }

    private void initView() {
        context = this;
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        menuData2 = new ArrayList<Map<String, String>>();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_title.setText("零距离社区");
        tv_title2.setText("全部分类");
        tv_title2.setTextColor(Color.parseColor("#333333"));
        tv_title2.setOnClickListener(this);
        paramsCateList = new HashMap<String, String>();
        // Both the category request and the list requests read their values when the request
        // threads are built; only the category parameters carry the stored token.
        paramsCateList.put("token", SPUtils.getString("Token", ""));
        //onItemClick
        lv_msg = (CustomListView2) findViewById(R.id.lv_msg);
        layout_loading = findViewById(R.id.layout_loading);
        layout_loading.setVisibility(View.VISIBLE);
        lv_msg.setOnItemClickListener(onItemClickListener);
        params_condition = new HashMap<String, String>();
        // The first request asks for page 1 with no pid, so no category filter is applied.
        params_condition.put("page", "1");
        //刷新
        lv_msg.setOnRefreshListener(new CustomListView2.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns load-more back on, since a short page earlier may have turned it off.
                lv_msg.setCanLoadMore(true);
                loadData(0);
            }
        });
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
        lv_msg.setOnItemClickListener(onItemClickListener);
        // The two requests run in parallel and their replies may arrive in either order; the list
        // appears only when the 201 reply arrives.
        new LoadingThread().start();
        new GetCateListThread().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title2:
                // 显示菜单2
                popListView.setAdapter(menuAdapter2);
                popMenu.showAsDropDown(tv_title2, 0, 2);
                // Records that the menu was opened from the category title; the popup's item click
                // acts only when this is 1.
                menuIndex = 1;
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    //popWindow*************************************************************************************************************
    // 初始化PopWindow菜单
    private void initPopMenu() {

        View contentView = View.inflate(this, R.layout.popwin_supplier_list,
                null);

        popMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,//int width,
                ViewGroup.LayoutParams.MATCH_PARENT);//int height
        popMenu.setOutsideTouchable(true);
        popMenu.setBackgroundDrawable(new BitmapDrawable());// 点击外部关闭
        popMenu.setFocusable(true);
        popMenu.setAnimationStyle(R.style.popwin_anim_style);// 动画
        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the title to grey whenever the popup closes, including closes from a tap
                // outside or on the bottom area.
                tv_title2.setTextColor(Color.parseColor("#424242"));
            }
        });

        popListView = (ListView) contentView
                .findViewById(R.id.popwin_supplier_list_lv);

        contentView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu.dismiss();
            }
        });


        menuAdapter2 = new SimpleAdapter(this, menuData2,
                R.layout.item_listview_popwin, new String[]{"name"},
                new int[]{R.id.listview_popwind_tv});

        popListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismissing first runs the dismiss listener's grey reset before the highlight
                // below is set, which leaves the chosen category shown in orange.
                popMenu.dismiss();
                if (menuIndex == 1) {
                    //值改变
                    currentSort = menuData2.get(position).get("name");
                    tv_title2.setText(currentSort);
                    tv_title2.setTextColor(Color.parseColor("#ee5200"));
                    params_condition.remove("page");
                    params_condition.put("page", "1");
                    if (params_condition.containsKey("pid")) {
                        params_condition.remove("pid");
                    }
                    // The row position indexes the parallel id list, so picking "全部" sends pid
                    // "0".
                    params_condition.put("pid", cateListId.get(position));
                    dialog.show();
                    // The thread copies params_condition when it is constructed, so the new pid
                    // and page 1 go into this request. mList is cleared and the adapter is
                    // notified at once, so the old category's posts vanish while the dialog shows;
                    // the reply arrives as message 201.
                    new LoadingThread().start();
                    tPage = 1;
                    mList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    lv_msg.setCanLoadMore(true);
                }
            }
        });

    }

    //加载数据
    private class LoadingThread extends Thread {
        /**
         * The copy is taken when the thread object is built, on the calling thread, not when run()
         * executes.
         */
        private final Map<String, String> params = new HashMap<>(params_condition);

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            // Whatever this call returns becomes msg.obj. A null here makes toString throw inside
            // the handler's try block, so that reply is only logged.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_BBS_URL, params);
            handler.sendMessage(msg);
        }
    }

    //加载分类数据
    private class GetCateListThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 36;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_CATE_LIST_URL, paramsCateList);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 0 refreshes from page 1 and type 1 fetches the next page. For any other type the page
     * is left unchanged and the thread sends no message.
     */
    private void loadData(final int type) {
        switch (type) {
            case 0:
                params_condition.remove("page");
                params_condition.put("page", "1");
                break;
            case 1:
                // For example, with tPage at 1 this requests page "2".
                tPage++;
                params_condition.remove("page");
                params_condition.put("page", String.valueOf(tPage));
                break;
        }
        // A snapshot of the parameters, so a category change made while the request is running
        // does not alter what this thread sends.
        final Map<String, String> params = new HashMap<>(params_condition);
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                switch (type) {
                    case 0:
                        msg.what = REFRESH_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_BBS_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        msg.what = LOAD_DATA_FINISH;
                        try {
                            msg.obj = PostUtils.sendPostMsg(Constants.GET_BBS_URL, params);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }.start();
    }
}
