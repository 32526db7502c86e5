/*
 * Shows the user's collected classes as list rows and lets each row be deleted. getView inflates
 * or reuses a row, fills it from the matching list item and wires up the row's delete area. A tap
 * removes the item from the list at once and starts a DeleteCollectThread, which posts the token
 * and id off the UI thread. The thread passes the reply to the handler, which shows a toast unless
 * the reply reports success.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DeleteCollectItem;
import com.edu.ljl.kt.bean.childbean.MyCollectListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectListClassAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing data for the list; it is the list object the caller passed in, so a delete tap
	 * removes the item from the caller's list as well.
	 */
	public List<MyCollectListResultDataItem> mList;
	private DeleteCollectItem deleteCollectionItem;
	/**
	 * Shared request parameters. The token is read only once, here, so a token saved later is not
	 * seen, and every delete tap overwrites "id".
	 */
	private Map<String, String> params;
	private MyImageLoader myImageLoader;

	public CollectListClassAdapter(Context context, List<MyCollectListResultDataItem> list) {
		mContext = context;
		mList = list;
		myImageLoader = new MyImageLoader(context);
		deleteCollectionItem = new DeleteCollectItem();
		params = new HashMap<>();
		params.put("token", SPUtils.getString("Token", ""));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row; the holder kept as the row's tag
		// spares repeated findViewById calls when the row is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.collect_class_item, null);
			viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
			viewHolder.tv_price = convertView.findViewById(R.id.tv_price);
			viewHolder.tv_learn_num = convertView.findViewById(R.id.tv_learn_num);
			viewHolder.tv_score = convertView.findViewById(R.id.tv_score);
			viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
			viewHolder.layout_delete = convertView.findViewById(R.id.layout_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(mList.get(position).title);
		// Drops the last character of price, so "12.5x" shows "12.5"; an empty price makes
		// substring(0, -1) throw.
		viewHolder.tv_price.setText(mList.get(position).price.substring(0, mList.get(position).price.length() - 1));
		viewHolder.tv_learn_num.setText(mList.get(position).buy_number + "人学习过");
		viewHolder.tv_score.setText(mList.get(position).point + "分");
		String url = "";
		// A null figure leaves url empty. A value containing "http" anywhere is used as it is;
		// otherwise it is appended to Constants.URL, so "/a.png" becomes Constants.URL + "/a.png".
		if (mList.get(position).figure != null) {
			if (mList.get(position).figure.contains("http")) {
				url = mList.get(position).figure;
			} else {
				url = Constants.URL + mList.get(position).figure;
			}
		}
		myImageLoader.DisplayImage(url, viewHolder.iv_pic);
		// The listener is set on every bind, so a recycled row deletes the item at the position it
		// now shows.
		viewHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				params.put("id", mList.get(position).id);
				new DeleteCollectThread().start();
				// The item leaves the list before the server replies, and notifyDataSetChanged
				// rebinds the rows, so later taps use the shifted positions.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * The no-argument Handler constructor ties it to the Looper of the thread that builds the
	 * adapter, so the toasts run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 24:
				try {
					// A null reply makes toString throw and bad JSON makes parsing throw; both end
					// in the catch's toast.
					deleteCollectionItem = JSON.parseObject(msg.obj.toString(), DeleteCollectItem.class);
					if ("SUCCESS".equals(deleteCollectionItem.errcode)) {
					} else {
						ToastUtil.showToast(deleteCollectionItem.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("删除失败，请检查网络");
				}
				break;
			}
		}
	};

	private class DeleteCollectThread extends Thread {// 删除收藏
		/**
		 * Copied when the thread object is built on the tapping thread, so a later tap that
		 * changes "id" cannot alter this request.
		 */
		private final Map<String, String> params = new HashMap<>(CollectListClassAdapter.this.params);

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 24;
			String result;
			try {
				result = PostUtils.sendPostMsg(Constants.DELETE_COLLECT_URL, params);
				msg.obj = result;
				// A failed request gives a null reply, which reaches case 24, whose catch shows a toast.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	static class ViewHolder {
		TextView tv_price;
		TextView tv_score;
		TextView tv_name;
		TextView tv_learn_num;
		ImageView iv_pic;
		RelativeLayout layout_delete;
	}
}
