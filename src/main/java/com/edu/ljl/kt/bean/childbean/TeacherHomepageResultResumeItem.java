/*
 * Holds one resume entry of a teacher page; start and end times are raw strings with no ordering
 * check.
 */
package com.edu.ljl.kt.bean.childbean;

public class TeacherHomepageResultResumeItem {
    public String id;
    public String user_id;
    public String start_time;
    public String end_time;
    public String content;
    public String sort;
    public String create_time;
    public String update_time;


}
