/*
 * Bottom-anchored payment popup built from the alert_dialog layout, as wide as the display and 600
 * pixels tall. The constructor inflates the content, sizes and configures the window, and then
 * runs view setup before wiring click handlers to this class's onClick. That order matters because
 * initListener uses the control fields set during view setup. showPopupWindow toggles the popup,
 * and setOnDismissListener also dims the host activity's window when the popup is already showing.
 */
package com.edu.ljl.kt.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.ljl.kt.R;

/**
 * 支付弹出框
 *
 */
public class PayPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity mContext;
    private View conentView;
    private TextView newPayWay;
    private Button btn_confirm_pay;
    private ImageView btn_close_popupwindow;
    private String mTradingId;
    private int witchBankSelect =0;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private LinearLayout llNullBankCard;
    private int paytype;
    private String baseUrl;

    public PayPopupWindow(Activity context) throws Exception {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.alert_dialog, null);

        // h holds the display width in pixels and becomes the popup width.
        int h = context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(conentView);
        setWidth(h);
        // A fixed 600 raw pixels, not scaled by screen density.
        setHeight(600);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        initPopupWindowView();
        initListener();
    }

    /**显示或关闭PopupWindow*/
    public void showPopupWindow(View parent) {
        // A second call while the popup is visible closes it instead of showing it again.
        if (!this.isShowing()) {
            // Bottom plus horizontal-center gravity with zero offsets pins the popup to the bottom
            // edge of the parent's window.
            this.showAtLocation( parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
        } else {
            this.dismiss();
        }
    }

    /** 设置PopupWindwo消失监听 */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener( onDismissListener );
        // The dimming only happens if the popup is showing when the listener is set; a call made
        // before showing leaves the activity unchanged.
        if (this.isShowing()) {
            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
            // alpha is the activity window's own opacity, so its content is drawn at 40% while the
            // dim flag is set.
            lp.alpha = 0.4f;
            mContext.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
            mContext.getWindow().setAttributes( lp );
        }
    }


    /**初始化控件*/
    public void initPopupWindowView() throws Exception {



    }

    /**
     * Makes this popup the click handler for the confirm, new pay method and close controls, which
     * must already be assigned when the constructor calls this.
     */
    private void initListener(){
        btn_confirm_pay.setOnClickListener(this);
        newPayWay.setOnClickListener(this);
        btn_close_popupwindow.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

}
