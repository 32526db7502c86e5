/*
 * Lesson summary holder; price, point and buy_number are Strings, so numeric use needs parsing
 * first.
 */
package com.edu.ljl.kt.bean.childbean;

public class AuxLessonItem {
    public String guid;
    public String price;
    public String id;
    public String title;
    public String nickname;
    public String point;
    public String buy_number;
    public String figure;
    public String type;
}
