/*
 * Shows the data-center screen, with a LineChartView and three period buttons. Each fetch copies
 * params into a GetLessonVisitThread, which posts them on a worker thread and hands the reply to
 * handler as message 78. The handler closes the progress dialog and parses the reply with
 * fastjson. When errcode is SUCCESS, it routes message 22 back to itself, which runs
 * initDataPageView. That method fills the chart from two fixed entries; the parsed reply only
 * decides whether it runs.
 */
package com.edu.ljl.kt.activity.chart;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.SystemBarTintManager;
import com.edu.ljl.kt.bean.LessonVisitListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p/>
 * 数据中心
 *
 */
public class TestDataCenterActivity2 extends FragmentActivity implements View.OnClickListener{

    private Context context;
    TextView tv_title,tv_title2;
    private TextView tv_time1, tv_time2, tv_time3;
    private LineChartView mLineChartView;

    /**
     * Request fields shared by every fetch; onClick changes type here before a new
     * GetLessonVisitThread copies the map.
     */
    private Map<String, String> params = new HashMap<>();
    private MyProgressDialog dialog;
    List<String> times = new ArrayList<>();
    List<Integer> nums = new ArrayList<>();
    // 次数
    private TreeMap<Integer, PageViewData> mDataPageView;

    /**
     * Builds a new map on each call and hands it to the chart in max mode, so the view's scale
     * runs 150 down to 0.
     */
    private void initDataPageView(){
        mDataPageView = new TreeMap<>();

        // 日期
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        formatter.format(curDate);

        // Both values, 6 and 87, are at or below averageScore 90 in max mode, so both points fall
        // in the chart's lower band.
        mDataPageView.put(1, new PageViewData(1, 6, "2018-04-21"));
        mDataPageView.put(2, new PageViewData(2, 87, "2018-04-22"));

        mLineChartView.setDataTotal(mDataPageView, true);

        // Arguments follow setPaints order: two background colors, then chart line, data line,
        // date text, filled circle, circle outline, value text and scale text.
        mLineChartView.setPaints(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), Color.rgb(255, 0, 0), Color.rgb(223, 140, 149),  Color.rgb(255, 255, 255), Color.rgb(255, 0, 0), Color.rgb(112, 110, 113), Color.rgb(223, 140, 149));

    }

    /**
     * Built without a Looper argument while the activity is constructed, so handleMessage runs on
     * the main thread, where the chart and dialog may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 22 only refills the chart.
                case 22:
                    initDataPageView();
                    break;
                case 78:
                    // Dismissed before parsing, so a failing parse still closes the dialog.
                    dialog.dismiss();
                    lessonVisitListItem = new LessonVisitListItem();
                    try {
                        // A null reply or bad JSON throws inside the try and is caught, leaving
                        // the chart as it was.
                        lessonVisitListItem = JSON.parseObject(msg.obj.toString(), LessonVisitListItem.class);
                        if ("SUCCESS".equals(lessonVisitListItem.errcode)) {
                            // The worker only posts message 22 back to this handler, so the chart
                            // fill happens in a later handleMessage call.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = Message.obtain();
                                    message.what = 22;
                                    handler.sendMessage(message);
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };
    LessonVisitListItem lessonVisitListItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white);//通知栏所需颜色
        }
        setContentView(R.layout.activity_data_center_3);
        mLineChartView = (LineChartView) findViewById(R.id.histogram_view_item_1);
        context = this;
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
        tv_time3 = (TextView) findViewById(R.id.tv_time3);
        tv_time1.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        tv_time3.setOnClickListener(this);
        params.put("token", SPUtils.getString("Token", ""));
        // Type 0 is the same period tv_time1 selects.
        params.put("type", "0");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title.setText("数据中心");
        tv_title2.setVisibility(View.INVISIBLE);
        // Closed by the handler once message 78 arrives.
        dialog.show();
        new Thread(new GetLessonVisitThread()).start();

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and keeps the other window flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            // Each period button stores its type and starts a fetch; tv_time1 also refills the
            // chart at once, before the reply arrives.
            case R.id.tv_time1:
                initDataPageView();
                params.remove("type");
                params.put("type", "0");
                dialog.show();
                new Thread(new GetLessonVisitThread()).start();
                break;
            case R.id.tv_time2:
                params.remove("type");
                params.put("type", "1");
                dialog.show();
                new Thread(new GetLessonVisitThread()).start();
                break;
            case R.id.tv_time3:
                params.remove("type");
                params.put("type", "2");
                dialog.show();
                new Thread(new GetLessonVisitThread()).start();
                break;
        }
    }

    /**
     * Blocks on the POST, so it must run off the main thread. It reads a copy of params taken
     * when it is created, so later writes by onClick do not reach it.
     */
    private class GetLessonVisitThread implements Runnable {
        private final Map<String, String> requestParams = new HashMap<>(params);

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 78;
            // The handler reads this object with toString under message 78.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_VISIT_URL, requestParams);
            handler.sendMessage(msg);
        }
    }
}
