/*
 * Holds one lesson card on a teacher page; price, buy_number and point are strings, so parse them
 * before sorting or summing.
 */
package com.edu.ljl.kt.bean.childbean;

public class TeacherHomepageLessonItem {

    public String id;
    public String type;
    public String title;
    public String guid;
    public String section_name;
    public String subject_name;
    public String price;
    public String nickname;
    public String figure;
    public String buy_number;
    public String point;
}
