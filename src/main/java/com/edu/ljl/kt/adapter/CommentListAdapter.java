/*
 * Binds comment records to rows showing the author, time and text, with each comment's replies
 * rebuilt as plain TextViews inside a nested LinearLayout. Avatars load through the Universal
 * Image Loader instance passed in. When a comment has no avatar, the pending load for that view is
 * cancelled and the image cleared, so a recycled row cannot receive the previous comment's
 * picture.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.bean.childbean.CommentLisResultDataItem;
import com.edu.ljl.kt.bean.childbean.CommentLisResultDataSonItem;
import com.edu.ljl.kt.view.CircleHeadView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帖子评论列表: each comment with avatar, nickname, time and content, and its replies (son)
 * listed under it as "昵称：内容".
 */
public class CommentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and public; getCount reads it on every call, so it must not be null.
     */
    public List<CommentLisResultDataItem> mList;
    /**
     * The caller's UIL singleton, already initialised.
     */
    private ImageLoader imageLoader;

    public CommentListAdapter(Context context, List<CommentLisResultDataItem> mList, ImageLoader imageLoader) {
        this.mContext = context;
        this.mList = mList;
        this.imageLoader = imageLoader;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_comment_list_adapter, null);
            viewHolder.iv_head = (CircleHeadView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.layout_reply = (LinearLayout) convertView.findViewById(R.id.layout_reply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentLisResultDataItem item = mList.get(position);
        viewHolder.tv_name.setText(item.nickname);
        viewHolder.tv_time.setText(item.create_time);
        viewHolder.tv_content.setText(item.content);
        if (item.headimg != null && !"".equals(item.headimg)) {
            // A value containing "http" is treated as a full address; any other value is prefixed
            // with Constants.URL.
            String url = item.headimg.contains("http") ? item.headimg : Constants.URL + item.headimg;
            imageLoader.displayImage(url, viewHolder.iv_head);
        } else {
            // The cancel comes first so that an earlier load still running for this recycled view
            // cannot land after the image is cleared.
            imageLoader.cancelDisplayTask(viewHolder.iv_head);
            viewHolder.iv_head.setImageBitmap(null);
        }
        // 回复列表每次重建, 复用的行不会留下上一条评论的回复
        viewHolder.layout_reply.removeAllViews();
        // A null or empty son list hides the reply block. For example, two replies add two
        // TextViews in list order.
        if (item.son != null && item.son.size() > 0) {
            viewHolder.layout_reply.setVisibility(View.VISIBLE);
            for (CommentLisResultDataSonItem son : item.son) {
                TextView tv_reply = new TextView(mContext);
                // Colour and size, 13 in sp units, are set in code because these views are built
                // here rather than inflated from a layout.
                tv_reply.setTextColor(Color.parseColor("#666666"));
                tv_reply.setTextSize(13);
                // Each line reads nickname, a full-width colon, then the content; a null nickname
                // or null content appears as the text "null".
                tv_reply.setText(son.nickname + "：" + son.content);
                viewHolder.layout_reply.addView(tv_reply);
            }
        } else {
            viewHolder.layout_reply.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        CircleHeadView iv_head;
        TextView tv_name, tv_time, tv_content;
        LinearLayout layout_reply;
    }
}
