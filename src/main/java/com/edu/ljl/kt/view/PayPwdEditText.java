/*
 * PIN-style password entry. A fully transparent EditText fills the layout and takes the real
 * input. A row of cells drawn above it shows one dot per typed digit. Every text change runs
 * showPwd, which redraws the dots and calls onFinish whenever the length equals pwdLength.
 * initStyle must be called to build the cells and cap the input length; before that there are no
 * cells and pwdLength is 0, so onFinish never fires.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付密码输入框: 一排 N 个格子, 背后是一个看不见的 EditText;
 * 每输入一位数字对应格子显示一个圆点, 输满 N 位回调 onFinish
 */
public class PayPwdEditText extends RelativeLayout {

    /** 输满密码位数时回调 */
    public interface OnTextFinishListener {
        void onFinish(String str);
    }

    /**
     * The same mask character is shown for every digit; the digits themselves are never put in a
     * cell.
     */
    private static final String PWD_DOT = "●";

    private EditText editText;
    private LinearLayout cellLayout;
    private final List<TextView> cells = new ArrayList<TextView>();
    /**
     * Stays 0 until initStyle, and showPwd uses 0 to suppress the finish callback.
     */
    private int pwdLength;
    private OnTextFinishListener onTextFinishListener;

    public PayPwdEditText(Context context) {
        super(context);
        init(context);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 真正接收输入的 EditText: 文字和光标都不可见
        editText = new EditText(context);
        // Transparent background, transparent text and a hidden cursor keep the typed digits
        // unseen; only the cells show progress.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // Numeric keyboard with the password variation of number input.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 显示用的格子, 盖在 EditText 上面 (不拦截点击)
        cellLayout = new LinearLayout(context);
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(cellLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including deletions, so the dots always match the current
                // length.
                showPwd(s.toString());
            }
        });
    }

    /**
     * 设置样式
     *
     * @param bgDrawable     格子外框背景 (drawable 资源)
     * @param pwdLength      密码位数
     * @param splitLineWidth 分隔线宽度 (dp)
     * @param splitLineColor 分隔线颜色 (color 资源)
     * @param pwdColor       圆点颜色 (color 资源)
     * @param pwdSize        圆点大小 (sp)
     */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor,
                          int pwdColor, int pwdSize) {
        Context context = getContext();
        this.pwdLength = pwdLength;
        // The length filter keeps the text from growing past the cell count; it replaces any
        // filters set earlier.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        cellLayout.setBackgroundResource(bgDrawable);
        // Calling initStyle again rebuilds the cells from scratch instead of adding to them.
        cellLayout.removeAllViews();
        cells.clear();
        // dp to pixels, never below 1: 0.5 dp at density 1.5 gives 0.75, which truncates to 0 and
        // is raised to 1.
        int lineWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                splitLineWidth, getResources().getDisplayMetrics()));
        int lineColor = getResources().getColor(splitLineColor);
        int textColor = getResources().getColor(pwdColor);
        for (int i = 0; i < pwdLength; i++) {
            // Lines go only between cells, so N cells get N - 1 lines.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(lineColor);
                cellLayout.addView(line, new LinearLayout.LayoutParams(lineWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(textColor);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdSize);
            // Width 0 with weight 1 makes the cells share the width left after the lines equally.
            cellLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            cells.add(cell);
        }
        // Redraws any text already typed into the new cells; if it is already full length, this
        // also fires onFinish.
        showPwd(editText.getText().toString());
    }

    private void showPwd(String text) {
        for (int i = 0; i < cells.size(); i++) {
            // Cell i shows a dot when i is below the text length: with 6 cells and 4 digits, cells
            // 0 to 3 show dots and 4 and 5 are blank.
            cells.get(i).setText(i < text.length() ? PWD_DOT : "");
        }
        // Fires each time the length reaches pwdLength: typing the 6th of 6 digits fires it, and
        // deleting one and typing again fires it again.
        if (pwdLength > 0 && text.length() == pwdLength && onTextFinishListener != null) {
            onTextFinishListener.onFinish(text);
        }
    }

    /** 当前输入的密码 (可能不足位数) */
    public String getPwdText() {
        return editText.getText().toString();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.onTextFinishListener = listener;
    }

    /** 让输入框获得焦点并弹出软键盘 */
    public void setFocus() {
        // Focusability is set again before requesting focus, so the request can succeed even if it
        // was turned off.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
