/*
 * Fetches lesson visit counts and shows them as a bar chart, one bar per result, and refetches
 * when one of three period tabs is tapped. initView stores the saved token and a type of 0 in
 * params and starts GetLessonVisitThread, which posts the server reply to the main-thread handler
 * under code 78. The handler parses the JSON, fills listData with each result's number and calls
 * showBarChart, which builds bars from listData and x labels from each result's time. Each tab
 * click highlights its tab, sets type to 0, 1 or 2, changes x label skipping and repeats the
 * request.
 */
package com.edu.ljl.kt.activity.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.BaseActivity;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.LessonVisitListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDataCenterActivity5 extends BaseActivity implements View.OnClickListener {
    private BarChart barChart;
    private Context context;
    private MyProgressDialog dialog;
    private LessonVisitListItem lessonVisitListItem;
    private TextView tv_title, tv_time1, tv_time2, tv_time3,tv_title2;
    private List<String> listData;
    private Map<String, String> params = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_data_center5);
        initView();
        // Runs after the request thread has started, but the reply is handled on the main thread
        // only after onCreate returns, so the chart and axes are styled before any data is set.
        initSrc();
        initXAxis();


    }

    private void initView() {
        setTitle(getIntent().getStringExtra("title"));
        listData = new ArrayList<>();
        barChart = findViewById(R.id.barchart);
        context = this;
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);


        tv_time1 = findViewById(R.id.tv_time1);
        tv_time2 = findViewById(R.id.tv_time2);
        tv_time3 = findViewById(R.id.tv_time3);
        tv_time1.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        tv_time3.setOnClickListener(this);
        params.put("token", SPUtils.getString("Token", ""));
        params.put("type", "0");


        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);
        tv_title.setText("数据中心");
        tv_title2.setVisibility(View.INVISIBLE);
        dialog.show();
        new Thread(new GetLessonVisitThread()).start();
    }

    private class GetLessonVisitThread implements Runnable {
        /**
         * Copies params when the Runnable is built on the main thread, so a later tab click that
         * rewrites type cannot change a request already in flight.
         */
        private final Map<String, String> requestParams = new HashMap<>(params);

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 78;
            // Blocking network call kept off the main thread; the reply travels to the handler as
            // msg.obj, and a null reply would make its toString throw inside the handler's try.
            msg.obj = PostUtils.sendPostMsg(Constants.GET_LESSON_VISIT_URL, requestParams);
            handler.sendMessage(msg);
        }
    }

    /**
     * Built without a Looper argument during activity construction, so it binds to the main thread
     * and may touch views and the chart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // 访问统计请求返回
                case 78:
                    // Dismissed before parsing, so the dialog closes even when the reply is
                    // malformed and the catch below is taken.
                    dialog.dismiss();
                    lessonVisitListItem = new LessonVisitListItem();
                    try {
                        // Bad JSON, a null result list, an unparsable number or a short time
                        // string all throw inside this try, so the exception is printed and the
                        // chart keeps its previous data.
                        lessonVisitListItem = JSON.parseObject(msg.obj.toString(), LessonVisitListItem.class);
                        if ("SUCCESS".equals(lessonVisitListItem.errcode)) {
                            // listData index i must match result index i, which holds because
                            // listData is emptied before it is filled from this reply. An errcode
                            // other than SUCCESS leaves the previous chart as it was.
                            int count = lessonVisitListItem.result.size();
                            listData.clear();
                            for (int i = 0; i < count; i++) {
                                listData.add(lessonVisitListItem.result.get(i).number);
                            }
                            showBarChart(count);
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
     * invalidate is needed after setData so the chart redraws with the new bars instead of keeping
     * the old frame.
     */
    private void showBarChart(int count) {
        BarData barData = getBarData(count);
        barChart.setData(barData);
        barChart.invalidate();
    }

    private void initSrc() {
        barChart.setNoDataTextDescription("暂无数据");
        barChart.setDrawBorders(false);//不绘制边框
        barChart.setDescription("");// 数据描述
        barChart.setDescriptionPosition(0, 0); // 数据描述文字位置
        barChart.setDescriptionColor(Color.RED);// 数据描述文字颜色
        barChart.setDescriptionTextSize(18);// 数据描述文字大小
        barChart.setDrawGridBackground(false);//是否显示表格颜色
        barChart.setGridBackgroundColor(Color.BLUE);
// 表格的颜色
        barChart.setBackgroundColor(Color.WHITE);
// 设置背景颜色
        barChart.setDrawBarShadow(false);//禁用绘制柱形的阴影
        barChart.setScaleEnabled(false);// 设置是否可以缩放
        barChart.setPinchZoom(false);// 设置x轴和y轴能否同时缩放
        barChart.setTouchEnabled(true);
// 启用true或禁用false图表上的所有触摸输入
        barChart.setDragEnabled(true);
// 设置启用或禁用拖动
        barChart.setDoubleTapToZoomEnabled(false);
// 设置启用或禁用双击缩放
        barChart.setDrawValueAboveBar(true);
// 设置是否将数值绘制在柱的顶部之上
        barChart.zoom(3f, 0f, 0f, 0f);
        barChart.animateXY(50, 600);
        Legend mLegend = barChart.getLegend(); // 图例
        mLegend.setEnabled(false); // 是否显示
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);// 位置
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        mLegend.setTextColor(0xff1aa9e9);// 设置字体颜色

        // Left axis labels go through the "###" formatter below, so fractional grid values print
        // as whole numbers.
        ValueFormatter custom = new MyYAxisValueFormatter();
        barChart.getAxisLeft().setValueFormatter(custom);
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        barChart.setMarkerView(mv);
    }

    public class MyYAxisValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            // The "###" pattern prints no decimals: 12.0 becomes "12" and 0 becomes "0".
            mFormat = new DecimalFormat("###");
        }

        @Override
        public String getFormattedValue(float value) {
            return "" + mFormat.format(value);
        }
    }

    private void initXAxis() {
        barChart.getXAxis().setDrawGridLines(false);
        // A skip of 0 draws every x label; the tabs change this to 1 or 4 for longer periods so
        // labels do not overlap.
        barChart.getXAxis().setLabelsToSkip(0);

        barChart.getXAxis().setDrawLabels(true);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setDrawAxisLine(true);

        barChart.getAxisRight().setDrawLabels(false);//禁用右轴数值
        barChart.getAxisRight().setEnabled(false);//禁用右轴
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
    }

    private BarData getBarData(int count) {
        ArrayList<String> xValues = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            // Takes characters 5 through 9 of each time, so a value shaped yyyy-MM-dd keeps only
            // MM-dd; a time shorter than 10 characters throws, and the handler's catch absorbs it.
            xValues.add(lessonVisitListItem.result.get(i).time.substring(5, 10));
        }

        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++) {
            // Each bar pairs the parsed number at index i with x index i, matching the label added
            // at the same index above; a number that is not an integer throws
            // NumberFormatException.
            yValues.add(new BarEntry(Integer.parseInt(listData.get(i)), i));
        }

        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setLabel("");
        // Half of each bar's slot is left as gap between neighbouring bars.
        barDataSet.setBarSpacePercent(50f);
        barDataSet.setVisible(true);
        barDataSet.setColor(0xff1aa9e9);
// 是否显示值
        barDataSet.setDrawValues(false);


        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet);
        BarData barData = new BarData(xValues, barDataSet);
        return barData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_time1:
                tv_time1.setTextColor(Color.parseColor("#FFFFFF"));
                tv_time1.setBackgroundColor(Color.parseColor("#ee5200"));
                tv_time2.setTextColor(Color.parseColor("#ee5200"));
                tv_time2.setBackgroundResource(R.drawable.bg_get_code_text);
                tv_time3.setTextColor(Color.parseColor("#ee5200"));
                tv_time3.setBackgroundResource(R.drawable.bg_get_code_text);
                listData.clear();
                barChart.getXAxis().setLabelsToSkip(0);
                params.remove("type");
                params.put("type", "0");
                dialog.show();
                // Each click starts a separate thread with no cancellation, so when taps overlap,
                // whichever reply reaches the handler last decides what the chart shows.
                new Thread(new GetLessonVisitThread()).start();
                break;

            case R.id.tv_time2:
                tv_time2.setTextColor(Color.parseColor("#FFFFFF"));
                tv_time2.setBackgroundColor(Color.parseColor("#ee5200"));
                tv_time3.setTextColor(Color.parseColor("#ee5200"));
                tv_time3.setBackgroundResource(R.drawable.bg_get_code_text);
                tv_time1.setTextColor(Color.parseColor("#ee5200"));
                tv_time1.setBackgroundResource(R.drawable.bg_get_code_text);
                listData.clear();
                // A skip of 1 draws every other x label.
                barChart.getXAxis().setLabelsToSkip(1);
                params.remove("type");
                params.put("type", "1");
                dialog.show();
                new Thread(new GetLessonVisitThread()).start();
                break;

            case R.id.tv_time3:
                listData.clear();
                tv_time3.setTextColor(Color.parseColor("#FFFFFF"));
                tv_time3.setBackgroundColor(Color.parseColor("#ee5200"));
                tv_time2.setTextColor(Color.parseColor("#ee5200"));
                tv_time2.setBackgroundResource(R.drawable.bg_get_code_text);
                tv_time1.setTextColor(Color.parseColor("#ee5200"));
                tv_time1.setBackgroundResource(R.drawable.bg_get_code_text);
                // A skip of 4 draws one x label in five.
                barChart.getXAxis().setLabelsToSkip(4);

                params.remove("type");
                params.put("type", "2");
                dialog.show();
                new Thread(new GetLessonVisitThread()).start();
                break;
            default:
                break;
        }
    }
}
