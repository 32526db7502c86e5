/*
 * Holds one resume entry with the same fields as TeacherHomepageResultResumeItem, but the two
 * types are not interchangeable in typed lists.
 */
package com.edu.ljl.kt.bean.childbean;

public class TeacherHomepageResumeItem {
    public String id;
    public String user_id;
    public String start_time;
    public String end_time;
    public String content;
    public String sort;
    public String create_time;
    public String update_time;


}
