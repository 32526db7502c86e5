/*
 * Same fields as AuxLessonItem except that subject_name replaces buy_number; every value is a
 * String.
 */
package com.edu.ljl.kt.bean.childbean;

public class BaseLessonItem {
    public String guid;
    public String price;
    public String id;
    public String title;
    public String nickname;
    public String point;
    public String subject_name;
    public String figure;
    public String type;
}
