/*
 * One entry of DetailLessonResultItem.extend, holding media URLs, timing and price fields;
 * is_audition and status are Strings, so flag checks compare text, not booleans.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailLessonExtendItem {

    public String id;
    public String desc;
    public String path;
    public String title;
    public String number;
    public String course_id;
    public String encrypt_id;
    public String status;
    public String lesson_id;
    public String time;
    public String is_audition;
    public String push_url;
    public String pull_url;
    public String source_url;
    public String start_time;
    public String k_coin;
    public String price;
}
