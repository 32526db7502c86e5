/*
 * Author profile nested in both lesson detail classes; the is_*_auth fields and user_type are
 * Strings, not booleans or numbers.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailLessonUserInfoItem {

    public String fullname;
    public String nickname;
    public String headimg;
    public String qq;
    public String telephone;
    public String intro;
    public String is_real_auth;
    public String is_school_auth;
    public String is_teacher_auth;
    public String user_type;
}
