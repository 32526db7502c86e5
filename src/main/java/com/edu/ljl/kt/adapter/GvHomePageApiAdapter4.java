/*
 * Fills grid cells with teacher cards from RecTeacherItem entries using the gv_homepage_api_item_4
 * layout. Each cell shows the nickname, the follower count with a fixed suffix, one segment cut
 * from the tag string, and a head image loaded through the shared ImgLoadUtil. As in the other
 * grid adapters, inflated views are reused through a ViewHolder kept as the view tag, and every
 * visible field is rewritten on each bind.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.bean.childbean.RecTeacherItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GvHomePageApiAdapter4 extends BaseAdapter {
    private Context mContext;
    private List<RecTeacherItem> mList;
    /**
     * Shared loader obtained from ImgLoadUtil.getInstance and used once per bind for the head
     * image.
     */
    private ImgLoadUtil imgLoadUtil;


    public GvHomePageApiAdapter4(Context context, List<RecTeacherItem> mList) {
        this.mContext = context;
        this.mList = mList;
        imgLoadUtil = ImgLoadUtil.getInstance();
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
            convertView = View.inflate(mContext, R.layout.gv_homepage_api_item_4, null);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_tag = convertView.findViewById(R.id.tv_tag);
            viewHolder.tv_attention_num = convertView.findViewById(R.id.tv_attention_num);
            viewHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A headimg containing "http" is used as is. Any other value is prefixed with
        // Constants.URL.
        String url;
        if (mList.get(position).headimg.contains("http")) {
            url = mList.get(position).headimg;
        } else {
            url = Constants.URL + mList.get(position).headimg;
        }
        viewHolder.tv_name.setText(mList.get(position).nickname);
        // The follower number is concatenated with the fixed suffix, so a follow of 12 shows
        // "12人关注".
        viewHolder.tv_attention_num.setText(mList.get(position).follow + "人关注");
        // Keeps only the text before a separator. When both separators are present, the semicolon
        // check runs second and wins. For example "a,b;c" first becomes "a", then becomes "a,b". A
        // tag with neither separator is shown whole.
        if (mList.get(position).tag.contains(",") || mList.get(position).tag.contains(";")) {
            if (mList.get(position).tag.contains(",")) {
                viewHolder.tv_tag.setText(StringUtils.substringBefore(mList.get(position).tag, ","));
            }
            if (mList.get(position).tag.contains(";")) {
                viewHolder.tv_tag.setText(StringUtils.substringBefore(mList.get(position).tag, ";"));
            }
        } else {
            viewHolder.tv_tag.setText(mList.get(position).tag);
        }
        // Loaded after the text fields, with the same fixed third argument of 2 that the other
        // adapters use.
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_tag;
        TextView tv_attention_num;
        ImageView iv_pic;

    }
}
