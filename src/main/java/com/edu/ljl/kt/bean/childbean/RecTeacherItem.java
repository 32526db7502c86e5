/*
 * Carries one recommended teacher entry as public strings: id, avatar, nickname, full name, tag
 * and follow value.
 */
package com.edu.ljl.kt.bean.childbean;

public class RecTeacherItem {
    public String id;
    public String headimg;
    public String nickname;
    public String fullname;
    public String tag;
    public String follow;
}
