/*
 * Detail view of one post; unlike CommunityListResultDataItem it has status, headimg and nickname
 * but no id, figure or publish fields.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailCommunityResultItem {

    public String status;
    public String title;
    public String headimg;
    public String nickname;
    public String create_time;
    public String update_time;
    public String content;
    public String pageview;
    public String reply_number;
    public String share_number;
    public String up_number;
}
