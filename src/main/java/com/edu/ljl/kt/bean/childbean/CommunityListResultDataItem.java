/*
 * One community post summary; counters such as up_number, share_number, reply_number and pageview
 * are Strings, so sorting or summing them needs parsing first.
 */
package com.edu.ljl.kt.bean.childbean;

public class CommunityListResultDataItem {

    public String id;
    public String title;
    public String content;
    public String figure;
    public String publish_name;
    public String publish_id;
    public String create_time;
    public String last_reply_time;
    public String up_number;
    public String share_number;
    public String reply_number;
    public String pageview;
}
