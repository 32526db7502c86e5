/*
 * Single live course entry with order_id, lesson_id and schedule_id, all Strings, plus display
 * fields.
 */
package com.edu.ljl.kt.bean.childbean;

public class LiveStudentCourseResultItem {


    public String status;
    public String title;
    public String figure;
    public String nickname;
    public String start_time;
    public String type;
    public String order_id;
    public String lesson_id;
    public String schedule_id;
}
