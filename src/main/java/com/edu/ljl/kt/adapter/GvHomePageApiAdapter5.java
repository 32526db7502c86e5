/*
 * Feeds a grid of recommended community posts, where each cell shows a post's title, intro, author
 * nickname and the first picture of its figure list. getView reuses cells through a ViewHolder
 * kept in the view tag and fills the text fields. It then clears the picture and passes the first
 * image address to ImgLoadUtil. Items are read straight from the list passed in, so the caller
 * owns that list.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.bean.childbean.RecBbsItem;

import org.apache.commons.lang3.StringUtils;

import java.net.URLDecoder;
import java.util.List;

/**
 * Grid adapter for the recommended community posts on the home page: first picture, title,
 * intro and author. A tap is handled by HomepageFragment (it opens the post).
 */
public class GvHomePageApiAdapter5 extends BaseAdapter {
    private Context mContext;
    private List<RecBbsItem> mList;

    public GvHomePageApiAdapter5(Context context, List<RecBbsItem> mList) {
        this.mContext = context;
        this.mList = mList;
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

    /**
     * A recycled cell keeps its holder, so the inflate and findViewById work runs only once per
     * cell view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_gv_home_page_api_adapter5, null);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecBbsItem item = mList.get(position);
        viewHolder.tv_title.setText(item.title);
        viewHolder.tv_intro.setText(item.intro);
        viewHolder.tv_name.setText(item.nickname);
        // 帖子图片与社区列表一样是 URL 编码的、逗号分隔的列表, 只显示第一张
        viewHolder.iv_pic.setImageBitmap(null);
        try {
            // Decoding happens before splitting, because a separator encoded as %2C only becomes a
            // comma after decoding. For example, "a.jpg%2Cb.jpg" decodes to "a.jpg,b.jpg", and the
            // first entry is "a.jpg".
            String figure = URLDecoder.decode(item.figure, "utf-8");
            // With no comma the whole string is kept. An empty result leaves the cell without a
            // picture, since the picture was already cleared above.
            String first = StringUtils.substringBefore(figure, ",");
            if (!"".equals(first)) {
                // An address that contains "http" anywhere is used as is. Anything else is treated
                // as a site-relative path and gets Constants.URL in front of it.
                if (first.contains("http")) {
                    ImgLoadUtil.displayEspImage(first, viewHolder.iv_pic, 2);
                } else {
                    ImgLoadUtil.displayEspImage(Constants.URL + first, viewHolder.iv_pic, 2);
                }
            }
        } catch (Exception e) {
            // 没有图片 (null) 或编码错误时不显示图片
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_pic;
        TextView tv_title, tv_intro, tv_name;
    }
}
