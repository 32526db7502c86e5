/*
 * Date picker for the class schedule. Picking a day formats it as yyyy-MM-dd and hands it to
 * selectDate, which writes it to all four schedule pages' static time, puts it in the result and
 * finishes. Back closes the screen without touching time or setting a result.
 */
package com.edu.ljl.kt.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.ClassScheduleFragment1;
import com.edu.ljl.kt.fragment.ClassScheduleFragment2;
import com.edu.ljl.kt.fragment.ClassScheduleFragment3;
import com.edu.ljl.kt.fragment.ClassScheduleFragment4;

import java.util.Locale;

/**
 * 课程表日期选择。ClassScheduleFragment starts this screen with startActivity and its four
 * list pages send their static {@code time} ("yyyy-MM-dd") on every resume, so the picked date is
 * written there; it is also returned as extra "time" with RESULT_OK.
 */
public class CanlderSelectActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private CalendarView calendar_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_select);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择日期");
        findViewById(R.id.layout_back).setOnClickListener(this);

        calendar_view = (CalendarView) findViewById(R.id.calendar_view);
        calendar_view.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // month 从 0 开始
                selectDate(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        });
    }

    /**
     * All four static fields get the same date, so every schedule page uses it the next time it
     * resumes.
     */
    private void selectDate(String date) {
        ClassScheduleFragment1.time = date;
        ClassScheduleFragment2.time = date;
        ClassScheduleFragment3.time = date;
        ClassScheduleFragment4.time = date;
        // The result must be set before finish so the caller receives it; picking year y, month 0,
        // day 5 returns y-01-05 as extra time.
        Intent data = new Intent();
        data.putExtra("time", date);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }
}
