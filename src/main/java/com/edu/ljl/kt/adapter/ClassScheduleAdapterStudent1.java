/*
 * Binds a student's live-course records to list rows, and for a course in status "1" fetches its
 * replay address and opens the player. getView fills the title, time, teacher, status label and
 * picture, then styles the action button from the status string; the price view is looked up but
 * never filled. A click on a status-"1" row puts the item's schedule_id into params, shows the
 * dialog and starts GetWatchVideoThread. That thread posts params off the UI thread and hands the
 * reply to handler as message 86. The handler dismisses the dialog, parses the JSON, and either
 * starts NEVideoPlayerActivity or shows the server's error.
 */
package com.edu.ljl.kt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.edu.ljl.kt.app.DateUtils;
import com.edu.ljl.kt.app.MsgArrayConstants;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.WatchVideoItem;
import com.edu.ljl.kt.bean.childbean.LiveStudentCourseResultItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.TimeUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播列表适配类
 */

public class ClassScheduleAdapterStudent1 extends BaseAdapter {
    private MyImageLoader myImageLoader;
    public List<LiveStudentCourseResultItem> mList;
    private Context context;
    /**
     * Read once in the constructor, so every status-"0" row compares its start time with when the
     * adapter was built.
     */
    private String currentTime;
    /**
     * One map for all rows: the stored token is put once at construction, and each replay click
     * replaces schedule_id before the thread reads the map.
     */
    private Map<String, String> params = new HashMap<>();
    private MyProgressDialog dialog;
    private WatchVideoItem watchVideoItem;

    public ClassScheduleAdapterStudent1(Context context, List<LiveStudentCourseResultItem> mList) {
        this.context = context;
        this.mList = mList;
        myImageLoader = new MyImageLoader(context);
        currentTime = DateUtils.getTime2();
        params.put("token", SPUtils.getString("Token", ""));
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("正在获取回放地址...");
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
        final ViewHolder viewHolder;
        // A view is inflated and a ViewHolder cached in its tag only when no recycled view is
        // passed in; a reused view keeps old values, so each field is set again below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_class_schedule_student_item, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_class_state = (TextView) convertView.findViewById(R.id.tv_class_state);
            viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_time.setText("上课时间：" + mList.get(position).start_time);//直播开始时间
        viewHolder.tv_teacher_name.setText("主讲老师：" + mList.get(position).nickname);//主讲老师
        // Status indexes LiveCourseType, e.g. "1" picks element 1; a status that fails to parse or
        // falls outside the array is swallowed, and the label is not set for this bind.
        try {
            viewHolder.tv_class_state.setText(MsgArrayConstants.LiveCourseType[Integer.parseInt(mList.get(position).status)]);//直播状态（0等待开播 1在播 2结束）
        } catch (Exception e) {
        }
        // A figure containing "http" is used as a full address; otherwise Constants.URL is put in
        // front, e.g. "/img/a.jpg" becomes Constants.URL + "/img/a.jpg".
        if (mList.get(position).figure.contains("http")) {
            myImageLoader.DisplayImage(mList.get(position).figure, viewHolder.iv_pic);// 课程图片
        } else {
            myImageLoader.DisplayImage(Constants.URL + mList.get(position).figure, viewHolder.iv_pic);// 课程图片
        }

        // Matched as a string: "0" gives a grey button whose text depends on compare_date, "1" an
        // orange "看回放", "2" a grey "已结课"; other values leave the button as it was.
        switch (mList.get(position).status) {
            case "0":// 等待开播 1在播 2结束 //没开播的课程需要判断今天是否超过开课时间
                viewHolder.tv_play.setVisibility(View.VISIBLE);
                // When compare_date returns true the button turns grey with "未上课"; otherwise it
                // turns grey with "待开课".
                if (TimeUtils.compare_date(currentTime, mList.get(position).start_time)) {
                    viewHolder.tv_play.setVisibility(View.VISIBLE);
                    viewHolder.tv_play.setText("未上课");
                    viewHolder.tv_play.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.tv_play.setBackgroundColor(Color.parseColor("#999999"));
                } else {
                    viewHolder.tv_play.setVisibility(View.VISIBLE);
                    viewHolder.tv_play.setText("待开课");
                    viewHolder.tv_play.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.tv_play.setBackgroundColor(Color.parseColor("#999999"));
                }
                break;
            case "1":// 等待开播 1在播 2结束
                viewHolder.tv_play.setVisibility(View.VISIBLE);
                viewHolder.tv_play.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.tv_play.setBackgroundColor(Color.parseColor("#ee5200"));
                viewHolder.tv_play.setText("看回放");
                break;
            case "2":// 等待开播 1在播 2结束
                viewHolder.tv_play.setVisibility(View.VISIBLE);
                viewHolder.tv_play.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.tv_play.setBackgroundColor(Color.parseColor("#999999"));
                viewHolder.tv_play.setText("已结课");
                break;
        }
        // Re-set on every bind so the click reads this row's position and current status even when
        // the view is recycled.
        viewHolder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mList.get(position).status) {
                    case "0":// 等待开播 1在播 2结束
                        break;
                    case "1":// 等待开播 1在播 2结束
                        // Takes the item's schedule_id field as the request's schedule_id,
                        // overwriting the previous click's value in the shared map.
                        params.put("schedule_id", mList.get(position).schedule_id);
                        dialog.show();
                        GetWatchVideoThread thread = new GetWatchVideoThread();
                        thread.start();
                        break;
                    case "2":// 等待开播 1在播 2结束
                        break;
                }
            }
        });
        return convertView;
    }
    //获取视频回放地址
    private class GetWatchVideoThread extends Thread {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 86;
            // The blocking POST runs here, off the UI thread; a null reply still becomes message
            // 86 and ends in handler's failure toast.
            msg.obj = PostUtils.sendPostMsg(Constants.WATCH_VIDEO_URL, params);
            handler.sendMessage(msg);
        }
    }

    /**
     * Built during construction, so it handles messages on that thread's looper, where the dialog
     * and startActivity are used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 86:
                    // Dismissed first so the dialog closes whether the reply succeeds, reports an
                    // error or fails to parse.
                    dialog.dismiss();
                    try {
                        watchVideoItem = JSON.parseObject(msg.obj.toString(), WatchVideoItem.class);
                        if ("SUCCESS".equals(watchVideoItem.errcode)) {
                            String videoPath,mediaType,decodeType;
                            // An address containing "http" is used directly; any other is treated
                            // as relative and prefixed with Constants.URL.
                            if (watchVideoItem.result.mp4_url.contains("http")) {//视频地址
                                videoPath = watchVideoItem.result.mp4_url;//视频地址
                            } else {
                                videoPath = Constants.URL + watchVideoItem.result.mp4_url;//视频地址
                            }
                            mediaType="videoondemand";//点播
                            decodeType = "software";//软件解码
                            // Launches on-demand playback with software decoding; the player reads
                            // media_type, decode_type and videoPath from the extras.
                            Intent i = new Intent(context, NEVideoPlayerActivity.class);
                            i.putExtra("media_type", mediaType);
                            i.putExtra("decode_type", decodeType);
                            i.putExtra("videoPath", videoPath);//视频地址
                            context.startActivity(i);
                        } else {
                            // Any errcode other than "SUCCESS" shows the server's errmsg; a parse
                            // exception or missing result falls to the catch and shows the generic
                            // failure toast.
                            ToastUtil.showToast(watchVideoItem.errmsg);//错误提示
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("获取回放地址失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_teacher_name;
        TextView tv_price;
        TextView tv_class_state;
        TextView tv_play;
        ImageView iv_pic;
    }

}
