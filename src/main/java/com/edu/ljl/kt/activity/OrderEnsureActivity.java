/*
 * Shows an order confirmation screen and hands the payable amounts on to PayActivity. initLayout
 * reads the order id, prices, teacher name, phone and K-coin amount from the intent, builds an
 * order_no/token request, and starts MyThread. MyThread posts the request off the main thread and
 * passes the raw reply to the handler as message 42. On errcode SUCCESS, the handler parses the
 * reply as OrderNoItem, fills the views and computes pay_num and pay_num2. The btn_pay click
 * forwards those values plus both order ids, so it depends on the handler having run first.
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
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.OrderNoItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class OrderEnsureActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_title2;
	private ImgLoadUtil imgLoadUtil;
	private ImageView iv_pic;
	private TextView tv_lesson_title, tv_lesson_time, tv_lesson_version,
			tv_lesson_type, tv_price, tv_pay_num, tv_class_name, tv_price2;
	private TextView tv_phone, tv_order_num, tv_buy_time, tv_reduced_price,
			tv_all_price, tv_k_coin;
	private String price, price2, phone, teacherName, order_id, pay_num, pay_num2,
			k_coin;
	private Intent intent;
	private OrderNoItem detailOrderItem;
	private Map<String, String> params;
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ensure_order);
		initLayout();
	}

	private void initLayout() {
		context = this;
		intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		price = intent.getStringExtra("price");
		price2 = intent.getStringExtra("price2");
		teacherName = intent.getStringExtra("teacherName");
		phone = intent.getStringExtra("phone");
		k_coin = intent.getStringExtra("k_coin");
		params = new HashMap<String, String>();
		params.put("order_no", order_id);
		// A missing saved token is sent as an empty string rather than being left out of the
		// request.
		params.put("token", SPUtils.getString("Token", ""));
		imgLoadUtil = ImgLoadUtil.getInstance();
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title2 = (TextView) this.findViewById(R.id.tv_title2);
		tv_all_price = (TextView) this.findViewById(R.id.tv_all_price);
		tv_k_coin = (TextView) this.findViewById(R.id.tv_k_coin);
		tv_title.setText("确认订单");
		tv_title2.setVisibility(View.INVISIBLE);
		iv_pic = (ImageView) this.findViewById(R.id.iv_pic);
		tv_lesson_title = (TextView) this.findViewById(R.id.tv_lesson_title);
		tv_lesson_time = (TextView) this.findViewById(R.id.tv_lesson_time);
		tv_lesson_version = (TextView) this
				.findViewById(R.id.tv_lesson_version);
		tv_lesson_type = (TextView) this.findViewById(R.id.tv_lesson_type);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		tv_price2 = (TextView) this.findViewById(R.id.tv_price2);
		tv_pay_num = (TextView) this.findViewById(R.id.tv_pay_num);
		tv_class_name = (TextView) this.findViewById(R.id.tv_class_name);
		tv_phone = (TextView) this.findViewById(R.id.tv_phone);
		tv_order_num = (TextView) this.findViewById(R.id.tv_order_num);
		tv_buy_time = (TextView) this.findViewById(R.id.tv_buy_time);
		tv_pay_num = (TextView) this.findViewById(R.id.tv_pay_num);
		tv_reduced_price = (TextView) this.findViewById(R.id.tv_reduced_price);
		// OR-ing the strike-through flag into the existing paint flags keeps the flags already set
		// while the original price is drawn crossed out.
		tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
		// The POST must not run on the main thread; its result comes back through handler, which
		// was created on the main thread and so runs there.
		new MyThread().start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pay:
				// 去支付
				Intent intent_pay = new Intent(context, PayActivity.class);
				// pay_num and pay_num2 are set only by the handler after a SUCCESS reply, so until
				// then a tap does nothing.
				if (pay_num == null) {
					return;
				}
				intent_pay.putExtra("pay_num", pay_num);
				intent_pay.putExtra("pay_num2", pay_num2);// k币+余额支付
				intent_pay.putExtra("order_id", order_id);
				// order_id2 comes from the parsed server reply, while order_id is the value this
				// screen received in its intent.
				intent_pay.putExtra("order_id2", detailOrderItem.result.order_id);
				startActivity(intent_pay);
				finish();
				break;
			case R.id.layout_back:
				finish();
				break;
			default:
				break;
		}
	}

	private class MyThread extends Thread {
		public void run() {
			Message msg = Message.obtain();
			// 42 is only the tag that handleMessage matches. If sendPostMsg throws, no message is
			// sent and the views keep their layout defaults.
			msg.what = 42;
			try {
				msg.obj = PostUtils
						.sendPostMsg(
								Constants.GET_ORDER_INFO_NO_URL,
								params);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 42:
					detailOrderItem = new OrderNoItem();
					try {
						detailOrderItem = JSON.parseObject(msg.obj.toString(),
								OrderNoItem.class);
						// Only an errcode of exactly "SUCCESS" fills the screen; any other value
						// shows a failure toast and leaves pay_num null.
						if ("SUCCESS".equals(detailOrderItem.errcode)) {
							tv_lesson_title
									.setText(detailOrderItem.result.title);
							tv_lesson_time.setText("");
							tv_lesson_version.setText("");
							// type is parsed as an int and used as an index into LessonType2; a
							// non-numeric or out-of-range value throws, and the catch below stops
							// filling at that point.
							tv_lesson_type
									.setText(MsgArrayConstants.LessonType2[Integer
											.valueOf(detailOrderItem.result.type)]);
							tv_price.setText(price);
							tv_price2.setText("原价：" + price2);
							tv_pay_num.setText(detailOrderItem.result.total_price);
							tv_class_name.setText(teacherName);
							tv_phone.setText(phone);
							tv_order_num.setText(order_id);
							tv_k_coin.setText("K币可抵扣￥" + k_coin);
							tv_reduced_price.setText("优惠：￥" + k_coin);
							pay_num = String
									.valueOf(Double
											.valueOf(detailOrderItem.result.total_price));
							// Example: total_price "100" and k_coin "20" give pay_num "100.0" and
							// pay_num2 "80.0", since String.valueOf(double) always prints a
							// decimal part. A null or non-numeric k_coin throws here, after
							// pay_num is already set, so pay_num2 stays null.
							pay_num2 = String.valueOf(Double.valueOf(detailOrderItem.result.total_price) - Double.valueOf(k_coin));

							// This overwrites the raw total_price set earlier with the normalized
							// number text.
							tv_pay_num.setText(pay_num);
							tv_all_price.setText(pay_num);
							tv_buy_time
									.setText(detailOrderItem.result.create_time);
							// A figure that contains "http" is loaded as given; any other figure
							// is treated as a path and prefixed with Constants.URL.
							if (detailOrderItem.result.figure.contains("http")) {
								imgLoadUtil.displayEspImage(
										detailOrderItem.result.figure, iv_pic,
										2);
							} else {
								imgLoadUtil
										.displayEspImage(
												Constants.URL
														+ detailOrderItem.result.figure,
												iv_pic, 2);
							}

						} else {
							ToastUtil.showToast("获取数据失败");
						}
					} catch (Exception e) {
						// Parse or field errors are only printed. The screen stays partly filled,
						// and while pay_num is null, btn_pay does nothing.
						e.printStackTrace();
					}
					break;
			}
		}
	};

}
