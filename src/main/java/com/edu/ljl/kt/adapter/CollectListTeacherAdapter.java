/*
 * Shows the user's followed teachers as list rows (name, tag, follower count, intro, picture) and
 * lets each row be removed. getView fills a new or recycled row and sets a delete listener on it.
 * A tap drops the item from the list at once and starts a DeleteCollectThread, which posts the
 * token and the item's id off the UI thread and hands the reply to the handler. The handler shows
 * a toast only when the reply is not a success or cannot be read.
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
import com.edu.ljl.kt.bean.childbean.MyCollectTeacherListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.CircleHeadView;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectListTeacherAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list passed in by the caller, kept by reference; removing an item on delete also shrinks
	 * the caller's list.
	 */
	public List<MyCollectTeacherListResultDataItem> mList;
	private DeleteCollectItem deleteCollectionItem;
	/**
	 * The token is stored once at construction; "id" is replaced by each delete tap before a
	 * request thread copies the map.
	 */
	private Map<String, String> params;
	private MyImageLoader myImageLoader;

	public CollectListTeacherAdapter(Context context, List<MyCollectTeacherListResultDataItem> list) {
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
		// With no recycled row, the layout is inflated and its views are cached in a ViewHolder
		// set as the tag; on reuse the holder is read back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.collect_teacher_item, null);
			viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
			viewHolder.tv_tag = convertView.findViewById(R.id.tv_tag);
			viewHolder.tv_attention = convertView.findViewById(R.id.tv_attention);
			viewHolder.tv_intro = convertView.findViewById(R.id.tv_intro);
			viewHolder.layout_delete = convertView.findViewById(R.id.layout_delete);
			viewHolder.iv_head_img = convertView.findViewById(R.id.iv_head_img);
			viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(mList.get(position).fullname);
		viewHolder.tv_tag.setText(mList.get(position).tag);
		// The follower count is appended to the label as it comes, with no formatting.
		viewHolder.tv_attention.setText("关注人数：" + mList.get(position).follow);
		viewHolder.tv_intro.setText(mList.get(position).intro);
		String url;
		// headimg must be non-null, since contains is called on it directly. A value containing
		// "http" is used as it is, otherwise it is prefixed with Constants.URL, so "/h.png"
		// becomes Constants.URL + "/h.png".
		if (mList.get(position).headimg.contains("http")) {
			url = mList.get(position).headimg;
		} else {
			url = Constants.URL + mList.get(position).headimg;
		}
		myImageLoader.DisplayImage(url, viewHolder.iv_pic);
		// Rebound on every getView, so a reused row acts on the item it now displays.
		viewHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				params.put("id", mList.get(position).id);
				new DeleteCollectThread().start();
				// The row disappears before the server answers; notifyDataSetChanged re-runs
				// getView, so the remaining rows get listeners with their new positions.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * The no-argument Handler constructor ties it to the Looper of the constructing thread, so the
	 * toasts are shown there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 24:
				try {
					// A null reply fails at toString and malformed JSON fails in parseObject; both
					// fall to the catch, which shows the network failure toast.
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
		 * A copy taken when the thread object is created, so a second tap that puts another id
		 * cannot change the request already under way.
		 */
		private final Map<String, String> params = new HashMap<>(CollectListTeacherAdapter.this.params);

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
		TextView tv_attention;
		TextView tv_intro;
		TextView tv_name;
		TextView tv_tag;
		CircleHeadView iv_head_img;
		ImageView iv_pic;
		RelativeLayout layout_delete;
	}
}
