/*
 * Searches the user's orders by keyword through a remote order-list endpoint, with two drop-down
 * filters (order status and lesson type) and paged "load more". The shared map params_condition
 * holds the token, page, keyword and filter values; taps write into it, and background threads
 * post it to the server and pass the JSON reply to the main-thread handler under a message code.
 * The handler parses each reply, fills mList, which the list adapter shows, and fills the
 * lesson-type menu. A filter choice only changes params_condition, so it takes effect on the next
 * search or load-more. Tapping a row opens one of six detail screens, chosen by the order's type.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.OrderManageListAdapter;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.GradeListItem;
import com.edu.ljl.kt.bean.OrderListItem;
import com.edu.ljl.kt.bean.childbean.OrderListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CustomListView2;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单-搜索
 */
public class QueryOrderKewordActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private CustomListView2 lv_msg;
    private String keyword;
    private LinearLayout layout_1, layout_2, layout_select,layout_no_data;
    private ImageView iv_down_1, iv_down_2, iv_up_1, iv_up_2,iv_select;
    private TextView tv_1, tv_2;
    private EditText et_search;
    private MyProgressDialog dialog;

    // 菜单
    private ListView popListView;
    private SimpleAdapter menuAdapter1, menuAdapter2;
    private PopupWindow popMenu;
    private List<Map<String, String>> menuData1;
    private String currentSort;
    /**
     * menuStr1 and menuStr1_id are parallel arrays, so status menu position i sends
     * menuStr1_id[i]; for example "全部状态" at position 0 sends status "-1".
     */
    private String[] menuStr1;
    private String[] menuStr1_id; //订单状态ID
    private GradeListItem gradeListItem;
    private List<Map<String, String>> menuData2;

    private Intent intent;
    private OrderListItem orderListItem;
    private OrderManageListAdapter adapter;

    /**
     * 提交参数
     */
    private Map<String, String> params_condition ,params2;
    /**
     * Tells which menu the shared popup list is showing: 0 for status, 1 for lesson type. It is
     * set when a tab opens the popup and read when a menu item is picked.
     */
    private int menuIndex = 0;
    private Map<String,String> params_lesson_type = new HashMap<String, String>();

    /**
     * Message code for load-more replies; QUERY_DATA_FINISH marks a new search and 63 marks the
     * lesson-type list.
     */
    private static final int LOAD_DATA_FINISH=10;

    /**
     * Rows from every page loaded so far. A new search clears it and load-more appends to it; the
     * adapter displays this same list object.
     */
    private List<OrderListResultDataItem> mList = new ArrayList<OrderListResultDataItem>();

    /**
     * Number of the last page requested. Search resets it to 1, loadData bumps it, and a failed
     * load steps it back.
     */
    private int tPage = 1;

    /**
     * Parallel lists built by handler case 63, so name i belongs to id i, with "全部" and "-1" at
     * index 0.
     */
    private List<String> lessonTypeListName = new ArrayList<String>();
    private List<String> lessonTypeListId = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_order);
        context = this;
        intent = getIntent();
        params2 = new HashMap<String, String>();
        params_condition = new HashMap<String, String>();
        params_condition.put("page", "1");
        // The token is read once here and sent with every order-list request; the page starts at
        // "1".
        params_condition.put("token", SPUtils.getString("Token", ""));
        params2.put("type", "1");
        params_lesson_type.put("token","");

        // findView starts the lesson-type request, and initPopMenu then builds the adapters over
        // the menu lists. The reply is handled on the main thread only after onCreate returns, so
        // it appends into the menuData2 that menuAdapter2 wraps.
        findView();
        initMenuData();
        initPopMenu();
    }

    // 菜单
    private void initMenuData() {
        menuData1 = new ArrayList<Map<String, String>>();
        menuData2 = new ArrayList<Map<String, String>>();
        menuIndex = 0;
        menuStr1 = new String[] { "全部状态", "未支付", "已支付", "已评价" };
        menuStr1_id = new String[]{"-1","0","1","2"};
        int len = menuStr1.length;
        for(int i=0;i<len;i++){
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("name", menuStr1[i]);
            menuData1.add(map1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opening a tab flips its arrow up, turns its text orange, puts that menu's adapter
            // into the shared popup list and records menuIndex. The popup's dismiss listener
            // undoes the highlighting.
            case R.id.layout_2:
                iv_up_2.setVisibility(View.VISIBLE);
                iv_down_2.setVisibility(View.GONE);
                tv_2.setTextColor(Color.parseColor("#ee5200"));
                popListView.setAdapter(menuAdapter2);
                popMenu.showAsDropDown(layout_2, 0, 2);
                menuIndex = 1;
                break;

            case R.id.layout_back:
                finish();
                break;

            case R.id.layout_1:
                iv_up_1.setVisibility(View.VISIBLE);
                iv_down_1.setVisibility(View.GONE);
                tv_1.setTextColor(Color.parseColor("#ee5200"));
                popListView.setAdapter(menuAdapter1);
                popMenu.showAsDropDown(layout_1, 0, 2);
                menuIndex = 0;
                break;

            // An empty or blank keyword stops here with a toast and sends no request.
            case R.id.iv_search:
                keyword = et_search.getText().toString().trim();
                if("".equals(keyword)){
                    ToastUtil.showToast("请输入关键字");
                    return;
                }
                // The dialog cannot be cancelled; it is dismissed in QUERY_DATA_FINISH, which
                // MyThread posts even when the request fails.
                dialog.show();
                dialog.setCancelable(false);
                if(params_condition.containsKey("keyword")){
                    params_condition.remove("keyword");
                }
                params_condition.put("keyword",keyword);
                // 新的搜索从第一页开始
                tPage = 1;
                params_condition.put("page", "1");
                // Load-more is switched back on because the previous result may have turned it
                // off.
                lv_msg.setCanLoadMore(true);
                new Thread(new MyThread()).start();
                break;

        }

    }

    protected void findView() {
        lv_msg = (CustomListView2) findViewById(R.id.lv_msg);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        et_search = (EditText) findViewById(R.id.et_search);
        layout_select = (LinearLayout) findViewById(R.id.layout_select);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        iv_down_1 = (ImageView) findViewById(R.id.iv_down_1);
        iv_down_2 = (ImageView) findViewById(R.id.iv_down_2);
        iv_up_1 = (ImageView) findViewById(R.id.iv_up_1);
        iv_up_2 = (ImageView) findViewById(R.id.iv_up_2);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("数据加载中...");

        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_select.setOnClickListener(this);
        // The lesson-type reply arrives as message 63 and fills the type menu.
        new Thread(new GetLessonTypeThread()).start();
        lv_msg.setOnItemClickListener(onItemClickListener);
        // Scrolling to the end of the list asks loadData for the next page.
        lv_msg.setOnLoadListener(new CustomListView2.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is reduced by one before indexing mList, so list position 1 maps to
            // mList index 0.
            String type = mList.get(position - 1).type;
            // The order type picks the detail screen: "0" opens DetailLessonAcitivity1 and so on
            // up to "5", which opens DetailLessonAcitivity6. Any other value does nothing. Each
            // screen receives the row's guid and its lesson_id as course_id.
            switch (type) {
                case "0":
                    Intent intent_type_0 = new Intent(context, DetailLessonAcitivity1.class);
                    intent_type_0.putExtra("guid", mList.get(position - 1).guid);
                    intent_type_0.putExtra("course_id", mList.get(position - 1).lesson_id);
                    startActivity(intent_type_0);
                    break;
                case "1":
                    Intent intent_type_1 = new Intent(context, DetailLessonAcitivity2.class);
                    intent_type_1.putExtra("guid", mList.get(position - 1).guid);
                    intent_type_1.putExtra("course_id", mList.get(position - 1).lesson_id);
                    startActivity(intent_type_1);
                    break;
                case "2":
                    Intent intent_type_2 = new Intent(context, DetailLessonAcitivity3.class);
                    intent_type_2.putExtra("guid", mList.get(position - 1).guid);
                    intent_type_2.putExtra("course_id", mList.get(position - 1).lesson_id);
                    startActivity(intent_type_2);
                    break;
                case "3":
                    Intent intent_type_3 = new Intent(context, DetailLessonAcitivity4.class);
                    intent_type_3.putExtra("guid", mList.get(position - 1).guid);
                    intent_type_3.putExtra("course_id", mList.get(position - 1).lesson_id);
                    startActivity(intent_type_3);
                    break;
                case "4":
                    Intent intent_type_4 = new Intent(context, DetailLessonAcitivity5.class);
                    intent_type_4.putExtra("guid", mList.get(position - 1).guid);
                    intent_type_4.putExtra("course_id", mList.get(position - 1).lesson_id);
                    startActivity(intent_type_4);
                    break;
                case "5":
                    Intent intent_type_5 = new Intent(context, DetailLessonAcitivity6.class);
                    intent_type_5.putExtra("guid", mList.get(position - 1).guid);
                    intent_type_5.putExtra("course_id", mList.get(position - 1).lesson_id);
                    startActivity(intent_type_5);
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * Only type 1 (load more) sends a request; for any other type the started thread does nothing.
     */
    public void loadData(final int type) {
        // tPage is bumped before the request and written into "page", so the server is asked
        // for the next page. For example, after the first query tPage 1 becomes 2. This is done
        // on the calling thread, and the worker sends a copy of params_condition.
        if (type == 1) {
            tPage++;
            params_condition.remove("page");
            params_condition.put("page",String.valueOf(tPage));
        }
        final Map<String, String> params = new HashMap<String, String>(params_condition);
        // The page number is captured here and sent as msg.arg1, so the handler can tell whether
        // tPage has moved since this request was made.
        final int page = tPage;
        new Thread() {

            @Override
            public void run() {

                Message msg = Message.obtain();
                switch (type) {
                    // 加载更多
                    case 1:
                        msg.what = LOAD_DATA_FINISH;
                        msg.arg1 = page;
                        try {
                            // If the request throws, obj stays null but the message is still sent.
                            // The handler's parse then fails and rolls the page back.
                            msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                        break;
                }
            }
        }.start();
    }

    private static final int QUERY_DATA_FINISH=201;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Load-more reply: parse it, append the new rows and decide whether more pages
                // exist.
                case LOAD_DATA_FINISH:
                    orderListItem = new OrderListItem();
                    try {
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        // A total of "0" means there are no rows, so further load-more is turned
                        // off.
                        if("0".equals(orderListItem.result.all)){
                            lv_msg.setCanLoadMore(false);
                            break;
                        }
                        for (int i= 0; i < orderListItem.result.data.size(); i++) {
                            mList.add(orderListItem.result.data.get(i));
                        }

                        lv_msg.setVisibility(View.VISIBLE);
                        // 刷新界面
                        if (adapter != null) {
                            // The adapter's list is pointed at mList, and notify redraws it with
                            // the appended rows.
                            adapter.mList = mList;
                            adapter.notifyDataSetChanged();
                        }

                        lv_msg.onLoadMoreComplete();
                        // A page shorter than 10 rows is treated as the last one; for example, 7
                        // rows turn load-more off.
                        if (orderListItem.result.data.size() < 10) {
                            lv_msg.setCanLoadMore(false);
                        }

                    } catch (Exception e) {
                        // Rollback: if tPage is 3 and the page-3 request fails, arg1 3 equals
                        // tPage, so tPage becomes 2 and "page" becomes "2"; the next load-more
                        // asks for page 3 again. If a newer search has already changed tPage, the
                        // two differ and nothing is rolled back.
                        e.printStackTrace();
                        lv_msg.onLoadMoreComplete();
                        if (tPage == msg.arg1) {
                            tPage--;
                            params_condition.put("page", String.valueOf(tPage));
                        }
                    }
                    break;

                // New-search reply: it replaces the whole list, or shows the empty view.
                case QUERY_DATA_FINISH:
                    dialog.dismiss();
                    orderListItem = new OrderListItem();
                    try {
                        orderListItem = JSON.parseObject(msg.obj.toString(), OrderListItem.class);
                        // The old rows are cleared before errcode is checked, so an error reply
                        // also leaves the list empty.
                        mList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if ("SUCCESS".equals(orderListItem.errcode)) {
                            // When the total is "0", the no-data layout replaces the list.
                            if("0".equals(orderListItem.result.all)){
                                layout_no_data.setVisibility(View.VISIBLE);
                                lv_msg.setVisibility(View.GONE);
                                break;
                            }else{
                                layout_no_data.setVisibility(View.GONE);
                                lv_msg.setVisibility(View.VISIBLE);
                            }
                            for (int i= 0; i < orderListItem.result.data.size(); i++) {
                                mList.add(orderListItem.result.data.get(i));
                            }

                            // Each successful search binds a new adapter over mList, which later
                            // load-more replies update in place.
                            adapter = new OrderManageListAdapter(context, mList);
                            lv_msg.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }else {
                            ToastUtil.showToast(orderListItem.errmsg);

                        }
                    } catch (Exception e) {
                        // A null or bad reply ends here; the dialog was already dismissed at the
                        // top of this case.
                        e.printStackTrace();
                    }
                    break;
                // Lesson-type reply: it builds the parallel id and name lists and the type menu
                // rows.
                case 63:
                    gradeListItem = new GradeListItem();
                    try {
                        gradeListItem = JSON.parseObject(msg.obj.toString(), GradeListItem.class);
                        if ("SUCCESS".equals(gradeListItem.errcode)) {
                            // Type menu position 0 means all types and sends type "-1".
                            lessonTypeListId.add("-1");
                            lessonTypeListName.add("全部");
                            for (int i = 0; i < gradeListItem.result.size(); i++) {
                                lessonTypeListName.add(gradeListItem.result.get(i).name);
                                lessonTypeListId.add(gradeListItem.result.get(i).id);
                            }

                            // 菜单
                            for (int i = 0; i < lessonTypeListName.size(); i++) {
                                Map<String, String> map2 = new HashMap<String, String>();
                                map2.put("name", lessonTypeListName.get(i));
                                menuData2.add(map2);
                            }

                        } else {
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
        }
    };



    /**
     * Builds one full-screen popup whose single list shows either the status menu or the
     * lesson-type menu, depending on which tab opened it.
     */
    private void initPopMenu() {
        initMenuData();
        View contentView = View.inflate(this, R.layout.popwin_supplier_list,null);
        popMenu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        popMenu.setOutsideTouchable(true);
        // On older platform versions a PopupWindow is dismissed by an outside touch only when a
        // background is set.
        popMenu.setBackgroundDrawable(new BitmapDrawable());
        popMenu.setFocusable(true);
        popMenu.setAnimationStyle(R.style.popwin_anim_style);
        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Both tabs are reset to grey text with down arrows, whichever tab opened the
                // popup.
                tv_1.setTextColor(Color.parseColor("#424242"));
                tv_2.setTextColor(Color.parseColor("#424242"));
                iv_down_1.setVisibility(View.VISIBLE);
                iv_down_2.setVisibility(View.VISIBLE);
                iv_up_1.setVisibility(View.GONE);
                iv_up_2.setVisibility(View.GONE);

            }
        });

        popListView = (ListView) contentView.findViewById(R.id.popwin_supplier_list_lv);
        // Tapping the area below the list closes the popup.
        contentView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popMenu.dismiss();
            }
        });

        // Both adapters show each map's "name" value in the row's text view.
        menuAdapter1 = new SimpleAdapter(this, menuData1, R.layout.item_listview_popwin,new String[] { "name" }, new int[] { R.id.listview_popwind_tv });
        menuAdapter2 = new SimpleAdapter(this, menuData2, R.layout.item_listview_popwin,new String[] { "name" }, new int[] { R.id.listview_popwind_tv });

        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {

                popMenu.dismiss();
                // menuIndex says which menu was open, so pos is looked up in the matching data.
                if(menuIndex == 0){
                    currentSort = menuData1.get(pos).get("name");
                    tv_1.setText(currentSort);

                    if(params_condition.containsKey("status")){
                        params_condition.remove("status");
                    }
                    // For example, picking "已支付" at position 2 sends status "1".
                    params_condition.put("status",menuStr1_id[pos]);

                }else if(menuIndex == 1){
                    currentSort = menuData2.get(pos).get("name");
                    tv_2.setText(currentSort);

                    if(params_condition.containsKey("type")){
                        params_condition.remove("type");
                    }
                    // The type id comes from the parallel id list, so position 0 sends "-1".
                    params_condition.put("type",lessonTypeListId.get(pos));
                }

            }
        });

    }

    /**
     * Posts a QUERY_DATA_FINISH message only when the request returns; a thrown request sends
     * nothing.
     */
    private class QueryThread extends Thread{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = QUERY_DATA_FINISH;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, params_condition);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a new search with the live params_condition and always posts QUERY_DATA_FINISH, with
     * obj left null if the request threw.
     */
    private class MyThread implements Runnable{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = QUERY_DATA_FINISH;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.ORDER_MANAGE_LIST_URL, params_condition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the lesson types and posts message 63 only when the request returns.
     */
    private class GetLessonTypeThread implements Runnable{
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 63;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_COURSE_LIST_URL, params_lesson_type);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
