/*
 * Holds one scheduled session entry: lesson and course ids, price, times, status, channel and room
 * data, stream addresses and sign-up counts, all as text. The planned start_time and
 * real_start_time are separate strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class TodaySheduleResultDataItem {
    public String id;
    public String user_id;
    public String lesson_id;
    public String price;
    public String title;
    public String start_time;
    public String real_start_time;
    public String end_time;
    public String status;
    public String channel_id;
    public String room_id;
    public String format;
    /**
     * Pull addresses are split by protocol into HLS, RTMP and HTTP fields, with push_url held
     * apart from them.
     */
    public String hls_pull_url;
    public String rtmp_pull_url;
    public String http_pull_url;
    public String push_url;
    public String type;
    public String create_time;
    public String update_time;
    public String school_id;
    public String nickname;
    public String fullname;
    public String figure;
    public String is_change;
    public String channel_name;
    public String filename;
    public String course_id;
    public String sign_number;
    public String accept_number;
}
