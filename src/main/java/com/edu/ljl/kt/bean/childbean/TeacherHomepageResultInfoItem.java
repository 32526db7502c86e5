/*
 * Holds the profile block of a teacher page, including identity, auth flags, contact details,
 * counts and rating. Subject and section appear both as ids and as names.
 */
package com.edu.ljl.kt.bean.childbean;

public class TeacherHomepageResultInfoItem {
    public String id;
    public String nickname;
    public String fullname;
    public String headimg;
    public String content;
    public String follow;
    public String sex;
    public String tag;
    public String intro;
    public String address;
    public String subject_id;
    public String section_id;
    public String teach_age;
    public String area_id;
    /**
     * Auth flags and counts such as student_number are strings, so a check or sum has to parse
     * them first.
     */
    public String is_real_auth;
    public String is_teacher_auth;
    public String is_major;
    public String is_education;
    public String telephone;
    public String qq;
    public String student_number;
    public String lesson_number;
    public String comment_number;
    public String point;
    public String avg;
    public String subject_name;
    public String section_name;

}
