/*
 * Field for field the same as CourseCommentResultDataItem, yet unrelated by type, so one cannot
 * stand in for the other without copying.
 */
package com.edu.ljl.kt.bean.childbean;

public class LessonCommentResultDataItem {

    public String id;
    public String lesson_id;
    public String user_id;
    public String seller_id;
    public String order_id;
    public String pid;
    public String title;
    public String content;
    public String create_time;
    public String update_time;
    public String status;
    public String point;
    public String file;
    public String nickname;
    public String headimg;
}
