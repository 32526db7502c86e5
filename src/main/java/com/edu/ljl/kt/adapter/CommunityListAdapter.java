/*
 * Binds community posts to list rows showing title, creation time, publisher name, view, reply and
 * like counts, and a picture. The picture path is URL-decoded as UTF-8 and made absolute when
 * needed before ImgLoadUtil loads it. GiveUpThread posts the shared token parameters to the like
 * endpoint off the UI thread and passes the reply to the handler as message 49. The handler then
 * toasts a success text or the server's errmsg.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.bean.childbean.CommunityListResultDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityListAdapter extends BaseAdapter {
  private Context mContext;
  /**
   * A field rather than a local, so each getView call overwrites it; it only refers to the holder
   * of the row being bound at that moment.
   */
  ViewHolder viewHolder;
  public List<CommunityListResultDataItem> mList;
  private ImgLoadUtil imgLoadUtil;
  private RegistFinishItem registFinishItem;
  /**
   * Holds the token read once at construction; a token saved later is not picked up by this
   * adapter.
   */
  private Map<String, String> params;

  public CommunityListAdapter(Context context, List<CommunityListResultDataItem> list) {
    mContext = context;
    mList = list;
    // One shared ImgLoadUtil from getInstance rather than an instance for each adapter.
    imgLoadUtil = ImgLoadUtil.getInstance();
    registFinishItem = new RegistFinishItem();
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
    // Without a recycled row, the layout is inflated and its views are cached in the holder stored
    // as the tag; otherwise the cached holder is reused.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = View.inflate(mContext, R.layout.community_list_item, null);
      viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
      viewHolder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
      viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
      viewHolder.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
      viewHolder.tv_chat_num = (TextView) convertView.findViewById(R.id.tv_chat_num);
      viewHolder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
      viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
      viewHolder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
      viewHolder.iv_like_pre = (ImageView) convertView.findViewById(R.id.iv_like_pre);
      viewHolder.layout_3 = (LinearLayout) convertView.findViewById(R.id.layout_3);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.tv_name.setText(mList.get(position).title);
    viewHolder.tv_time.setText(mList.get(position).create_time);
    viewHolder.tv_teacher_name.setText(mList.get(position).publish_name);
    // The counts go to setText as they come from the item, with no suffix or formatting.
    viewHolder.tv_browse.setText(mList.get(position).pageview);
    viewHolder.tv_chat_num.setText(mList.get(position).reply_number);
    viewHolder.tv_like.setText(mList.get(position).up_number);
    try {
      // Percent escapes are decoded, so "%2Fimg%2Fa.png" becomes "/img/a.png", which then gets
      // Constants.URL prepended. A null figure throws inside the try, so that row's picture is
      // simply not loaded.
      String url = URLDecoder.decode(mList.get(position).figure, "utf-8");
      if (url.contains("http")) {
        imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);
      } else {
        imgLoadUtil.displayEspImage(Constants.URL + url, viewHolder.iv_pic, 2);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return convertView;
  }

  private Handler handler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 49: // 点赞上传结果

              // Starting from a fresh object means a failed parse leaves an empty result rather
              // than a previous one.
              registFinishItem = new RegistFinishItem();
              try {
                // The catch only logs, so a null reply or malformed JSON shows no toast.
                registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                if ("SUCCESS".equals(registFinishItem.errcode)) {
                  ToastUtil.showToast("点赞成功");
                } else {
                  ToastUtil.showToast(registFinishItem.errmsg);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;

            default:
              break;
          }
        }
      };

  private class GiveUpThread extends Thread {// 点赞

    @Override
    public void run() {
      Message msg = Message.obtain();
      msg.what = 49;
      String result;
      try {
        // Sends whatever params holds when the thread runs.
        result = PostUtils.sendPostMsg(Constants.GIVE_UP_URL, params);
        msg.obj = result;
        // The reply goes through the handler so the toast is shown on the handler's thread, not on
        // this worker.
        handler.sendMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  static class ViewHolder {
    TextView tv_name;
    TextView tv_teacher_name;
    TextView tv_time;
    TextView tv_browse;
    TextView tv_chat_num;
    TextView tv_like;
    ImageView iv_pic;
    ImageView iv_like;
    ImageView iv_like_pre;
    LinearLayout layout_3;
  }
}
