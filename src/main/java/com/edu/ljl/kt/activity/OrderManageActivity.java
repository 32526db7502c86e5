/*
 * Hosts the order-management list. It sets the title and places an OrderManagetFragment in
 * fragment_container, adding one only when the FragmentManager has not already restored it. The
 * back control closes the screen through onClick.
 */
package com.edu.ljl.kt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.fragment.OrderManagetFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManageActivity extends FragmentActivity {

	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

	private ImageView iv_up_0, iv_down_0;

	private LinearLayout layout_1;

	private String[] menuStr1;
	private String[] menuStr1_id;
	private String[] menuStr3;
	private String[] menuStr3_id;

	private TextView tv_title, tv_title2;
	private OrderManagetFragment orderManagetFragment;
	private List<Map<String, String>> menuData3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage_list);
		initLayout();
	}

	private void initLayout() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("订单管理");

		menuStr3 = new String[] { "全部", "一对一课程", "一对多课程", "视频课程", "考试课程",
				"文档课程", "打包课程" };
		// Matched by index to menuStr3: the first label maps to "-1" and the next six labels map
		// to "0" through "5".
		menuStr3_id = new String[] { "-1", "0", "1", "2", "3", "4", "5" };
		int len = menuStr3.length;
		for (int i = 0; i < len; i++) {
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("name", menuStr3[i]);
		}

		// 创建的第一个 fragment
		layout_1 = (LinearLayout) this.findViewById(R.id.layout_1);
		// Looking the fragment up first avoids adding a second one when the activity is recreated,
		// because the FragmentManager restores the earlier one.
		orderManagetFragment = (OrderManagetFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (orderManagetFragment == null) {
			orderManagetFragment = new OrderManagetFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, orderManagetFragment).commit();
		}

	}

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
