/*
 * Holds one video in a course list, with its path, time and is_audition flag all kept as strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class VideoCourseLisResultItem {
    public String lesson_id;
    public String order_id;
    public String course_id;
    public String title;
    public String desc;
    public String path;
    public String time;
    public String is_audition;
}
