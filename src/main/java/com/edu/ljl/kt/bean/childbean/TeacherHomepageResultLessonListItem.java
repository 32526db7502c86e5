/*
 * Holds one lesson in a teacher page's lesson_list, with price, buy_number and point as text that
 * must be parsed for arithmetic.
 */
package com.edu.ljl.kt.bean.childbean;

public class TeacherHomepageResultLessonListItem {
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
