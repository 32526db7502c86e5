/*
 * Lists purchased lessons with title, purchase time, price and picture, and gives each row a play
 * button. Tapping play shows a progress dialog, puts the row's guid into the shared params and
 * starts MyThread, which posts them to the lesson-detail endpoint and returns the reply as message
 * 10. The handler dismisses the dialog and parses the detail. On success with a non-empty
 * video_figure it opens NEVideoPlayerActivity with the video path and fixed media and decode
 * types; any other outcome shows a toast.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.activity.NEVideoPlayerActivity;
import com.edu.ljl.kt.app.ImgLoadUtil;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.DetailLessonItem;
import com.edu.ljl.kt.bean.childbean.LessonListResulDataItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseAdapter1 extends BaseAdapter {
  public List<LessonListResulDataItem> mList;
  private Context context;
  private ImgLoadUtil imgLoadUtil;
  private MyProgressDialog dialog;
  /**
   * Shared by every tap: the token is set once in the constructor, and "guid" is replaced by each
   * play tap.
   */
  private Map<String, String> params;
  private DetailLessonItem detailLessonItem;

  /**
   * A field initializer, so it exists before the constructor body runs. Messages come only after a
   * tap, by which time the constructor has set dialog.
   */
  private Handler handler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {

            case 10: // 课程详情，打开视频播放
              // Dismissed first, so every outcome, including a parse failure, closes the dialog
              // opened by the tap.
              dialog.dismiss();
              detailLessonItem = new DetailLessonItem();
              try {
                detailLessonItem = JSON.parseObject(msg.obj.toString(), DetailLessonItem.class);
                if ("SUCCESS".equals(detailLessonItem.errcode)) {
                  String videoPath;
                  // A value containing "http" is used as it is, otherwise it is joined to
                  // Constants.URL. A null video_figure throws here and ends in the failure toast.
                  if (detailLessonItem.result.video_figure.contains("http")) {
                    videoPath = detailLessonItem.result.video_figure;
                  } else {
                    videoPath = Constants.URL + detailLessonItem.result.video_figure;
                  }
                  String media_type = "videoondemand";
                  String decode_type = "software";
                  // The check uses the raw video_figure, because videoPath is never empty once
                  // Constants.URL has been prepended.
                  if (!"".equals(detailLessonItem.result.video_figure)) {
                    Intent intent = new Intent(context, NEVideoPlayerActivity.class);
                    intent.putExtra("media_type", media_type);
                    intent.putExtra("decode_type", decode_type);
                    intent.putExtra("videoPath", videoPath);
                    context.startActivity(intent);
                  } else {
                    ToastUtil.showToast("没有找到视频播放地址");
                  }
                } else {
                  ToastUtil.showToast(detailLessonItem.errmsg);
                }
              } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast("获取课程详情失败");
              }
              break;

            default:
              break;
          }
        }
      };

  public CourseAdapter1(Context context, List<LessonListResulDataItem> list) {
    this.context = context;
    this.mList = list;
    imgLoadUtil = ImgLoadUtil.getInstance();
    // One dialog is made here and reused for every play tap.
    dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
    dialog.setMsg("正在加载地址");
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
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = View.inflate(context, R.layout.list_my_course_list_item, null);
      viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
      viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
      viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
      viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
      viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Rebound on each getView, so a recycled row plays the lesson it currently shows.
    viewHolder.tv_play.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.show();
            // Overwrites the guid left by the previous tap; MyThread reads this same map rather
            // than a copy.
            params.put("guid", mList.get(position).guid);
            new MyThread().start();
          }
        });
    viewHolder.tv_title.setText(mList.get(position).title);
    viewHolder.tv_time.setText("购买时间：" + mList.get(position).order_time);
    // Drops the last character of price, so "30.0x" shows "30.0"; an empty price makes
    // substring(0, -1) throw.
    viewHolder.tv_price.setText(
        mList.get(position).price.substring(0, mList.get(position).price.length() - 1));
    String url;
    // figure must be non-null; relative paths are prefixed with Constants.URL, so "/c.png" becomes
    // Constants.URL + "/c.png".
    if (mList.get(position).figure.contains("http")) {
      url = mList.get(position).figure;
    } else {
      url = Constants.URL + mList.get(position).figure;
    }
    imgLoadUtil.displayEspImage(url, viewHolder.iv_pic, 2);
    return convertView;
  }

  class ViewHolder {
    TextView tv_price;
    TextView tv_time;
    TextView tv_title;
    TextView tv_play;
    ImageView iv_pic;
  }

  /**
   * Runs the detail request off the UI thread, since the POST call blocks until the reply arrives.
   */
  private class MyThread extends Thread {

    @Override
    public void run() {

      Message msg = Message.obtain();
      msg.what = 10;
      String result;
      try {
        // Sends the params map as it stands when the thread runs, including whichever guid the
        // latest tap stored.
        result = PostUtils.sendPostMsg(Constants.GET_LESSON_DETAIL_URL, params);
        msg.obj = result;
        // A failed request gives a null reply, which reaches case 10: the dialog is dismissed and
        // its catch shows a toast.
        handler.sendMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
