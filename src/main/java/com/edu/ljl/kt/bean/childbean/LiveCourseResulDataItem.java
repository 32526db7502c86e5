/*
 * One live course entry joining schedule fields such as room_id, channel_id, start_time, end_time
 * and real_start_time with lesson fields like title, price and figure. Every field is a String,
 * including times and counters such as accept_number and sign_number.
 */
package com.edu.ljl.kt.bean.childbean;

public class LiveCourseResulDataItem {

    public String id;
    public String lesson_id;
    public String user_id;
    public String school_id;
    public String course_id;
    public String room_id;
    public String channel_id;
    public String channel_name;
    public String start_time;
    public String accept_number;
    public String end_time;
    public String push_url;
    /**
     * Three pull URLs sit side by side, one per named protocol; choosing one is left to callers.
     */
    public String rtmp_pull_url;
    public String http_pull_url;
    public String hls_pull_url;
    public String filename;
    public String format;
    public String status;
    public String create_time;
    public String update_time;
    public String fullname;
    public String nickname;
    public String figure;
    public String sign_number;
    public String type;
    public String price;
    public String is_change;
    public String title;
    public String real_start_time;
}
