/*
 * Loads one order by order_id and fills a detail screen with its lesson and payment fields.
 * initLayout builds params from the order_id extra and the stored token, finds the views, strikes
 * through the old-price view and starts MyThread. The thread posts params to the order-info URL
 * and hands the raw reply to the handler as message 201. The handler runs on the main thread,
 * parses the reply into DetailOrderItem and writes each field into its view. A parse or data
 * failure ends in a toast; a failed post sends nothing and leaves the views as laid out.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.MainActivity;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailOrderItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class DetailOrderMsgActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Intent intent;
    private DetailOrderItem detailOrderItem;
    //数据
    private String order_id;
    /**
     * Request body read by the worker thread. It is filled before the thread starts.
     */
    private Map<String, String> params;
    //布局控件
    private TextView tv_title;
    private TextView tv_title2;
    private ImageView iv_pic;
    private TextView tv_lesson_title;
    private TextView tv_lesson_time;
    private TextView tv_lesson_version;
    private TextView tv_lesson_type;
    private TextView tv_price;
    private TextView tv_price2;
    private TextView tv_pay_num;
    private TextView tv_class_name;
    private TextView tv_phone;
    private TextView tv_order_num;
    private TextView tv_pay_type;
    private TextView tv_buy_time;
    private TextView tv_k_coin;
    //加载图片
    private ImgLoadUtil imgLoadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order_msg);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        params = new HashMap<String, String>();
        params.put("order_id", order_id);
        // When no token is stored, an empty string is sent.
        params.put("token", SPUtils.getString("Token", ""));
        //初始化图片加载类
        imgLoadUtil = ImgLoadUtil.getInstance();
        //布局
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title.setText("查看订单");
        tv_title2.setVisibility(View.INVISIBLE);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_k_coin = (TextView) findViewById(R.id.tv_k_coin);
        tv_lesson_title = (TextView) findViewById(R.id.tv_lesson_title);
        tv_lesson_time = (TextView) findViewById(R.id.tv_lesson_time);
        tv_lesson_version = (TextView) findViewById(R.id.tv_lesson_version);
        tv_lesson_type = (TextView) findViewById(R.id.tv_lesson_type);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price2 = (TextView) findViewById(R.id.tv_price2);
        tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);
        // OR-ing the strike-through flag into the current paint flags keeps the flags already set
        // and only adds the line through the old price.
        tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The thread starts after every view is found. Its reply is handled on the main thread
        // only after initLayout returns.
        new MyThread().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // Back opens MainActivity instead of returning to the previous screen, then closes
                // this one.
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler delivers message
     * 201 where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    detailOrderItem = new DetailOrderItem();
                    try {
                        detailOrderItem = JSON.parseObject(msg.obj.toString(), DetailOrderItem.class);
                        if ("SUCCESS".equals(detailOrderItem.errcode)) {
                            tv_lesson_title.setText(detailOrderItem.result.lesson_info.title);
                            // Time and version are cleared instead of being filled from the reply.
                            tv_lesson_time.setText("");
                            tv_lesson_version.setText("");
                            // The type string is parsed as an integer and used as an index into
                            // LessonType2. Non-numeric text or an index outside the array throws,
                            // and the catch shows the failure toast. Fields set before this line
                            // keep their new text.
                            tv_lesson_type.setText(MsgArrayConstants.LessonType2[Integer.valueOf(detailOrderItem.result.lesson_info.type)]);
                            // tv_price shows the full price string, while tv_pay_num below shows
                            // the same value without its last character.
                            tv_price.setText(detailOrderItem.result.lesson_info.price);
                            // k_coin, old_price and the paid amount each drop their last
                            // character, so a five-character value shows its first four. An empty
                            // value throws StringIndexOutOfBoundsException and ends in the failure
                            // toast.
                            tv_k_coin.setText(detailOrderItem.result.lesson_info.k_coin.substring(0, detailOrderItem.result.lesson_info.k_coin.length() - 1));
                            tv_price2.setText("原价：" + detailOrderItem.result.lesson_info.old_price.substring(0, detailOrderItem.result.lesson_info.old_price.length() - 1));
                            tv_pay_num.setText(detailOrderItem.result.lesson_info.price.substring(0, detailOrderItem.result.lesson_info.price.length() - 1));
                            tv_class_name.setText(detailOrderItem.result.lesson_info.nickname);
                            tv_phone.setText(detailOrderItem.result.order_info.telephone);
                            tv_order_num.setText(detailOrderItem.result.order_info.order_no);
                            // pay_type is used as an index into OrderPayType under the same rule
                            // as the lesson type.
                            tv_pay_type.setText(MsgArrayConstants.OrderPayType[Integer.valueOf(detailOrderItem.result.order_info.pay_type)]);
                            tv_buy_time.setText(detailOrderItem.result.order_info.order_time);
                            // A figure that is not already a full address is appended to the API base URL.
                            ImgLoadUtil.displayEspImage(detailOrderItem.result.lesson_info.figure.contains("http") ? detailOrderItem.result.lesson_info.figure : Constants.URL + detailOrderItem.result.lesson_info.figure, iv_pic, 2);
                        } else {
                            ToastUtil.showToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        // A null reply, invalid JSON and a missing nested object all end here with
                        // the same toast as an error code.
                        e.printStackTrace();
                        ToastUtil.showToast("获取数据失败");
                    }
                    break;
            }
        }
    };

    private class MyThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 201;
            try {
                // Only a post that returns normally reaches the handler. If it throws, no toast
                // appears and the screen stays unfilled.
                msg.obj = PostUtils.sendPostMsg(Constants.GET_ORDER_INFO_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
