/*
 * One followed teacher entry; teacher_id is separate from id, and follow is a String, not a
 * boolean.
 */
package com.edu.ljl.kt.bean.childbean;

public class MyCollectTeacherListResultDataItem {

    public String id;
    public String teacher_id;
    public String fullname;
    public String nickname;
    public String headimg;
    public String intro;
    public String type;
    public String tag;
    public String follow;
}
