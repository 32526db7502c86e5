/*
 * Binds recommended teachers to grid cells, each showing a nickname, a follower count, an avatar
 * and one tag. An avatar containing "http" loads as given, and any other value gets Constants.URL
 * in front. A tag split by ",", ";" or "、" shows only a leading part, and an empty or null tag
 * hides the label.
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
import com.edu.ljl.kt.bean.childbean.RecommendTecherDataItem;
import com.edu.ljl.kt.app.Constants;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RecommendTeacherAdapter extends BaseAdapter {

    private Context mContext;
    public List<RecommendTecherDataItem> mList;
    private ImgLoadUtil imgLoadUtil;

    public RecommendTeacherAdapter(Context context,
                                   List<RecommendTecherDataItem> mList) {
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

    /**
     * The ViewHolder is local and stored in the view's tag, so each recycled cell keeps its own
     * holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String url;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.gv_homepage_api_item_4, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            viewHolder.tv_attention_num = (TextView) convertView.findViewById(R.id.tv_attention_num);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mList.get(position).headimg.contains("http")) {
            url = mList.get(position).headimg;
        } else {
            url = Constants.URL + mList.get(position).headimg;
        }
        viewHolder.tv_name.setText(mList.get(position).nickname);
        // follow gets the 人关注 suffix, so 12 shows as "12人关注".
        viewHolder.tv_attention_num.setText(mList.get(position).follow + "人关注");
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);

        // The literal is compared first, so a null tag reaches the == null test without throwing;
        // INVISIBLE keeps the label's space in the cell.
        if ("".equals(mList.get(position).tag) || mList.get(position).tag == null) {
            viewHolder.tv_tag.setVisibility(View.INVISIBLE);
        } else {
            // 复用的条目可能已被隐藏
            viewHolder.tv_tag.setVisibility(View.VISIBLE);
            // The checks run in order and each overwrites the last, so with several separators "、"
            // beats ";", which beats ",". For "数学,物理;英语" the "," check sets "数学", then the ";"
            // check sets "数学,物理".
            if (mList.get(position).tag.contains(",") || mList.get(position).tag.contains(";") || mList.get(position).tag.contains("、")) {
                if (mList.get(position).tag.contains(",")) {
                    viewHolder.tv_tag.setText(StringUtils.substringBefore(mList.get(position).tag, ","));
                }
                if (mList.get(position).tag.contains(";")) {
                    viewHolder.tv_tag.setText(StringUtils.substringBefore(mList.get(position).tag, ";"));
                }
                if (mList.get(position).tag.contains("、")) {
                    viewHolder.tv_tag.setText(StringUtils.substringBefore(mList.get(position).tag, "、"));
                }
            } else {
                viewHolder.tv_tag.setText(mList.get(position).tag);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name, tv_tag, tv_attention_num;
        ImageView iv_pic;
    }
}
