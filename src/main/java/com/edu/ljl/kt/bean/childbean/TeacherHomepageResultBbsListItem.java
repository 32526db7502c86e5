/*
 * Holds one post in a teacher page's post list, with every value as a string, and is the element
 * type of TeacherHomepageResultItem.bbs_list.
 */
package com.edu.ljl.kt.bean.childbean;

import java.io.Serializable;

/**
 * Java serialization writes each string field; with no declared serialVersionUID, the id follows
 * the class shape, so adding, removing or renaming fields stops older stored forms from being read
 * back.
 */
public class TeacherHomepageResultBbsListItem implements Serializable{
    public String id;
    public String pid;
    public String user_id;
    public String nickname;
    public String title;
    public String figure;
    public String img;
    public String content;
    public String desc;
    public String is_recommend;
    public String up_number;
    public String reply_number;
    public String share_number;
    public String pageview;
    public String sort;
    public String status;
    public String create_time;
    public String update_time;
    public String last_reply_id;
    public String last_reply_name;
    public String last_reply_time;
    public String headimg;


}
