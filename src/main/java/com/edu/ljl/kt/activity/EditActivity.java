/*
 * Lets the user change a start date, an end date and a text for one entry and returns them to the
 * calling screen. initLayout fills the fields from the start_time, end_time, content and position
 * extras. Tapping either date opens a date picker through showDialog and onCreateDialog. Each
 * picker writes its choice into start_time or end_time and into the matching view. Confirming
 * checks the pair with TimeUtils.compare_date2 and, when it passes, returns all four values with
 * RESULT_OK.
 */
package com.edu.ljl.kt.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.utils.TimeUtils;
import com.edu.ljl.kt.utils.ToastUtil;

import java.util.Calendar;

public class EditActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Intent intent;
    //日期
    private final int DATE_DIALOG = 1;
    private final int DATE_DIALOG2 = 2;
    private TextView tv_title;
    private TextView tv_title2;
    private TextView tv_time;
    private TextView tv_time2;
    private EditText et_content;
    /**
     * The picker listeners update these strings, and confirm reads them rather than the text
     * views.
     */
    private String start_time;
    private String end_time;
    /**
     * Index received from the caller, 0 when the extra is absent. It is returned unchanged.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
        et_content = (EditText) findViewById(R.id.et_content);
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        tv_time.setText(intent.getStringExtra("start_time"));
        tv_time2.setText(intent.getStringExtra("end_time"));
        et_content.setText(intent.getStringExtra("content"));
        position = intent.getIntExtra("position", 0);
        tv_title.setText("编辑");
        tv_title2.setText("确认");
        // A view keeps a single click listener, so the BtnOnClickListener calls below replace the
        // ones set with this. Date taps therefore open pickers and never reach onClick.
        tv_title2.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        tv_time.setOnClickListener(new BtnOnClickListener(DATE_DIALOG));
        tv_time2.setOnClickListener(new BtnOnClickListener(DATE_DIALOG2));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title2:
                Intent intent = new Intent();
                // Closes only when TimeUtils.compare_date2 accepts the pair. Otherwise the screen
                // stays open with a toast, and leaving it then returns no result.
                if (TimeUtils.compare_date2(start_time, end_time)) {
                    intent.putExtra("start_time", start_time);
                    intent.putExtra("end_time", end_time);
                    // The content is trimmed before it is returned; both dates go back as the
                    // strings last picked or received.
                    intent.putExtra("content", et_content.getText().toString().trim());
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToastLong("结束日期不能小于开始日期");
                }
                break;
            case R.id.layout_back:
                // Leaving without setResult gives the caller RESULT_CANCELED and no extras.
                finish();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both pickers open on today's date, not on the date already shown.
        Calendar calendar = Calendar.getInstance();
        Dialog d = null;
        switch (id) {
            case DATE_DIALOG: {
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year,
                                          final int month,
                                          final int dayOfMonth) {
                        String month2;
                        String day;
                        // DatePicker months count from 0, so 1 is added, and values below 10 get a
                        // leading zero. Month index 2 and day 5 give "<year>-03-05".
                        if (month + 1 < 10) {
                            month2 = "0" + String.valueOf(month + 1);
                        } else {
                            month2 = String.valueOf(month + 1);
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + String.valueOf(dayOfMonth);
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        start_time = year + "-" + month2 + "-" + day;
                        tv_time.setText(start_time);
                    }
                };
                d = new DatePickerDialog(this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }
            break;
            case DATE_DIALOG2: {
                DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year,
                                          final int month,
                                          final int dayOfMonth) {
                        String month2;
                        String day;
                        // Formatting is the same as in the start picker, but the result is stored
                        // in end_time and shown in tv_time2.
                        if (month + 1 < 10) {
                            month2 = "0" + String.valueOf(month + 1);
                        } else {
                            month2 = String.valueOf(month + 1);
                        }

                        if (dayOfMonth < 10) {
                            day = "0" + String.valueOf(dayOfMonth);
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }

                        end_time = year + "-" + month2 + "-" + day;
                        tv_time2.setText(end_time);
                    }
                };
                d = new DatePickerDialog(this, dateListener2,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }
            break;
        }
        // Any other id returns null.
        return d;
    }

    /**
     * Binds one dialog id to a view, so a tap calls showDialog with that id.
     */
    private class BtnOnClickListener implements View.OnClickListener {
        private int dialogId = 0;

        public BtnOnClickListener(int dialogId) {
            super();
            this.dialogId = dialogId;
        }

        @Override
        public void onClick(View view) {
            showDialog(dialogId);
        }
    }
}
