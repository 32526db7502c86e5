/*
 * Builds a bottom sheet dialog in code. builder creates the window, an empty content column and a
 * fixed cancel row; addSheetItem only records entries; show turns the recorded entries into
 * tappable rows before displaying the dialog. builder must run before setCancelable,
 * setCanceledOnTouchOutside and show, because they use the dialog and content layout it creates.
 * Items can be added before or after builder.
 */
package com.edu.ljl.kt.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿 iOS 的底部选择框:
 * new ActionSheetDialog(ctx).builder().addSheetItem(...).show()
 * 每个条目一行, 最下面是 "取消"
 */
public class ActionSheetDialog {

    /** 条目文字颜色 */
    public enum SheetItemColor {
        /**
         * The only colour, and the one used for items added with a null colour.
         */
        COLOR_Selc("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    /** 条目点击回调, which 从 1 开始 */
    public interface OnSheetItemClickListener {
        /**
         * which is the item's 1-based position in the order it was added, so the first
         * addSheetItem call reports 1.
         */
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = listener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    /**
     * Filled by addSheetItem and read only when show builds the rows.
     */
    private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the 1 px gaps between item rows and the 8 dp gap above the
        // cancel row, so it acts as the separators.
        root.setBackgroundColor(Color.parseColor("#EFEFF4"));

        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        root.addView(lLayout_content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txt_cancel = makeItem("取消", "#333333");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = dp(8);
        root.addView(txt_cancel, lp);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; no item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is transparent, full width and placed at the bottom, so the sheet spans
            // the screen from edge to edge.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加条目
     * @param strItem 文字
     * @param color 颜色, 为 null 时用 COLOR_Selc
     * @param listener 点击回调
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    private void setSheetItems() {
        // Rows are rebuilt from the list on each show. Showing again after adding items lists each
        // earlier entry once, plus the new ones.
        lLayout_content.removeAllViews();
        for (int i = 1; i <= sheetItemList.size(); i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.COLOR_Selc : sheetItem.color;
            TextView textView = makeItem(sheetItem.name, color.getColor());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            if (i > 1) {
                // The margin is in raw pixels, not dp, so the gap stays one pixel thick at every
                // density.
                lp.topMargin = 1; // 1px 分隔线 (露出背景色)
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first, so the listener runs after the sheet is gone.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            lLayout_content.addView(textView, lp);
        }
    }

    private TextView makeItem(String text, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor(color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    private int dp(int dp) {
        // Converts dp to pixels for the current display and truncates the fraction: 48 dp at
        // density 1.5 gives 72.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
