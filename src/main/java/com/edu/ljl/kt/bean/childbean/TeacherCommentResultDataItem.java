/*
 * Holds one comment on a teacher with its score, text and reply; point is a string, so parse it
 * before any math.
 */
package com.edu.ljl.kt.bean.childbean;

public class TeacherCommentResultDataItem {
    public String id;
    public String title;
    public String nickname;
    public String headimg;
    public String point;
    public String content;
    public String reply_content;
    public String create_time;
}
