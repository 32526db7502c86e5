/*
 * One lesson list entry mixing lesson fields with order fields like order_id, order_time and
 * status; is_kaoshi and count are Strings needing parsing.
 */
package com.edu.ljl.kt.bean.childbean;

public class LessonListResulDataItem {

    public String id;
    public String title;
    public String figure;
    public String type;
    public String price;
    public String nickname;
    public String last_id;
    public String guid;
    public String lesson_id;
    public String count;
    public String remark;
    public String create_time;
    public String order_time;
    public String order_id;
    public String status;
    public String is_kaoshi;
}
